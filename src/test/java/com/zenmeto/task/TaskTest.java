/*
 * Runs the impression, install and reward-video earning tasks under Robolectric for a newly
 * signed-up user, and checks both the task screen's counters and the server's click configuration.
 * openTask must come first: it sets userId and task. start records the Intent that launched
 * ViewTaskActivity, so back can return that activity's result to TaskActivity as the system would.
 * idleFor moves the main Looper's clock, so timed behaviour runs without real waiting. Tests that
 * change static flags on BR and ViewTaskActivity, or Constant values, reset or restore them.
 */
package com.zenmeto.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmeto.AppRun;
import com.zenmeto.BR;
import com.zenmeto.Constant;
import com.zenmeto.R;
import com.zenmeto.menu.MainActivity;
import com.zenmeto.wallpaper.WallpaperFragment;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The earning tasks (impression, install, video) from their drawer entries, and BR's install credit. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    /**
     * Set by openTask; JUnit builds a new instance for each test, so these fields never carry over
     * between tests.
     */
    private String userId;
    private TaskActivity task;
    /**
     * The Intent TaskActivity started, which back needs to match the result with its request.
     */
    private Intent request;

    /** A new user opens the app (home loads the wallpapers) and taps the drawer entry: TaskActivity. */
    private void openTask(String key) throws Exception {
        JSONObject user = AppRun.signup("");
        userId = user.getJSONObject("content").getString("id");
        MainActivity main = AppRun.mainAs(user);
        // The impression task pages through the loaded wallpapers, so their list must be filled
        // before Start; the impression test checks that the pager has one page per wallpaper.
        assertTrue(AppRun.until(() -> WallpaperFragment.wallpaperItem.content != null
                && !WallpaperFragment.wallpaperItem.content.isEmpty()));
        AppRun.tapDrawer(main, key);
        task = AppRun.open(shadowOf(main).getNextStartedActivity());
        // The total of 5 shows once the task configuration has loaded, which is what the later
        // steps wait on.
        assertTrue(AppRun.until(() -> text(task, R.id.txtTotalImpression).equals("5")));
    }

    /** Taps Start and opens the ViewTaskActivity it starts, once the task has arrived. */
    private ViewTaskActivity start() throws Exception {
        task.findViewById(R.id.imageViewStart).performClick();
        request = shadowOf(task).getNextStartedActivity();
        ViewTaskActivity view = AppRun.open(request);
        // A non-empty message means the task answer has arrived and the screen is set up.
        assertTrue(AppRun.until(() -> !text(view, R.id.txtMessage).isEmpty()));
        return view;
    }

    /** Hands the closed ViewTaskActivity's result back to TaskActivity, as the system does. */
    private void back(ViewTaskActivity view) {
        assertTrue(view.isFinishing());
        // receiveResult delivers the closed activity's result code and data to task's
        // onActivityResult for that request.
        shadowOf(task).receiveResult(request, shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String server(String key) throws Exception {
        // Reads one key of the user's configuration from the server; each value is compared as a
        // string.
        return AppRun.post("getClickConfigs", "user_id", userId, "name", "Tester").getString(key);
    }

    private static void idleFor(int seconds) {
        // Runs every main-looper task that falls due within the given seconds of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)).getText().toString();
    }

    @Test
    public void impressionWatchedToTheTimersEndIsCredited() throws Exception {
        openTask("impression");
        ViewTaskActivity view = start();
        ViewPager pager = (ViewPager) view.findViewById(R.id.viewPager);
        assertEquals(WallpaperFragment.wallpaperItem.content.size(), pager.getAdapter().getCount());
        // The pager's page label reads "1 of N", N being the page count.
        assertTrue(AppRun.texts(pager).contains("1 of " + pager.getAdapter().getCount()));
        // Five seconds with no swipe do not finish the screen, because the timer starts only on
        // the first swipe.
        idleFor(5);
        assertFalse("no timer before the first swipe", view.isFinishing());
        pager.setCurrentItem(1, false); // the swipe (a smooth scroll's frames are not drawn here)
        idleFor(2);
        assertFalse(text(view, R.id.txtTimer).isEmpty());
        // 2 + 9 = 11 seconds after the swipe the timer has run out and the screen has closed with
        // RESULT_OK.
        idleFor(9);
        assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());
        back(view);
        assertTrue(AppRun.until(() -> text(task, R.id.txtSuccessImpression).equals("1")));
        assertEquals("1", server("successImpression"));
        // The new user's 50 coins plus 1 for the impression make 51, on the server and on screen.
        assertEquals("51", server("balance"));
        assertEquals("51", text(task, R.id.txtBalance));
        assertEquals("Task successful: +1 coins.", dialogMessage());
    }

    @Test
    public void impressionLeftBeforeTheEndIsReportedFailed() throws Exception {
        openTask("impression");
        ViewTaskActivity view = start();
        ((ViewPager) view.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        // Three seconds after the swipe, before the timer ends, back closes the screen with
        // RESULT_CANCELED, which is reported as a failed impression.
        idleFor(3);
        view.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(view).getResultCode());
        back(view);
        assertTrue(AppRun.until(() -> text(task, R.id.txtFailImpression).equals("1")));
        assertEquals("0", server("successImpression"));
        // The failure earns nothing: the success count stays 0 and the balance stays 50.
        assertEquals("50", server("balance"));
    }

    @Test
    public void installClickOnFullOrBannerIsReportedAndBackWithoutClickSendsNothing() throws Exception {
        openTask("install");
        // The flag is static and survives across tests in the same JVM, so it is cleared before
        // any task runs.
        BR.isSuccessfulInstall = false;
        // 1st task: the full-screen ad; it closes by itself and the screen returns.
        ViewTaskActivity view = start();
        assertEquals(View.VISIBLE, view.findViewById(R.id.txtFullScreen).getVisibility());
        view.findViewById(R.id.txtFullScreen).performClick();
        idleFor(3);
        // The full-screen ad closes itself within three seconds; with no install during it, the
        // task still returns OK but is counted as a failed install.
        assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());
        back(view);
        assertTrue(AppRun.until(() -> text(task, R.id.txtFailInstall).equals("1")));
        // 2nd task: a banner, free to tap (its overlay hidden).
        view = start();
        assertEquals(View.GONE, view.findViewById(R.id.txtFullScreen).getVisibility());
        // The overlay image is not visible, so the banner's first child can take the click.
        assertNotEquals(View.VISIBLE, view.findViewById(R.id.imageView1).getVisibility());
        ((ViewGroup) view.findViewById(R.id.adView1)).getChildAt(0).performClick();
        idleFor(3);
        assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());
        back(view);
        assertTrue(AppRun.until(() -> text(task, R.id.txtFailInstall).equals("2")));
        // Both ad clicks without an install reached the server as failures.
        assertEquals("2", server("failInstall"));
        // 3rd task: back without opening an ad is cancelled and reports nothing.
        view = start();
        view.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(view).getResultCode());
        Dialog before = ShadowDialog.getLatestDialog();
        back(view);
        // The same latest dialog shows that the cancelled result displayed nothing, and the
        // server's count stays at 2.
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals("2", server("failInstall"));
    }

    @Test
    public void appInstalledWhileTheAdIsOpenIsCreditedByBR() throws Exception {
        openTask("install");
        BR.isSuccessfulInstall = false;
        // All three static flags are cleared, so leftovers from another test cannot make the first
        // install count.
        ViewTaskActivity.isClickedOnBanner = false;
        ViewTaskActivity.isClickedOnInterstitial = false;
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.x"));
        // The manifest names BR for the broadcast, but Robolectric does not deliver it to a manifest
        // receiver whose filter has a data scheme, so the test hands it to BR as the system would.
        assertEquals(BR.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryBroadcastReceivers(added, 0).get(0).activityInfo.name);
        try {
            // No ad open: an install is not credited.
            new BR().onReceive(RuntimeEnvironment.getApplication(), added);
            // Runs any work the receiver posted before the flag is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(BR.isSuccessfulInstall);
            ViewTaskActivity view = start();
            view.findViewById(R.id.txtFullScreen).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            new BR().onReceive(RuntimeEnvironment.getApplication(), added);
            // With the full-screen ad open, the same broadcast credits the install: the flag is
            // set and the toast reports 5 coins.
            assertTrue(AppRun.until(() -> BR.isSuccessfulInstall));
            assertEquals("Task successful: +5 coins.", ShadowToast.getTextOfLatestToast());
            idleFor(3);
            back(view);
            assertTrue(AppRun.until(() -> text(task, R.id.txtSuccessInstall).equals("1")));
            assertEquals("0", server("failInstall"));
            // 50 + 5 = 55, and no failure is counted for this task.
            assertEquals("55", server("balance"));
            // Returning the result clears the flag, so the next install task starts unset.
            assertFalse("cleared for the next install", BR.isSuccessfulInstall);
        } finally {
            // Cleared even when an assertion fails, so later tests never see a credited install.
            BR.isSuccessfulInstall = false;
        }
    }

    @Test
    public void videoPlayedToTheEndIsCredited() throws Exception {
        openTask("reward_video");
        // The first tap starts the video load and idle lets it run; the second tap, while the
        // video is still loading, only shows the wait toast.
        task.findViewById(R.id.imageViewStart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        task.findViewById(R.id.imageViewStart).performClick();
        assertEquals("Please wait, video will load soon", ShadowToast.getTextOfLatestToast());
        // Three seconds of looper time later the video has played to its end and is credited.
        idleFor(3);
        assertTrue(AppRun.until(() -> text(task, R.id.txtSuccessVideo).equals("1")));
        assertEquals("1", server("successVideo"));
        // 50 + 2 = 52 for a completed video.
        assertEquals("52", server("balance"));
        assertEquals("52", text(task, R.id.txtBalance));
    }

    @Test
    public void videoAdThatFailsToLoadCanBeStartedAgain() throws Exception {
        openTask("reward_video");
        JSONArray ids = Constant.videoIds;
        Constant.videoIds = new JSONArray().put(""); // no ad to fill the slot: it fails to load
        // The first tap loads with the swapped ids and that load fails; the ids are restored
        // before the second tap.
        task.findViewById(R.id.imageViewStart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Constant.videoIds = ids;
        task.findViewById(R.id.imageViewStart).performClick();
        // The second tap shows no wait toast, so the failed load did not leave the task marked as
        // loading, and the new load plays and is credited.
        assertNotEquals("Please wait, video will load soon", ShadowToast.getTextOfLatestToast());
        idleFor(3);
        assertTrue(AppRun.until(() -> text(task, R.id.txtSuccessVideo).equals("1")));
    }

    @Test
    public void taskReplyWithoutATaskLetsTheUserGoBack() throws Exception {
        openTask("impression");
        Constant.userId = "0"; // the server no longer knows the user: its reply has no task
        ViewTaskActivity view = start();
        // The screen shows the server's message in place of a task.
        assertEquals("User not found. Please login again.", text(view, R.id.txtMessage));
        view.onBackPressed();
        // Back from that screen returns RESULT_CANCELED, so the user is not held on it.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(view).getResultCode());
        back(view);
    }

    @Test
    public void dayQuotaUsedTheTaskScreenSaysComplete() throws Exception {
        openTask("impression");
        // Five reported impressions, the total the task screen shows, use up the day's quota
        // before Start.
        for (int i = 0; i < 5; i++) {
            AppRun.post("impression", "user_id", userId, "name", "Impression", "impression_status", "0", "wifi_status", "0");
        }
        ViewTaskActivity view = start();
        assertTrue(text(view, R.id.txtMessage), text(view, R.id.txtMessage).contains("completed today's impression"));
        // With the quota used, the pager is hidden and the message says the day's impressions are
        // done.
        assertEquals(View.GONE, view.findViewById(R.id.viewPager).getVisibility());
        view.onBackPressed();
        // Back does not close the complete screen; its image button opens a dialog titled Complete
        // instead.
        assertFalse("back keeps the complete screen", view.isFinishing());
        view.findViewById(R.id.imageView1).performClick();
        assertEquals("Complete", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtTitle)).getText().toString());
    }
}
