/*
 * Holds a network reply as Gson fills it: a status, a message and rows of per-user string fields,
 * counts included.
 */
package com.zenmeto.network;

import java.util.ArrayList;

class NetworkItem {

    /**
     * Gson builds this class through its no-arg constructor, so fields missing from the JSON keep
     * these empty defaults.
     */
    public String status = "";
    public String message = "";
    public ArrayList<Content> content = new ArrayList<>();

    public NetworkItem() {

    }

    public class Content {
        public String id = "";
        public String username = "";
        public String mobile_no = "";
        public String total_user_count = "";
        public String user_count = "";
        public String all_total_user = "";
        public String block_status = "";

        public Content() {

        }
    }
}
