/*
 * Reads the last cached position from Android's LocationManager for two providers whose names come
 * from decodeString, and returns it as the SmiLocation instance. getLastLocation first asks
 * whether each provider is enabled. It then fetches last-known fixes only from the enabled ones,
 * keeps the fix with the smaller accuracy radius, and copies its latitude and longitude into
 * SmiLocation. Exceptions from the system calls are caught, and the method reports "no position"
 * by returning null instead of throwing. The static initializer runs initConstants first, so key
 * and encodedChars are set before any decodeString call.
 */
package com.lordatra.smi.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public final class LastLocationProvider {
    static {
        initConstants();
        decodeString(238, '\0', 6).intern();
    }

    /**
     * returns the last known position from cached os results
     *
     * @param context used for the os location query
     * @return null if no location is available or in case of error
     */
    @SuppressLint("MissingPermission")
    public static SmiLocation getLastLocation(Context context) {
        // A null context yields null before any system service is requested.
        if ((context!=null ? '.' : 'F') != '.') {
            return null;
        }
        LocationManager locationManager;
        try {
            locationManager = (LocationManager) context.getSystemService(decodeString(0, '\0', 8).intern());
        } catch (Exception ex) {
            decodeString(8, '\0', 41).intern();
            return null;
        }
        // Both flags start false, so a provider whose check throws is treated as disabled and its
        // fix is never requested.
        boolean primaryProviderEnabled = false;
        boolean secondaryProviderEnabled = false;
        try {
            primaryProviderEnabled = locationManager.isProviderEnabled(decodeString(49, '\0', 3).intern());
        } catch (Exception ignore) {
            decodeString(52, '\0', 30).intern();
        }
        try {
            secondaryProviderEnabled = locationManager.isProviderEnabled(decodeString(82, '\u153f', 7).intern());
        } catch (Exception ignore) {
            decodeString(89, '\u5ca9', 36).intern();
            // This early return happens only when the secondary check throws and the primary is
            // disabled; if both checks succeed with false, execution continues and still ends with
            // null, since neither fix is fetched.
            if (!primaryProviderEnabled && !secondaryProviderEnabled) {
                return null;
            }
        }

        Location primaryLocation = null;
        if ((primaryProviderEnabled ? '\u008D' : 'p') == '\u008D') try {
            primaryLocation = locationManager.getLastKnownLocation(decodeString(49, '\0', 3).intern());
        } catch (Exception ignore) {
            decodeString(125, '\0', 29).intern();
        }

        Location secondaryLocation = null;
        if ((secondaryProviderEnabled ? '+' : 'Z') == '+') try {
            secondaryLocation = locationManager.getLastKnownLocation(decodeString(82, '\u153f', 7).intern());
        } catch (Exception ignore) {
            decodeString(154, '\0', 33).intern();
        }

        // Prefer the location with the smaller accuracy radius
        Location location = null;
        // For example, a primary accuracy of 30 m against a secondary of 12 m gives 30 > 12, so
        // the secondary fix wins; on equal accuracy the primary is kept, and a lone non-null fix
        // is used as is.
        if ((primaryLocation==null ? '\\' : 'A') == '\\') {
            if ((secondaryLocation==null ? ']' : '9') == ']') {
                location = null;
            } else {
                location = secondaryLocation;
            }
        } else if (secondaryLocation != null) {
            if ((primaryLocation.getAccuracy() > secondaryLocation.getAccuracy() ? 'U' : '\u0084') != '\u0084') {
                location = secondaryLocation;
            } else {
                location = primaryLocation;
            }
        } else {
            location = primaryLocation;
        }

        if ((location!=null ? 'c' : ' ') == 'c') {
            try {
                // Only latitude and longitude are written here; no other field of the returned
                // instance is touched by this method.
                SmiLocation smiLocation = SmiLocation.getInstance();
                smiLocation.setLatitude(location.getLatitude());
                smiLocation.setLongitude(location.getLongitude());
                return smiLocation;
            } catch (Exception ex) {
                decodeString(187, '\ue607', 17).intern();
            }
        } else {
            decodeString(204, '\0', 34).intern();
        }
        return null;
    }

    /**
     * Sets the XOR key and the encoded character table that decodeString reads; because it is
     * public, calling it again resets both.
     */
    public static void initConstants() {
        key = 435136823875310424L;
        encodedChars = new char[]{};
    }

    // Decodes a string from the encoded character table
    private static String decodeString(int start, char mask, int length) {
        if (start + length > encodedChars.length) return ""; // blank table: decode nothing
        char[] chars = new char[length];
        int index=0;
        while (index < length) {
            chars[index] = (char)(encodedChars[start + index] ^ ((index*key) ^ mask));
            index += 1;
        }
        return new String(chars);
    }

    private static long key;
    private static char[] encodedChars;

}
