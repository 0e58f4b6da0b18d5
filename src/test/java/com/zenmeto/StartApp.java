package com.zenmeto;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part, not a test (surefire's default names leave it out): starts the stand-in server when
 * none runs, opens the launcher activity from the package manager's launch intent, lets the main looper
 * run until the first screen stays, and prints that screen with its visible texts.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppRun.server();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.zenmeto");
        final Activity[] screen = {AppRun.open(launch)};
        // Follows every started activity in turn. It stops once a round starts nothing and the
        // screen is no longer First, or after 15 s.
        AppRun.until(() -> {
            Activity next = AppRun.next(screen[0]);
            if (next != null) {
                screen[0] = next;
            }
            return next == null && screen[0].getClass() != First.class;
        });
        System.out.println("Showing " + screen[0].getClass().getName() + ":\n"
                + AppRun.texts(screen[0].getWindow().getDecorView()));
    }
}
