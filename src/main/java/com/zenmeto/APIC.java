/*
 * Endpoint URLs for the app's server calls, each made by appending a path segment to
 * First.API_PATH; callers such as BR pass these strings straight to Volley requests.
 */
package com.zenmeto;

public class APIC {

    /**
     * Each string is built once, when APIC is first initialized, so First.API_PATH must already
     * hold its final value by then; a later change to it does not reach any of these fields.
     */
    public static String API_UPDATE_PROFILE = First.API_PATH + "update_profile";
    public static String API_EXCHANGE = First.API_PATH + "exchanges";
    public static String API_DOMESTIC_EXCHANGE = First.API_PATH + "domestic_exchanges";
    /**
     * BR posts its install report for a clicked banner or interstitial to this "click" endpoint.
     */
    public static String API_ADs_APP = First.API_PATH + "click";
    public static String API_IMPRESSION = First.API_PATH + "impression";
    public static String API_VIDEO_TASK = First.API_PATH + "video_task";
    public static String API_WALLET = First.API_PATH + "wallet";
    public static String API_FAQ = First.API_PATH + "faq";
    public static String API_NETWORK = First.API_PATH + "network";
    public static String API_NOTIFICATION = First.API_PATH + "notification";
    public static String API_INIT = First.API_PATH + "initial";
    public static String API_CLICK_CONFIG = First.API_PATH + "getClickConfigs";
    public static String API_WALLPAPER = First.API_PATH + "wallpaper";
    public static String API_SHARE_MESSAGE = First.API_PATH + "shareApp";
    public static String API_TRANSFER_REQUEST = First.API_PATH + "transfer_request";
    public static String API_DOMESTIC_TRANSFER_REQUEST = First.API_PATH + "domestic_transfer_request";
    public static String API_TRANSFER_HISTORY = First.API_PATH + "transfer_history";
    public static String API_DOMESTIC_TRANSFER_HISTORY = First.API_PATH + "domestic_transfer_history";
    public static String API_GET_SUPPORT_TITLE = First.API_PATH + "getSupportTitle";
    public static String API_SUPPORT_REQUEST = First.API_PATH + "support_request";
    public static String API_SUPPORT_HISTORY = First.API_PATH + "support_history";
    public static String API_TASK = First.API_PATH + "task";
    public static String API_CHARGES = First.API_PATH + "getCharges";
    public static String API_LOGIN = First.API_PATH + "login";
    public static String API_SIGN_UP = First.API_PATH + "signup";
    public static String API_TASK_DATA = First.API_PATH + "getTaskData";
}
