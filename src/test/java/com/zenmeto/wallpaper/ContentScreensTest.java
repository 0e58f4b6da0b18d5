package com.zenmeto.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenmeto.APIC;
import com.zenmeto.AppRun;
import com.zenmeto.Constant;
import com.zenmeto.R;
import com.zenmeto.faq.FAQFragment;
import com.zenmeto.menu.MainActivity;
import com.zenmeto.notification.NotificationFragment;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Home (wallpapers), FAQ and notifications, from the drawer against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    /**
     * Waits until the fragment in container_body is of the wanted type, then returns its view, so
     * callers never read the screen that was showing before a drawer tap.
     */
    private static View screen(MainActivity main, Class<?> type) throws Exception {
        AppRun.until(() -> type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.container_body)));
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body).getView();
    }

    /** The texts of every row that the list's adapter makes, once the list has one. */
    private static String rows(View screen, int listId) throws Exception {
        // Polls until an adapter is set, then renders each row with a null convertView and appends
        // its texts in order; an empty adapter gives "".
        AbsListView list = screen.findViewById(listId);
        AppRun.until(() -> list.getAdapter() != null);
        StringBuilder out = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.append(AppRun.texts(list.getAdapter().getView(i, null, list)));
        }
        return out.toString();
    }

    /** Waits for an error dialog (dialog_main) newer than the given one and returns "title|message". */
    private static String errorDialog(Dialog before) throws Exception {
        // A dialog only counts if it is not the one passed in and has the txtOkay button, so an
        // older or unrelated dialog cannot satisfy the wait; passing null accepts the first such
        // dialog.
        AppRun.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtOkay) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        return d == before ? "" : ((TextView) d.findViewById(R.id.txtTitle)).getText() + "|"
                + ((TextView) d.findViewById(R.id.txtMessage)).getText();
    }

    private static boolean noItemShown(View screen) {
        return screen.findViewById(R.id.txtNoItemFound).getVisibility() == View.VISIBLE;
    }

    @Test
    public void homeFaqAndNotificationShowTheStandInsLists() throws Exception {
        // wallpaperItem is static, so it is reset here to keep content from an earlier test out of
        // the count below.
        WallpaperFragment.wallpaperItem = new WallpaperItem();
        MainActivity main = AppRun.mainAs(AppRun.signup(""));
        View home = screen(main, WallpaperFragment.class);
        AbsListView grid = home.findViewById(R.id.gridView);
        AppRun.until(() -> grid.getAdapter() != null);
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals(4, WallpaperFragment.wallpaperItem.content.size());
        assertTrue(WallpaperFragment.wallpaperItem.content.get(0).photo.endsWith("/img/wall1.png"));
        assertTrue(!noItemShown(home));

        AppRun.tapDrawer(main, "faq");
        View faq = screen(main, FAQFragment.class);
        String faqRows = rows(faq, R.id.listView);
        assertTrue(faqRows, faqRows.contains("How do I earn coins?\nComplete tasks"));
        assertTrue(!noItemShown(faq));

        AppRun.tapDrawer(main, "notification");
        String notes = rows(screen(main, NotificationFragment.class), R.id.listView);
        // A single row of three lines: the welcome notice that signup adds, and no other.
        assertTrue(notes, notes.startsWith("Welcome\nYou received ") && notes.split("\n").length == 3);
    }

    @Test
    public void serverDownShowsTheExceptionDialogOnEachScreen() throws Exception {
        String wallpaper = APIC.API_WALLPAPER, faq = APIC.API_FAQ, notification = APIC.API_NOTIFICATION;
        // Port 1 on localhost is expected to refuse connections, so all three screens take their
        // request-failure path.
        APIC.API_WALLPAPER = APIC.API_FAQ = APIC.API_NOTIFICATION = "http://localhost:1/x";
        try {
            MainActivity main = AppRun.mainAs(AppRun.signup(""));
            String expected = Constant.exceptionErrorTitle + "|" + Constant.exceptionErrorMessage;
            screen(main, WallpaperFragment.class);
            // Any dialog counts here; after that, each earlier dialog is kept in before so the
            // next wait sees only the new screen's dialog.
            assertEquals(expected, errorDialog(null));
            Dialog before = ShadowDialog.getLatestDialog();
            AppRun.tapDrawer(main, "faq");
            screen(main, FAQFragment.class);
            assertEquals(expected, errorDialog(before));
            before = ShadowDialog.getLatestDialog();
            AppRun.tapDrawer(main, "notification");
            screen(main, NotificationFragment.class);
            assertEquals(expected, errorDialog(before));
        } finally {
            APIC.API_WALLPAPER = wallpaper;
            APIC.API_FAQ = faq;
            APIC.API_NOTIFICATION = notification;
        }
    }

    @Test
    public void emptyOrFailedAnswerShowsTheNoItemText() throws Exception {
        // Port 0 lets the system pick a free port; the handler answers every path with "success"
        // and an empty content list.
        HttpServer empty = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        empty.createContext("/", exchange -> {
            byte[] body = "{\"status\":\"success\",\"message\":\"\",\"content\":[]}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        empty.start();
        String wallpaper = APIC.API_WALLPAPER, notification = APIC.API_NOTIFICATION;
        APIC.API_WALLPAPER = APIC.API_NOTIFICATION = "http://localhost:" + empty.getAddress().getPort() + "/x";
        try {
            MainActivity main = AppRun.mainAs(AppRun.signup(""));
            View home = screen(main, WallpaperFragment.class);
            assertTrue(AppRun.until(() -> noItemShown(home)));
            assertEquals("No Wallpaper Found", ((TextView) home.findViewById(R.id.txtNoItemFound)).getText().toString());

            AppRun.tapDrawer(main, "notification");
            View notes = screen(main, NotificationFragment.class);
            assertTrue(AppRun.until(() -> noItemShown(notes)));

            // A user the server does not know: a "fail" answer, shown with its message.
            Constant.userId = "unknown";
            Dialog before = ShadowDialog.getLatestDialog();
            AppRun.tapDrawer(main, "faq");
            View faq = screen(main, FAQFragment.class);
            assertEquals("Response From Server|User not found. Please login again.", errorDialog(before));
            // Even after a fail answer, the FAQ screen shows its no-item text.
            assertTrue(noItemShown(faq));
            assertEquals("No FAQ Found", ((TextView) faq.findViewById(R.id.txtNoItemFound)).getText().toString());
        } finally {
            APIC.API_WALLPAPER = wallpaper;
            APIC.API_NOTIFICATION = notification;
            // Stops the server without waiting for open exchanges to finish.
            empty.stop(0);
        }
    }
}
