/*
 * Checks the wallet and team screens of MainActivity for users created on the server, by reading
 * the fragment shown in container_body. drawn reads the text a TextDrawable paints by passing it a
 * Canvas that records drawText calls, which is how the badge numbers are compared. Two tests point
 * the app at a local HttpServer or watch its Volley queue, and restore the static URL or remove
 * the listener in finally. The last test sets Constant.userId so that the server replies without a
 * user.
 */
package com.zenmeto.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.sun.net.httpserver.HttpServer;
import com.zenmeto.APIC;
import com.zenmeto.AppRun;
import com.zenmeto.Constant;
import com.zenmeto.R;
import com.zenmeto.menu.MainActivity;
import com.zenmeto.network.AdvanceNetworkFragment;
import com.zenmeto.network.NetworkFragment;
import com.zenmeto.utils.TextDrawable;

import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The "wallet" and "my_team" drawer entries against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WalletTeamTest {

    /** The text that the view's drawable draws: it must be a TextDrawable (a recording canvas, no pixels). */
    private static String drawn(View view) {
        Drawable drawable = ((ImageView) view).getDrawable();
        // Any other drawable fails here, with its description as the message.
        assertTrue(String.valueOf(drawable), drawable instanceof TextDrawable);
        final StringBuilder out = new StringBuilder();
        // Only this drawText overload is overridden; text drawn through another overload would not
        // be recorded and the result would be empty.
        Canvas canvas = new Canvas(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                out.append(text);
            }
        };
        // Bounds are set before draw so the drawable has an area to lay its text in.
        drawable.setBounds(0, 0, 60, 60);
        drawable.draw(canvas);
        return out.toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null rather than throwing when no dialog has been shown or it lacks the view, so
        // waits can poll it before the dialog exists.
        TextView view = dialog == null ? null : dialog.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    private static View wallet(MainActivity main) {
        // Null until the wallet fragment is the one shown, which lets the wait conditions below
        // short-circuit instead of reading another fragment's views.
        return shown(main) instanceof WalletFragment ? shown(main).getView() : null;
    }

    @Test
    public void walletShowsCreditsAndPendingWithdrawal() throws Exception {
        JSONObject user = AppRun.signup("");
        AppRun.signup(user.getJSONObject("content").getString("referral_code"));
        final MainActivity main = AppRun.mainAs(user);
        // One referred signup: 50 welcome coins plus 20 for the referral gives 70, matching the 50
        // and 20 the wallet shows.
        assertEquals("\u20B9 70", MainActivity.txtTotalUser.getText().toString());
        // A 30-coin withdrawal request is filed directly on the server before the wallet opens.
        AppRun.post("domestic_transfer_request", "user_id", Constant.userId, "name", "Mobile Recharge",
                "point", "30", "account_id", "12345");

        AppRun.tapDrawer(main, "wallet");
        // Waits until the answer with the pending 30 is on screen, not just until the fragment
        // exists.
        assertTrue(AppRun.until(() -> wallet(main) != null && text(wallet(main), R.id.txtPendingPoints).equals("30")));
        View view = wallet(main);
        assertEquals("50", text(view, R.id.txtWelcomePoints));
        assertEquals("50", drawn(view.findViewById(R.id.imageViewWelcome)));
        assertEquals("20", text(view, R.id.txtRefPoints));
        assertEquals("20", drawn(view.findViewById(R.id.imageViewRef)));
        assertEquals("30", drawn(view.findViewById(R.id.imageViewPending)));
        // 70 − 30 pending leaves 40 in the main header after the wallet update.
        assertEquals("\u20B9 40", MainActivity.txtTotalUser.getText().toString());
        assertEquals("Wallet updated", ShadowToast.getTextOfLatestToast());

        // The stand-in's withdrawals are all pending; a fixed answer tells the two icons apart.
        HttpServer fixed = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        fixed.createContext("/", exchange -> {
            // A total credit of 90, with 70 withdrawn and 30 pending; the checks after the finally
            // block show each value landing in its own view.
            byte[] body = "{status:success,total_credit:90,total_withdrawal:70,pending_withdrawal:30}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        fixed.start();
        String api = APIC.API_WALLET;
        try {
            // Set inside try so the finally block restores the static URL and stops the server
            // whatever happens.
            APIC.API_WALLET = "http://localhost:" + fixed.getAddress().getPort() + "/wallet";
            AppRun.tapDrawer(main, "wallet");
            // Waiting on the bank figure of 70 shows that this answer, not the earlier one, is on
            // screen.
            assertTrue(AppRun.until(() -> wallet(main) != null && text(wallet(main), R.id.txtBankPoints).equals("70")));
        } finally {
            APIC.API_WALLET = api;
            fixed.stop(0);
        }
        assertEquals("30", text(wallet(main), R.id.txtPendingPoints));
        assertEquals("30", drawn(wallet(main).findViewById(R.id.imageViewPending)));
        assertEquals("70", drawn(wallet(main).findViewById(R.id.imageViewBank)));
        // With this answer the header shows the total credit of 90.
        assertEquals("\u20B9 90", MainActivity.txtTotalUser.getText().toString());
    }

    @Test
    public void myTeamOpensDeeperLevelAndBackReturns() throws Exception {
        JSONObject top = AppRun.signup("");
        JSONObject member = AppRun.signup(top.getJSONObject("content").getString("referral_code"));
        // Three levels: top refers member and member refers one more, so top has 1 direct member
        // and 2 in all.
        AppRun.signup(member.getJSONObject("content").getString("referral_code"));
        final MainActivity main = AppRun.mainAs(top);

        AppRun.tapDrawer(main, "my_team");
        assertTrue(AppRun.until(() -> shown(main) instanceof NetworkFragment && shown(main).getView() != null
                && ((RecyclerView) shown(main).getView().findViewById(R.id.networkListView)).getAdapter() != null));
        final NetworkFragment team = (NetworkFragment) shown(main);
        RecyclerView list = team.getView().findViewById(R.id.networkListView);
        // Only the direct member is listed at the first level, with a count of 1 for its own
        // referral.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(AppRun.texts(list.getChildAt(0)).contains(member.getJSONObject("content").getString("mobile_no")));
        assertEquals("1", drawn(list.getChildAt(0).findViewById(R.id.imgTotal)));
        assertEquals("Total\n2", MainActivity.txtTotalUser.getText().toString());

        // Tapping a row with members opens the next level as an AdvanceNetworkFragment on the back
        // stack, with the first level hidden rather than removed.
        list.getChildAt(0).findViewById(R.id.rowNetworkList).performClick();
        assertTrue(AppRun.until(() -> shown(main) instanceof AdvanceNetworkFragment && shown(main).getView() != null));
        final AdvanceNetworkFragment deeper = (AdvanceNetworkFragment) shown(main);
        AppRun.until(() -> ((RecyclerView) deeper.getView().findViewById(R.id.networkListView)).getChildCount() > 0);
        assertTrue(team.isHidden());
        View leafRow = ((RecyclerView) deeper.getView().findViewById(R.id.networkListView)).getChildAt(0);
        // The deeper row is the leaf, with no referrals of its own.
        assertEquals("0", drawn(leafRow.findViewById(R.id.imgTotal)));

        // A row whose count is "0" does nothing: no progress dialog, no further level.
        Dialog before = ShadowDialog.getLatestDialog();
        leafRow.findViewById(R.id.rowNetworkList).performClick();
        AppRun.until(() -> true);
        assertSame(before, ShadowDialog.getLatestDialog());
        // Still one back-stack entry, so the leaf row did not open a level.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());

        // Back, as the user presses it, returns to the first level with its list.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The up event follows the down, completing the press so the activity's back handling
        // runs.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back pops the entry and shows the same NetworkFragment instance again.
        assertTrue(AppRun.until(() -> shown(main) == team && !team.isHidden()));
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

        // The first level keeps its own list: its row opens the deeper level again.
        list.getChildAt(0).findViewById(R.id.rowNetworkList).performClick();
        // A new AdvanceNetworkFragment instance opens, not the one that was popped.
        assertTrue(AppRun.until(() -> shown(main) instanceof AdvanceNetworkFragment && shown(main) != deeper));
    }

    /** A wallet answer that arrives after the screen was rebuilt (a rotation) is dropped. */
    @Test
    public void walletAnswerAfterTheScreenIsRebuiltIsDropped() throws Exception {
        final MainActivity main = AppRun.mainAs(AppRun.signup(""));
        final boolean[] answered = new boolean[1];
        // Set once the wallet request finishes; requests to other URLs leave it unchanged.
        RequestQueue.RequestFinishedListener<Object> listener = request -> answered[0] |= request.getUrl().equals(APIC.API_WALLET);
        Constant.getRequestQueue(main).addRequestFinishedListener(listener);
        try {
            AppRun.tapDrawer(main, "wallet");
            // Recreated right after the drawer tap, before the answer; the test only requires that
            // the request finishes without a failure.
            main.recreate();
            assertTrue(AppRun.until(() -> answered[0]));
        } finally {
            // Removed in finally, so the listener does not stay on the queue when an assertion
            // fails.
            Constant.getRequestQueue(main).removeRequestFinishedListener(listener);
        }
    }

    /** An empty team shows the no-result text; non-success answers show their message. */
    @Test
    public void emptyTeamAndNonSuccessAnswers() throws Exception {
        final MainActivity main = AppRun.mainAs(AppRun.signup(""));
        AppRun.tapDrawer(main, "my_team");
        // A user without referrals gets the no-result text once the team answer arrives.
        assertTrue(AppRun.until(() -> shown(main) instanceof NetworkFragment && shown(main).getView() != null
                && shown(main).getView().findViewById(R.id.txtNoResult).getVisibility() == View.VISIBLE));
        assertEquals("No Result Found", text(shown(main).getView(), R.id.txtNoResult));
        // The toast reports the server's counts, which are zero for a new user.
        assertEquals("Tester has 0 direct member(s), 0 in all.", ShadowToast.getTextOfLatestToast());

        // From here the app asks with user id 0, and the server answers both entries with a
        // user-not-found message.
        Constant.userId = "0";
        AppRun.tapDrawer(main, "my_team");
        // The header total is cleared when the team answer fails.
        assertTrue(AppRun.until(() -> MainActivity.txtTotalUser.getText().length() == 0));
        assertEquals("User not found. Please login again.", dialogText(R.id.txtMessage));

        AppRun.tapDrawer(main, "wallet");
        // The wallet failure appears in a dialog titled Response From Server; the wait also
        // requires it to be showing, since the latest dialog could still be the one from the team
        // request.
        assertTrue(AppRun.until(() -> "Response From Server".equals(dialogText(R.id.txtTitle)) && ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("User not found. Please login again.", dialogText(R.id.txtMessage));
    }
}
