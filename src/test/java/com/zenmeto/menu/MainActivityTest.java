/*
 * Checks the main screen as reached by a signed-up, logged-in user: AppRun.mainAs opens it from
 * the launch intent, and AppRun.tapDrawer clicks drawer rows by menu key. The first test checks
 * each row's label and order. It then taps every key and checks what each one does: swap the
 * fragment and title, start an activity with the right extras, share, rate or log out. The second
 * test checks how the back button handles the open drawer and the two-press exit.
 */
package com.zenmeto.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeto.AppRun;
import com.zenmeto.Constant;
import com.zenmeto.FD;
import com.zenmeto.R;
import com.zenmeto.faq.FAQFragment;
import com.zenmeto.login.LoginActivity;
import com.zenmeto.network.NetworkFragment;
import com.zenmeto.notification.NotificationFragment;
import com.zenmeto.redeem.TransferPointDetailActivity;
import com.zenmeto.support.SupportActivity;
import com.zenmeto.task.TaskActivity;
import com.zenmeto.wallet.WalletFragment;
import com.zenmeto.wallpaper.WallpaperFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The main screen, its drawer and every entry, opened from the launch intent. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Looks up the drawer label for a menu key in Constant.menuItems and returns null when no
     * entry has that key.
     */
    private static String nameOf(String key) {
        for (MenuItems.Menu m : Constant.menuItems.menu) {
            if (m.menu.equals(key)) {
                return m.name;
            }
        }
        return null;
    }

    @Test
    public void drawerListsEveryEntryAndEachEntryDoesItsJob() throws Exception {
        JSONObject user = AppRun.signup("");
        MainActivity main = AppRun.mainAs(user);
        String[] names = {"Home", "International Transfer", "Domestic Transfer", "Wallet", "My Team", "Support", "FAQ",
                "Notification", "Share App", "Rate Us", "Task", "Impression", "Install", "Reward Video", "Logout"};
        ListView list = (ListView) main.findViewById(R.id.drawerList);
        // Fifteen rows, and each one renders exactly its label as its only visible text.
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i] + "\n", AppRun.texts(list.getAdapter().getView(i, null, list)));
        }

        Map<String, Class<?>> fragments = new HashMap<>();
        fragments.put("home", WallpaperFragment.class);
        fragments.put("wallet", WalletFragment.class);
        fragments.put("my_team", NetworkFragment.class);
        fragments.put("faq", FAQFragment.class);
        fragments.put("notification", NotificationFragment.class);
        TextView title = (TextView) main.findViewById(R.id.txtTitle);
        // home is tapped last so the title reads Home again before the activity entries below,
        // which must leave it unchanged.
        for (String key : new String[]{"wallet", "my_team", "faq", "notification", "home"}) {
            AppRun.tapDrawer(main, key);
            // The fragment swap is committed on the main looper, so the looper runs before the
            // container is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(nameOf(key), title.getText().toString());
            assertEquals(fragments.get(key), main.getSupportFragmentManager().findFragmentById(R.id.container_body).getClass());
            assertNull(shadowOf(main).getNextStartedActivity());
        }

        String transfer = TransferPointDetailActivity.class.getName(), task = TaskActivity.class.getName();
        // Each row holds a menu key, an activity class, an extra name and an extra value. For
        // example, task opens TaskActivity with task=both, while install opens it with
        // task=install.
        String[][] activities = {{"international", transfer, "type", "international"}, {"domestic", transfer, "type", "domestic"},
                {"support", SupportActivity.class.getName(), "name", "Support"}, {"task", task, "task", "both"},
                {"impression", task, "task", "impression"}, {"install", task, "task", "install"}, {"reward_video", task, "task", "video"}};
        for (String[] a : activities) {
            AppRun.tapDrawer(main, a[0]);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(a[1], started.getComponent().getClassName());
            assertEquals(a[3], started.getStringExtra(a[2]));
            // Every started activity also gets its drawer label as the name extra.
            assertEquals(nameOf(a[0]), started.getStringExtra("name"));
            assertEquals("Home", title.getText().toString());
        }

        AppRun.tapDrawer(main, "share");
        final Intent[] chooser = new Intent[1];
        // The chooser is waited for with the looper running, rather than read at once as for the
        // other entries.
        assertTrue(AppRun.until(() -> (chooser[0] = shadowOf(main).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must carry the referral code the server gave this user at sign-up.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(user.getJSONObject("content").getString("referral_code")));

        AppRun.tapDrawer(main, "rate");
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.zenmeto", rate.getDataString());

        AppRun.tapDrawer(main, "logout");
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(Constant.getLoginDetail(main));
        // Reloading the stored user detail after logout gives an empty userId, which shows logout
        // cleared it.
        Constant.getUserDetail(main);
        assertEquals("", Constant.userId);
    }

    @Test
    public void backClosesTheDrawerThenNeedsTwoPressesToExit() throws Exception {
        MainActivity main = AppRun.mainAs(AppRun.signup(""));
        int toasts = ShadowToast.shownToastCount();
        // An open drawer: back starts closing it (the slide never runs here) and does not count toward exit.
        final int[] state = {-1};
        // state starts at -1, meaning no change seen yet. The listener is added after the drawer
        // is opened without animation, so only the change caused by the back press is recorded.
        FD.mDrawerLayout.openDrawer(GravityCompat.START, false);
        FD.mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                state[0] = newState;
            }
        });
        main.onBackPressed();
        assertEquals(DrawerLayout.STATE_SETTLING, state[0]);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        // Closed without animation so the next presses reach the exit logic.
        FD.mDrawerLayout.closeDrawer(GravityCompat.START, false);

        // The first press with the drawer closed only shows the toast; the second, right after it,
        // finishes the activity.
        main.onBackPressed();
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
