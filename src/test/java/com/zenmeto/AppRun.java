package com.zenmeto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.widget.ListView;

import com.zenmeto.menu.MainActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: the stand-in server, the main looper and the activities that the app starts. */
public class AppRun {

    /** Starts stubs/server/ApiServer on First.API_PATH's port unless something answers there already. */
    public static void server() throws Exception {
        // First.API_PATH needs an explicit port, because URL.getPort returns -1 when there is
        // none.
        int port = new java.net.URL(First.API_PATH).getPort();
        // If the connection succeeds, a server is already listening, so a second one is not
        // started.
        try (Socket socket = new Socket("localhost", port)) {
            return;
        } catch (java.io.IOException notRunning) {
            // The class is looked up by name in the default package and handed the port as its
            // only argument.
            Class.forName("ApiServer").getMethod("main", String[].class).invoke(null, (Object) new String[]{"" + port});
        }
    }

    /** Runs the main looper, as the host does, until the condition holds or 15 s have passed. */
    public static boolean until(Callable<Boolean> condition) throws Exception {
        // Gives up after 15000 ms, about 750 rounds of idle plus 20 ms sleep. It returns false
        // rather than throwing, so callers that ignore the result carry on.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Runs tasks posted to the main thread, such as network callbacks. The sleep leaves
            // time for background threads to post them.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Creates and resumes the activity that the intent names, as the host does for startActivity. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, and makes it visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the activity that the given one started last, or returns null if it started none. */
    public static <T extends Activity> T next(Activity from) throws Exception {
        // Each call consumes one started intent. Intents with no component, such as a chooser or
        // ACTION_VIEW, give null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : AppRun.<T>open(intent);
    }

    /** The texts of the visible TextViews under the view, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // An INVISIBLE or GONE view hides its whole subtree. Texts come out depth-first, so views
        // inside a container follow its own text.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** A 10-digit mobile number that no earlier run has taken. */
    public static String newMobile() {
        // nextInt gives 0 to 999999999, padded to nine digits. For example, 42 gives "9000000042".
        return "9" + String.format("%09d", new Random().nextInt(1000000000));
    }

    /** Posts a form to the stand-in server, as a client other than the app, and returns the answer. */
    public static JSONObject post(String endpoint, String... keysAndValues) throws Exception {
        server();
        StringBuilder form = new StringBuilder();
        // Takes the arguments in key-value pairs, so an odd count throws. Only values are
        // URL-encoded, and the body ends in a trailing '&'.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8")).append('&');
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(First.API_PATH + endpoint).openConnection();
        // Writing a body makes HttpURLConnection send a POST.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        // An error HTTP status throws in getInputStream. The "\\A" delimiter reads the whole body
        // as one token, and an empty body throws.
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next());
        }
    }

    /** Signs a new user up at the stand-in server, with a referral code or "". */
    public static JSONObject signup(String referralCode) throws Exception {
        return post("signup", "username", "Tester", "mobile_no", newMobile(), "password", "secret1",
                "referral_code", referralCode, "imei_no", "", "version_code", "1");
    }

    /** Keeps the signed-up user as logged in and opens the app from its launch intent: the main screen. */
    public static MainActivity mainAs(JSONObject user) throws Exception {
        server();
        // The user detail is stored before the login flag, so the launcher finds a logged-in user
        // when it starts.
        Constant.setUserDetail(user, RuntimeEnvironment.getApplication());
        Constant.setLoginDetail(RuntimeEnvironment.getApplication(), true);
        final Activity first = open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zenmeto"));
        final Intent[] started = new Intent[1];
        // The result is ignored. If nothing starts within 15 s, open below fails on the null
        // intent.
        until(() -> (started[0] = shadowOf(first).getNextStartedActivity()) != null);
        return open(started[0]);
    }

    /** Taps the drawer entry with the given menu key, as a user does. */
    public static void tapDrawer(MainActivity main, String key) {
        int position = 0;
        // The drawer position is the key's index in Constant.menuItems.menu. An unknown key runs
        // past the end and throws.
        while (!Constant.menuItems.menu.get(position).menu.equals(key)) {
            position++;
        }
        ListView list = (ListView) main.findViewById(R.id.drawerList);
        // Clicks a freshly made row view, so this works whether or not the drawer is open or has
        // been laid out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
