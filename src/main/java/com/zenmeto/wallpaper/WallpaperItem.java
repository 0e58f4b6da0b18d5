package com.zenmeto.wallpaper;

import java.util.ArrayList;

/**
 * Gson target for the wallpaper response (API_WALLPAPER): status, message and the list of photo
 * URLs. ViewTaskActivity pages through the same list once the home screen has loaded it.
 */
public class WallpaperItem {

    /**
     * When a field is absent from the JSON, Gson keeps these defaults. A field given as explicit
     * null overrides them.
     */
    public String status = "";
    public String message = "";
    public ArrayList<Content> content = new ArrayList<>();

    public class Content {
        public String photo;
    }
}
