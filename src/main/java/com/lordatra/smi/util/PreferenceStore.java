package com.lordatra.smi.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordatra.smi.SmiManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PreferenceStore {

    private static SharedPreferences prefs = null;
    private static long decodeSeed;
    private static char[] encodedChars;

    static {
        initKeys();
    }

    public static synchronized SharedPreferences getPrefs() {
        Context appContext = SmiManager.getInstance().getAppContext();
        if (appContext == null) {
            return null;
        }
        if (prefs == null) {
            prefs = appContext.getSharedPreferences(decodeString(0, (char) 0, 28).intern(), 0);
        }
        return prefs;
    }

    public static synchronized void putString(String key, String value) {
        SharedPreferences preferences = getPrefs();
        if (preferences == null) {
            // Messages are decoded but not used.
            decodeString(28, '\uce5c', 19).intern();
            decodeString(47, '\u0000', 57).intern();
            return;
        }
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, value);
        edit.commit();
    }

    public static synchronized void putInt(String key, int value) {
        SharedPreferences preferences = getPrefs();
        if (preferences == null) {
            decodeString(28, '\uce5c', 19).intern();
            decodeString(47, '\u0000', 57).intern();
            return;
        }
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public static synchronized void putLong(String key, long value) {
        SharedPreferences preferences = getPrefs();
        if (preferences == null) {
            decodeString(28, '\uce5c', 19).intern();
            decodeString(47, '\u0000', 57).intern();
            return;
        }
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    public static synchronized void putStrings(Map<String, String> map) {
        if (!map.isEmpty()) {
            SharedPreferences preferences = getPrefs();
            if (preferences == null) {
                decodeString(28, '\uce5c', 19).intern();
                decodeString(47, '\u0000', 57).intern();
                return;
            }
            SharedPreferences.Editor edit = preferences.edit();
            Iterator<String> it = map.keySet().iterator();
            while (it.hasNext()) {
                String next = it.next();
                edit.putString(next, map.get(next));
            }
            edit.commit();
        }
    }

    public static synchronized void putBooleans(Map<String, Boolean> map) {
        if (!map.isEmpty()) {
            SharedPreferences preferences = getPrefs();
            if (preferences == null) {
                decodeString(28, '\uce5c', 19).intern();
                decodeString(47, '\u0000', 57).intern();
                return;
            }
            SharedPreferences.Editor edit = preferences.edit();
            Iterator<String> it = map.keySet().iterator();
            while (it.hasNext()) {
                String next = it.next();
                edit.putBoolean(next, map.get(next).booleanValue());
            }
            edit.commit();
        }
    }

    public static synchronized void putLongs(Map<String, Long> map) {
        if (!map.isEmpty()) {
            SharedPreferences preferences = getPrefs();
            if (preferences == null) {
                decodeString(28, '\uce5c', 19).intern();
                decodeString(47, '\u0000', 57).intern();
                return;
            }
            SharedPreferences.Editor edit = preferences.edit();
            Iterator<String> it = map.keySet().iterator();
            while (it.hasNext()) {
                String next = it.next();
                edit.putLong(next, map.get(next).longValue());
            }
            edit.commit();
        }
    }

    public static synchronized void putInts(Map<String, Integer> map) {
        if (!map.isEmpty()) {
            SharedPreferences preferences = getPrefs();
            if (preferences == null) {
                decodeString(28, '\uce5c', 19).intern();
                decodeString(47, '\u0000', 57).intern();
                return;
            }
            SharedPreferences.Editor edit = preferences.edit();
            Iterator<String> it = map.keySet().iterator();
            while (it.hasNext()) {
                String next = it.next();
                edit.putInt(next, map.get(next).intValue());
            }
            edit.commit();
        }
    }

    /** Writes a map of mixed values, each with the put of its type (Integer, Long, Boolean, else its string). */
    public static synchronized void putAll(Map<String, ?> map) {
        SharedPreferences preferences = getPrefs();
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor edit = preferences.edit();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Integer) {
                edit.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                edit.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Boolean) {
                edit.putBoolean(entry.getKey(), (Boolean) value);
            } else {
                edit.putString(entry.getKey(), String.valueOf(value));
            }
        }
        edit.commit();
    }

    public static synchronized void remove(String key) {
        SharedPreferences preferences = getPrefs();
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            if (preferences.contains(key)) {
                edit.remove(key);
                edit.commit();
            }
        }
    }

    public static synchronized void removeAll(List<String> list) {
        if (!list.isEmpty()) {
            SharedPreferences preferences = getPrefs();
            if (preferences != null) {
                SharedPreferences.Editor edit = preferences.edit();
                Iterator<String> it = list.iterator();
                while (it.hasNext()) {
                    String next = it.next();
                    if (preferences.contains(next)) {
                        edit.remove(next);
                        decodeString(28, '\uce5c', 19).intern();
                        decodeString(125, '\u0000', 11).intern();
                        decodeString(136, '\u0000', 12).intern();
                    }
                }
                edit.commit();
            }
        }
    }

    public static boolean contains(String key) {
        SharedPreferences preferences = getPrefs();
        if (preferences == null) {
            return false;
        }
        return preferences.contains(key);
    }

    public static synchronized void putBoolean(String key, boolean value) {
        SharedPreferences preferences = getPrefs();
        if (preferences == null) {
            decodeString(28, '\uce5c', 19).intern();
            decodeString(47, '\u0000', 57).intern();
            return;
        }
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences preferences = getPrefs();
        if (preferences != null) {
            try {
                defaultValue = preferences.getBoolean(key, defaultValue);
            } catch (Exception e) {
                decodeString(28, '\uce5c', 19).intern();
                decodeString(112, '\u0000', 12).intern();
                decodeString(124, '\u46e4', 1).intern();
            }
        }
        return defaultValue;
    }

    public static String getString(String key, String defaultValue) {
        SharedPreferences preferences = getPrefs();
        if (preferences != null) {
            try {
                defaultValue = preferences.getString(key, defaultValue);
            } catch (Exception e) {
                decodeString(28, '\uce5c', 19).intern();
                decodeString(112, '\u0000', 12).intern();
                decodeString(124, '\u46e4', 1).intern();
            }
        }
        return defaultValue;
    }

    public static int getInt(String key, int defaultValue) {
        SharedPreferences preferences = getPrefs();
        if (preferences != null) {
            try {
                defaultValue = preferences.getInt(key, defaultValue);
            } catch (Exception e) {
                decodeString(28, '\uce5c', 19).intern();
                decodeString(112, '\u0000', 12).intern();
                decodeString(124, '\u46e4', 1).intern();
            }
        }
        return defaultValue;
    }

    public static long getLong(String key, long defaultValue) {
        SharedPreferences preferences = getPrefs();
        if (preferences != null) {
            try {
                defaultValue = preferences.getLong(key, defaultValue);
            } catch (Exception e) {
                decodeString(28, '\uce5c', 19).intern();
                decodeString(112, '\u0000', 12).intern();
                decodeString(124, '\u46e4', 1).intern();
            }
        }
        return defaultValue;
    }

    public static Set<String> getStringSet(String key) {
        Set<String> set = null;
        SharedPreferences preferences = getPrefs();
        if (preferences != null) {
            try {
                set = preferences.getStringSet(key, null);
            } catch (Exception e) {
                decodeString(28, '\uce5c', 19).intern();
                decodeString(112, '\u0000', 12).intern();
                decodeString(124, '\u46e4', 1).intern();
            }
        }
        return set;
    }

    public static void putStringSet(String key, Set set) {
        SharedPreferences preferences = getPrefs();
        if (preferences == null) {
            decodeString(28, '\uce5c', 19).intern();
            decodeString(47, '\u0000', 57).intern();
            return;
        }
        SharedPreferences.Editor edit = preferences.edit();
        edit.putStringSet(key, set);
        edit.commit();
        decodeString(28, '\uce5c', 19).intern();
        decodeString(104, '\u0000', 8).intern();
    }

    /** Joins a non-empty prefix and the key with a separator; otherwise returns the key unchanged. */
    public static synchronized String prefixKey(String key, String prefix) {
        if (prefix != null && !prefix.isEmpty()) {
            key = new StringBuilder().append(prefix).append(decodeString(148, '\u0000', 1).intern()).append(key).toString();
        }
        decodeString(28, '\uce5c', 19).intern();
        decodeString(149, '\uc5c2', 6).intern();
        return key;
    }

    private static String decodeString(int offset, char mask, int length) {
        if (offset + length > encodedChars.length) return ""; // blank table: decode nothing
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            chars[index] = (char) (mask ^ (encodedChars[offset + index] ^ (((long) index) * decodeSeed)));
            index++;
        }
        return new String(chars);
    }

    public static void initKeys() {
        decodeSeed = -4055644377478282300L;
        encodedChars = new char[]{};
    }
}
