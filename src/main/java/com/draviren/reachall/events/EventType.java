/*
 * Holds the event-name strings, grouped by app lifecycle, navigation and web views, and account
 * and sharing actions. The value strings, not the field names, are what is recorded.
 */
package com.draviren.reachall.events;

public class EventType {
    public static String APP_START = "app_start";
    public static String APP_EXIT = "app_exit";
    public static String UNIVERSITY_SELECTED = "univ_selected";

    public static String PAGE_VIEW = "page_view";
    public static String CLICK = "click";
    public static String ASSET_CLICKED = "asset_clicked";
    public static String WEB_VIEW_INIT = "web_view_init";
    public static String WEB_VIEW_EXIT = "web_view_exit";

    public static String LOGIN = "login_init";
    public static String SD_STATUS = "sd_status";
    public static String CHAT_INIT = "chat_init";
    public static String APP_SHARE = "app_share";
}
