package com.zenmeto.support;

import java.util.ArrayList;

/**
 * Gson target for the support title list (API_GET_SUPPORT_TITLE). SupportFragment creates an
 * empty one before the list arrives, so the picker shows "No Data Found" until then.
 */
public class SupportTitleItem {

    public String status = "";
    public String message = "";
    public ArrayList<Content> content = new ArrayList<>();

    /**
     * One support title. Only its name is read from each entry.
     */
    public class Content {
        public String name;
    }
}
