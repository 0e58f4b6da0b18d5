package com.zenmeto.notification;

import java.util.ArrayList;

/**
 * Gson target for the notification response (API_NOTIFICATION): status, message and the
 * notifications, each with its title, message and date.
 */
class NotificationItem {

    /**
     * Gson keeps these initial values for any key the reply leaves out.
     */
    public String status = "";
    public String message = "";
    public ArrayList<Content> content = new ArrayList<>();

    public class Content {
        public String title, message, created;
    }
}
