/*
 * Drives the app's redeem screens under Robolectric for users created on the server through
 * AppRun, and checks both the screens and the server's records. Each test opens a drawer entry
 * with methods, which waits for the payment-method list. open then taps a row to reach
 * TransferPointActivity, and tab finds that activity's form and history fragments by type.
 * transfer fills the form and reports whether a request started by comparing ShadowDialog's latest
 * dialog before and after the tap. The balance is read from the screen, from the static
 * Constant.balance and MainActivity.txtTotalUser, and from the server with AppRun.post.
 */
package com.zenmeto.redeem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeto.AppRun;
import com.zenmeto.Constant;
import com.zenmeto.R;
import com.zenmeto.menu.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The "international" and "domestic" entries, the transfer form and its history, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Looks the id up from the decor view, so any view in the activity's window is found,
     * including header labels outside the content layout.
     */
    private static String text(AppCompatActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Opens the drawer entry and waits until its list of payment methods (loaded through DataLoader) shows. */
    private static TransferPointDetailActivity methods(MainActivity main, String entry) throws Exception {
        AppRun.tapDrawer(main, entry);
        final TransferPointDetailActivity detail = AppRun.next(main);
        // The list fills only after the load answers; asserting the wait's result makes the test
        // fail here rather than at a later getChildAt on an empty list.
        assertTrue(AppRun.until(() -> ((ListView) detail.findViewById(R.id.listView)).getChildCount() > 0));
        return detail;
    }

    /** Taps the payment method's row and returns the TransferPointActivity that it opens. */
    private static TransferPointActivity open(TransferPointDetailActivity detail, int row) throws Exception {
        ((ListView) detail.findViewById(R.id.listView)).getChildAt(row).findViewById(R.id.linearLayout).performClick();
        return AppRun.next(detail);
    }

    private static View tab(AppCompatActivity activity, Class<? extends Fragment> type) {
        // Returns the view of the first attached fragment of that type; if none is attached it
        // returns null and the caller's findViewById throws.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    /** Fills the form, taps Transfer and returns whether a request went out (the progress dialog showed). */
    private static boolean transfer(View form, String account, String points) {
        // Compared by identity: a failed form check shows only a toast, so the latest dialog stays
        // the same object and the result is false, while a request shows a new progress dialog.
        // This relies on the click showing that dialog synchronously.
        Dialog before = ShadowDialog.getLatestDialog();
        ((TextView) form.findViewById(R.id.etAccount)).setText(account);
        ((TextView) form.findViewById(R.id.etPoints)).setText(points);
        form.findViewById(R.id.txtTransfer).performClick();
        return ShadowDialog.getLatestDialog() != before;
    }

    @Test
    public void internationalTransferLowersBalanceAndShowsPendingInHistory() throws Exception {
        // The new user starts with 50 coins and each of the three referred signups adds 20, so 50
        // + 3 × 20 = 110, the header asserted below.
        JSONObject user = AppRun.signup("");
        for (int i = 0; i < 3; i++) {
            AppRun.signup(user.getJSONObject("content").getString("referral_code"));
        }
        MainActivity main = AppRun.mainAs(user);
        TransferPointDetailActivity detail = methods(main, "international");
        assertEquals("International Transfer", text(detail, R.id.txtName));
        assertEquals("\u20B9 110", text(detail, R.id.txtBalance));
        String list = AppRun.texts(detail.findViewById(R.id.listView));
        assertTrue(list, list.contains("Bank Transfer\n1 USD = 100 Coin\nGift Card\n5 USD = 500 Coin"));

        // Row 0 is Bank Transfer, the first method in the list text above.
        TransferPointActivity transfer = open(detail, 0);
        assertEquals("Bank Transfer Transfer", text(transfer, R.id.txtName));
        TabLayout tabs = transfer.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Transfer Coin", tabs.getTabAt(0).getText().toString().trim());
        assertEquals("History", tabs.getTabAt(1).getText().toString().trim());
        final View form = tab(transfer, TransferPointFragment.class);
        assertEquals("1 USD = 100 Coin", text(form, R.id.txtRate));
        assertEquals("Transaction Charges are 5%", text(form, R.id.txtCharge));
        assertEquals("Minimum 100 and Maximum 10000 Coin", text(form, R.id.txtLimit));

        // At 100 coins per USD, 100 coins is 1.00 USD; the 5% charge is 0.05, leaving the 0.95 USD
        // the toast reports.
        assertTrue(transfer(form, "IBAN-77", "100"));
        assertTrue(AppRun.until(() -> "Your request for 100 coins (0.95 USD) has been received."
                .equals(ShadowToast.getTextOfLatestToast())));
        // 110 − 100 = 10, updated in the static balance, this screen's header and the main
        // screen's total alike.
        assertEquals("10", Constant.balance);
        assertEquals("\u20B9 10", text(transfer, R.id.txtBalance));
        assertEquals("\u20B9 10", MainActivity.txtTotalUser.getText().toString());
        // Both fields are cleared after a success, so their joined text is empty.
        assertEquals("", text(form, R.id.etAccount) + text(form, R.id.etPoints));

        // A fresh TransferPointActivity opened from the same method row loads its history after
        // the request was stored, so its first row is the new pending request.
        final View history = tab(open(detail, 0), TransferPointHistoryFragment.class);
        assertTrue(AppRun.until(() -> ((ListView) history.findViewById(R.id.listView)).getChildCount() > 0));
        View row = ((ListView) history.findViewById(R.id.listView)).getChildAt(0);
        String shown = AppRun.texts(row);
        assertTrue(shown, shown.contains("Pending\nAmount 1.00\nTransaction Charges are 5%\nCharge Amount 0.05\n"));
        // The row carries the final amount; the app shows it only once the request succeeds.
        assertEquals("Final Amount is 0.95 (Active Member 100%)", text(row, R.id.txtFinalAmount));
        assertEquals(View.GONE, row.findViewById(R.id.txtFinalAmount).getVisibility());
    }

    @Test
    public void domesticChecksPostNothingAndFailureShowsMessage() throws Exception {
        // A user with no referrals has 50 coins, the amount the server's wallet confirms below.
        JSONObject user = AppRun.signup("");
        String id = user.getJSONObject("content").getString("id");
        MainActivity main = AppRun.mainAs(user);
        TransferPointDetailActivity detail = methods(main, "domestic");
        String list = AppRun.texts(detail.findViewById(R.id.listView));
        assertTrue(list, list.contains("Mobile Wallet\n10 INR = 100 Coin\nMobile Recharge\n10 INR = 100 Coin"));
        TransferPointActivity transfer = open(detail, 0);
        assertEquals("Mobile Wallet Transfer", text(transfer, R.id.txtName));
        View form = tab(transfer, TransferPointFragment.class);

        // Each row is account, coin amount and expected toast. An empty account is reported before
        // the coin field, 40 and 5001 fall outside 50 to 5000, and 60 is in range but above the
        // 50-coin balance.
        String[][] checks = {
                {"", "60", "Please Enter the Account Number"},
                {"98765", "", "Please Enter the Coin"},
                {"98765", "40", "Please Enter Coin between 50 and 5000"},
                {"98765", "5001", "Please Enter Coin between 50 and 5000"},
                {"98765", "60", "You don't have enough Coin"}};
        for (String[] check : checks) {
            // No new dialog means no request was sent for any of the rows.
            assertTrue(!transfer(form, check[0], check[1]));
            assertEquals(check[2], ShadowToast.getTextOfLatestToast());
        }
        // The server still credits 50, so none of the rejected forms reached it.
        assertEquals("50", AppRun.post("wallet", "user_id", id).getString("total_credit"));

        // Another client spends 20 meanwhile: the app's balance is stale and the server refuses.
        AppRun.post("domestic_transfer_request", "user_id", id, "name", "Mobile Recharge", "point", "20", "account_id", "1");
        // The app still holds 50, so 50 coins passes the local balance check and goes out, but the
        // server now has 50 − 20 = 30 and refuses.
        assertTrue(transfer(form, "98765", "50"));
        // The refusal carries the current balance, which the app adopts in place of its stale 50.
        assertTrue(AppRun.until(() -> "30".equals(Constant.balance)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Response From Server", text(dialog.getWindow().getDecorView(), R.id.txtTitle));
        assertEquals("Not enough coins: your balance is 30.", text(dialog.getWindow().getDecorView(), R.id.txtMessage));
        assertEquals("\u20B9 30", text(transfer, R.id.txtBalance));
        // The account number is kept after a refusal, unlike after a success.
        assertEquals("98765", text(form, R.id.etAccount));
    }
}
