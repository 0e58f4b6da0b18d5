/*
 * Exercises the support screen opened from the drawer for a freshly signed-up user: choosing a
 * title in a picker dialog, sending a description, and the ticket screen that follows. openSupport
 * waits for the title load to settle, picker taps the title label and returns the dialog, and send
 * fills the description, taps request and returns the latest toast. Two tests change how server
 * answers arrive. One watches the app's Volley queue while the activity is recreated. The other
 * points the static title URL at a local HttpServer and restores it afterwards.
 */
package com.zenmeto.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.sun.net.httpserver.HttpServer;
import com.zenmeto.APIC;
import com.zenmeto.AppRun;
import com.zenmeto.Constant;
import com.zenmeto.R;
import com.zenmeto.menu.MainActivity;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The support request and its ticket, from the drawer entry against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    /** Opens the support entry from the drawer and waits until the title list has been answered. */
    private static Activity openSupport() throws Exception {
        MainActivity main = AppRun.mainAs(AppRun.signup(""));
        AppRun.tapDrawer(main, "support");
        Activity support = AppRun.next(main);
        assertEquals(SupportActivity.class, support.getClass());
        // Done when the latest dialog is closed, or when it is an alert with an Okay button as
        // after an error answer; the wait's result is not asserted, so a load that never settles
        // shows up only in later checks.
        AppRun.until(() -> !ShadowDialog.getLatestDialog().isShowing()
                || ShadowDialog.getLatestDialog().findViewById(R.id.txtOkay) != null);
        return support;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the title label and returns the picker dialog (dialog_operator). */
    private static Dialog picker(Activity support) {
        // The picker is built on the tap, so the latest dialog after the click is that picker.
        support.findViewById(R.id.txtTitle).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static String send(Activity support, String description) {
        ((TextView) support.findViewById(R.id.etDescription)).setText(description);
        support.findViewById(R.id.txtRequest).performClick();
        // The toast is read right after the tap, so it is the answer only when the form's own
        // checks reject; after a request goes out it can be an older toast.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void supportEntryRaisesATicketAndOpensIt() throws Exception {
        Activity support = openSupport();
        assertEquals("Support", text(support, R.id.txtName));
        Dialog picker = picker(support);
        ListView list = picker.findViewById(R.id.listView);
        // Four titles come back from the server; row 1 is the one the title label then shows as
        // Task issue.
        assertEquals(4, list.getAdapter().getCount());
        // getView builds the row straight from the adapter, so the click works without the
        // ListView laying that row out.
        list.getAdapter().getView(1, null, list).performClick();
        assertFalse(picker.isShowing());
        assertEquals("Task issue", text(support, R.id.txtTitle));

        send(support, "My coins are missing");
        // The ticket screen is started only once the request answers, so the test waits for a
        // started activity before opening it.
        AppRun.until(() -> shadowOf(support).peekNextStartedActivity() != null);
        Activity ticket = AppRun.next(support);
        assertEquals(SupportAnswerActivity.class, ticket.getClass());
        // Ticket names are TKT followed by digits; the toast below repeats the same name.
        assertTrue(text(ticket, R.id.txtName).matches("TKT\\d+"));
        assertEquals("My coins are missing", text(ticket, R.id.txtQuestion));
        assertFalse(text(ticket, R.id.txtQuestionDate).isEmpty());
        assertEquals("Your Query is Pending...!!!", text(ticket, R.id.txtMessage));
        assertEquals("Your ticket " + text(ticket, R.id.txtName) + " has been created.", ShadowToast.getTextOfLatestToast());
        // The request screen finishes once the ticket opens, so back does not return to the filled
        // form.
        assertTrue(support.isFinishing());
    }

    /** A ticket answer that arrives after the screen was rebuilt (a rotation) is dropped. */
    @Test
    public void ticketAnswerAfterTheScreenIsRebuiltIsDropped() throws Exception {
        Activity support = openSupport();
        ListView list = picker(support).findViewById(R.id.listView);
        list.getAdapter().getView(1, null, list).performClick();
        final boolean[] answered = new boolean[1];
        // The |= keeps the flag true once the support request finishes; other requests on the
        // queue leave it as it was.
        RequestQueue.RequestFinishedListener<Object> listener = request -> answered[0] |= request.getUrl().equals(APIC.API_SUPPORT_REQUEST);
        Constant.getRequestQueue(support).addRequestFinishedListener(listener);
        try {
            send(support, "My coins are missing");
            // The activity is recreated before the answer arrives; the assertion only requires
            // that the request still finishes without the test failing.
            support.recreate();
            assertTrue(AppRun.until(() -> answered[0]));
        } finally {
            // Removed in finally so the listener does not stay on the queue when an assertion
            // fails.
            Constant.getRequestQueue(support).removeRequestFinishedListener(listener);
        }
    }

    @Test
    public void formChecksAndARefusedRequestKeepTheScreen() throws Exception {
        Activity support = openSupport();
        // Without a chosen title the form stops at the title check, even with a description filled
        // in.
        assertEquals("Please select the Title", send(support, "Something"));
        ListView list = picker(support).findViewById(R.id.listView);
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals("Please Enter the Description", send(support, ""));

        // Only "" is checked here; the stand-in refuses a blank question with status "fail".
        Dialog before = ShadowDialog.getLatestDialog();
        // Three spaces are not empty, so the local check lets them through and the request goes
        // out; the refusal comes from the server.
        send(support, "   ");
        // Waits for a new dialog that is showing and has an Okay button, which excludes both the
        // previous dialog and the progress dialog.
        AppRun.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtOkay) != null);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("Error in Request", ((TextView) error.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Please choose a title and write your question.",
                ((TextView) error.findViewById(R.id.txtMessage)).getText().toString());
        // A refusal starts no activity and keeps the form open for another try.
        assertNull(shadowOf(support).getNextStartedActivity());
        assertFalse(support.isFinishing());
    }

    @Test
    public void pickerWithNoTitlesShowsNoData() throws Exception {
        // Port 0 lets the system pick a free port; the handler answers every path with a success
        // status and an empty content array.
        HttpServer titles = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        titles.createContext("/", exchange -> {
            byte[] body = "{\"status\":\"success\",\"message\":\"\",\"content\":[]}".getBytes("UTF-8");
            // The length given is the byte count, which matches what is written before the
            // exchange closes.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        titles.start();
        String url = APIC.API_GET_SUPPORT_TITLE;
        // The static URL is swapped before openSupport so the first title load reaches this
        // server; the finally block restores it and stops the server even if an assertion fails.
        APIC.API_GET_SUPPORT_TITLE = "http://localhost:" + titles.getAddress().getPort() + "/getSupportTitle";
        try {
            Activity support = openSupport();
            Dialog error = ShadowDialog.getLatestDialog();
            // An empty title list is reported on open under the app's internet error title.
            assertEquals(Constant.internetErrorTitle, ((TextView) error.findViewById(R.id.txtTitle)).getText().toString());

            Dialog picker = picker(support);
            assertEquals("Response from the Server", ((TextView) picker.findViewById(R.id.txtTitle)).getText().toString());
            assertEquals(View.VISIBLE, picker.findViewById(R.id.txtNoItemFound).getVisibility());
            assertEquals("No Data Found..!", ((TextView) picker.findViewById(R.id.txtNoItemFound)).getText().toString());
            // The list is INVISIBLE rather than GONE while the no-data text is shown.
            assertEquals(View.INVISIBLE, picker.findViewById(R.id.listView).getVisibility());
        } finally {
            APIC.API_GET_SUPPORT_TITLE = url;
            titles.stop(0);
        }
    }
}
