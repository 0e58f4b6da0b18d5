/*
 * Drives the login flow under Robolectric. Each test starts the local API server through AppRun,
 * opens LoginActivity or the launcher, types into the form, taps buttons and runs the main looper
 * until an activity, toast or dialog appears. The first test covers a fresh install, the form
 * checks, sign-up and a start without network. The second logs in a user who was signed up by a
 * direct post. The third points APIC.API_LOGIN at a small local server whose answer the test edits
 * between taps.
 */
package com.zenmeto.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenmeto.APIC;
import com.zenmeto.AppRun;
import com.zenmeto.Constant;
import com.zenmeto.R;
import com.zenmeto.menu.MainActivity;

import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, login and sign-up, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Opens the activity the package manager lists as the launcher for com.zenmeto, as a tap on
     * the app icon would.
     */
    private static Activity launch() throws Exception {
        return AppRun.open(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.zenmeto"));
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Reads a view from the most recent dialog; callers use it right after an answer, so that
     * dialog is the one the answer produced.
     */
    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** Tapping Login and waiting for the answer: a new dialog, a started activity or a toast. */
    private static Intent login(Activity login, String mobile, String password) throws Exception {
        type(login, R.id.etMobile, mobile);
        type(login, R.id.etPassword, password);
        // The latest dialog and the toast count are taken before the tap, so only what this tap
        // causes ends the wait.
        final Dialog before = ShadowDialog.getLatestDialog();
        final int toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.txtLogin).performClick();
        final Intent[] started = new Intent[1];
        // A newer dialog counts only when it has a txtTitle view. If nothing happens within
        // AppRun.until's 15 s, its false result is ignored and null is returned, the same as for
        // an answer that starts no activity.
        AppRun.until(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null
                || ShadowToast.shownToastCount() > toasts
                || ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.txtTitle) != null);
        return started[0];
    }

    @Test
    public void newInstallOpensLoginChecksFormAndSignsUpToMain() throws Exception {
        AppRun.server();
        Activity first = launch();
        // On a fresh install, the first activity First starts is LoginActivity, and First finishes
        // itself.
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());

        Activity login = AppRun.open(next);
        // Each row holds a mobile number, a password and the expected toast. 12345 is rejected as
        // not valid, and 9876543210 passes the number checks but fails on the empty password.
        String[][] checks = {{"", "", "Please Enter the Mobile Number"}, {"12345", "", "Please Enter the Valid Mobile Number"},
                {"9876543210", "", "Please Enter the Password"}};
        for (String[] c : checks) {
            type(login, R.id.etMobile, c[0]);
            type(login, R.id.etPassword, c[1]);
            login.findViewById(R.id.txtLogin).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the rejected forms may start an activity.
        assertNull(shadowOf(login).getNextStartedActivity());

        login.findViewById(R.id.txtSignUp).performClick();
        Activity signup = AppRun.next(login);
        assertTrue(signup instanceof SignupActivity);
        assertTrue(login.isFinishing());
        type(signup, R.id.etUserName, "Tester");
        // A fresh random number, so repeated runs against the same server do not reuse one.
        type(signup, R.id.etMobile, AppRun.newMobile());
        type(signup, R.id.etPassword, "secret1");
        type(signup, R.id.etConfirmPassword, "secret1");
        ((CheckBox) signup.findViewById(R.id.chkTermsAndCondition)).setChecked(true);
        signup.findViewById(R.id.txtRegistration).performClick();
        final Intent[] main = new Intent[1];
        // Registration goes through the server, so the looper runs until MainActivity's intent
        // appears.
        assertTrue(AppRun.until(() -> (main[0] = shadowOf(signup).getNextStartedActivity()) != null));
        MainActivity home = AppRun.open(main[0]);
        assertEquals("Home", ((TextView) home.findViewById(R.id.txtTitle)).getText().toString());
        assertTrue(Constant.getLoginDetail(home));

        // A logged-in user without network: First shows the internet error dialog and goes nowhere.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The login flag from the sign-up above is still set, so this launch takes the logged-in
        // path.
        first = launch();
        assertEquals(Constant.internetErrorTitle, dialogText(R.id.txtTitle));
        assertEquals(Constant.internetErrorMessage, dialogText(R.id.txtMessage));
        assertNull(shadowOf(first).getNextStartedActivity());
    }

    @Test
    public void loginWithWrongAndRightPassword() throws Exception {
        AppRun.server();
        // The mobile number is read back from the server's answer rather than assumed.
        String mobile = AppRun.signup("").getJSONObject("content").getString("mobile_no");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // A wrong password starts nothing, and the dialog texts come from the server.
        assertNull(login(login, mobile, "wrong1"));
        assertEquals("Error in Login", dialogText(R.id.txtTitle));
        assertEquals("Wrong mobile number or password.", dialogText(R.id.txtMessage));
        assertFalse(Constant.getLoginDetail(login));

        Intent main = login(login, mobile, "secret1");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(Constant.getLoginDetail(login));
        // A successful login also fills Constant.mobileNo from the answer.
        assertEquals(mobile, Constant.mobileNo);
        assertTrue(login.isFinishing());
    }

    @Test
    public void blockedPendingAndMissingStatusAnswers() throws Exception {
        AppRun.server();
        final JSONObject answer = AppRun.signup("");
        String mobile = answer.getJSONObject("content").getString("mobile_no");
        // Port 0 lets the system pick a free port. The handler serialises answer on every request,
        // so the puts below change what the next login receives.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer.toString().getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String real = APIC.API_LOGIN;
        // Swapped for this test only and restored in finally, along with stopping the server, so
        // later tests reach the normal endpoint even if an assertion fails.
        APIC.API_LOGIN = "http://localhost:" + server.getAddress().getPort() + "/login";
        try {
            Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

            // With user_status Block, the answer gives a dialog titled You Are Blocked that shows
            // the server message, and no login is stored. Its Okay button finishes the activity.
            answer.put("user_status", "Block").put("message", "Blocked by admin");
            assertNull(login(login, mobile, "secret1"));
            assertEquals("You Are Blocked", dialogText(R.id.txtTitle));
            assertEquals("Blocked by admin", dialogText(R.id.txtMessage));
            assertFalse(Constant.getLoginDetail(login));
            ShadowDialog.getLatestDialog().findViewById(R.id.txtOkay).performClick();
            assertTrue(login.isFinishing());

            // A new activity is needed because the blocked one is finishing.
            login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // Pending shows the message as a toast and leaves the activity open.
            answer.put("user_status", "pending").put("message", "Awaiting approval");
            assertNull(login(login, mobile, "secret1"));
            assertEquals("Awaiting approval", ShadowToast.getTextOfLatestToast());
            assertFalse(Constant.getLoginDetail(login));
            assertFalse(login.isFinishing());

            // user_status is still pending, but without a status field the answer is treated as an
            // error and the generic exception dialog shows.
            answer.remove("status");
            assertNull(login(login, mobile, "secret1"));
            assertEquals(Constant.exceptionErrorTitle, dialogText(R.id.txtTitle));
            assertEquals(Constant.exceptionErrorMessage, dialogText(R.id.txtMessage));
            assertFalse(Constant.getLoginDetail(login));
        } finally {
            APIC.API_LOGIN = real;
            server.stop(0);
        }
    }
}
