/*
 * Reads and writes single values in one private SharedPreferences file under fixed key names.
 * getInstance builds a new wrapper on each call, and each wrapper opens the file through the
 * application context. Each write goes through commit, so the value is on disk before the call
 * returns.
 */
package com.draviren.reachall.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.draviren.reachall.ReachAllApplication;

/**
 * Class for accessing General Shared Preference resources.
 */
public class PreferenceManager {

    private static final String PREFER_NAME = "reachallpref";

    public static final String KEY_DAILY_COUNT = "daily_student";
    public static final String KEY_MONTHLY_COUNT = "monthly_student";
    public static final String KEY_JOSSO_SESSION_ID = "jos_sesn_id";
    public static final String KEY_JOSSO_ASSERTION_ID = "jos_asrtn_id";
    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_USER_RA = "student_ra";
    public static final String KEY_FIRST_LAUNCH = "firstLaunch";
    public static final String KEY_IS_SHOW_VPN_CONN_INFO = "isVPNinfoShown";
    public static final String KEY_JOSSO_SESSION_EXPIRY_TIME = "jos_sesn_exp_time";
    public static final String KEY_USER_SELECTED_ORG = "userSelectedOrg";
    public static final String KEY_USER_LOGGEDIN = "userLoggedIn";
    public static final String KEY_USER_PASSWORD_CHANGED = "user_password_changed";
    public static final String KEY_PARENT_APP_ID = "parent_app_id";

    private int PRIVATE_MODE = Context.MODE_PRIVATE;

    /**
     * The preferences are fetched during field initialisation, so ReachAllApplication.getContext
     * must already return a context when getInstance is first called. Android returns the same
     * SharedPreferences object for the same file name, so separate wrappers see each other's
     * writes.
     */
    private SharedPreferences pref = ReachAllApplication.getContext()
            .getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
    private SharedPreferences.Editor editor = pref.edit();

    private PreferenceManager() {
    }

    public static PreferenceManager getInstance() {
        return new PreferenceManager();
    }

    public void deleteKey(String key) {
        try {
            // Only deleteKey catches exceptions. The boolean result of commit is ignored, so a
            // failed write is not reported to the caller.
            editor.remove(key).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Boolean getBoolean(String key, boolean defValue) {
        return pref.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return pref.getString(key, defValue);
    }

    /**
     * A missing key yields 0. The expiry check in WebLoginActivity therefore treats an unset
     * expiry time as already past, because the current time is greater than 0.
     */
    public long getLong(String key) {
        return pref.getLong(key, 0);
    }

    public int getInt(String key, int defValue) {
        return pref.getInt(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        editor.putBoolean(key, value).commit();
    }

    /**
     * The boxed Long is unboxed when putLong is called, so passing null throws a
     * NullPointerException.
     */
    public void setLong(String key, Long value) {
        editor.putLong(key, value).commit();
    }

    public void setInt(String key, int value) {
        editor.putInt(key, value).commit();
    }

    public void setString(String key, String value) {
        editor.putString(key, value).commit();
    }
}
