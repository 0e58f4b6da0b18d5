package com.zenmeto.task;

import java.util.ArrayList;

public class TaskItem {
    public String status, message;
    public ArrayList<Content> content;

    /**
     * Every field starts as an empty string, so a value that was never set reads as "" rather than
     * null.
     */
    public class Content {
        public String name = "",
                impressions = "",
                installs = "",
                videos = "",
                isComplete = "",
                photo = "";
    }
}
