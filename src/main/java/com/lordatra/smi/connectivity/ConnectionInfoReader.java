/*
 * Tracks the extra info string of the current mobile data connection and reports when it changes.
 * The constructor seeds the remembered value: legacy sessions read it from PreferenceStore, and
 * other sessions take it from the active network when that network is a connected mobile one.
 * matches pulls a candidate value from an intent's extras and returns true only when it is
 * non-empty and differs, ignoring case, from the remembered value. When it does, matches updates
 * both the field and the preference stored under the key the legacy path reads. Every key comes
 * from decodeString, which also moves the static counters shared by all instances.
 */
package com.lordatra.smi.connectivity;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.config.SdSession;
import com.lordatra.smi.util.PreferenceStore;

public final class ConnectionInfoReader implements IntentChecker {

    /**
     * Remembered extra info, null until seeded; compared case-insensitively in matches.
     */
    private String lastExtraInfo = null;

    /**
     * Both counters are kept in the range 0 to 127 by the modulo steps, and some branches in
     * matches test their parity.
     */
    private static int counter = 1;

    private static int decodeState = 0;

    private static long keyLong = 649240705993028052L;

    private static char[] keyChars = new char[] {};

    /**
     * Builds a string of length chars by XORing each table entry at offset+i with i*keyLong and
     * with key, keeping the low 16 bits; for i = 0 the multiplier term is zero, so the first char
     * is just the entry XOR key.
     */
    private static String decodeString(int offset, char key, int length) {
        // Returns an empty string when the table is too short, which keeps every index
        // offset+index inside keyChars.
        if (keyChars.length < offset + length) return "";
        counter = (decodeState + 93) % 128;
        int index = 0;
        char[] result = new char[length];
        while (index < length) {
            decodeState = (counter + 81) % 128;
            // index*keyLong is a long, so the XOR is done in 64 bits before the cast to char
            // truncates it.
            result[index] = (char) (keyChars[(offset + index)] ^ index * keyLong ^ key);
            index++;
        }
        return new String(result);
    }

    public ConnectionInfoReader() {
        String extraInfo = null;
        decodeString(0, '\0', 11).intern();
        decodeString(11, '\0', 11).intern();
        decodeString(22, '\0', 9).intern();
        try {
            // Legacy sessions restore the value that matches saved and return before any system
            // lookup.
            if (SdSession.isLegacy()) {
                lastExtraInfo = PreferenceStore.getString(decodeString(0, '\0', 11).intern(), null);
                return;
            }
            // The service name comes from decodeString; the result is cast to ConnectivityManager.
            ConnectivityManager manager = (ConnectivityManager) SmiManager.getInstance().getAppContext()
                    .getSystemService(decodeString(115, '\0', 12).intern());
            if (manager == null) {
                decodeString(31, '\0', 23).intern();
                decodeString(127, '\0', 28).intern();
            } else {
                NetworkInfo activeNetInfo = manager.getActiveNetworkInfo();
                // Only a connected TYPE_MOBILE network supplies a value; any other network or none
                // leaves extraInfo null.
                if (activeNetInfo != null && activeNetInfo.isConnected()
                        && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    extraInfo = activeNetInfo.getExtraInfo();
                }
            }
            // Reached from both branches, so a null manager also leaves the field null.
            lastExtraInfo = extraInfo;
        } catch (Exception e) {
            decodeString(31, '\0', 23).intern();
            e.getMessage();
        }
    }

    /**
     * Returns false for missing extras, a network that is not connected, empty strings and
     * case-only differences, and true only for a new value.
     */
    @Override
    public final boolean matches(Intent intent) {
        String extraInfo = null;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            decodeState = (counter + 77) % 128;
            // The NetworkInfo parcelable key takes priority; the plain string key is read only
            // when the first key is absent.
            if (extras.containsKey(decodeString(11, '\0', 11).intern())) {
                NetworkInfo networkInfo = (NetworkInfo) extras.getParcelable(decodeString(11, '\0', 11).intern());
                decodeString(31, '\0', 23).intern();
                decodeString(97, '\0', 8).intern();
                // States other than CONNECTED leave extraInfo null, so the method returns false.
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    int step = decodeState + 117;
                    counter = step % 128;
                    if (step % 2 == 0) {
                        networkInfo.getExtraInfo();
                        throw null;
                    }
                    extraInfo = networkInfo.getExtraInfo();
                }
            } else if (extras.containsKey(decodeString(22, '\0', 9).intern())) {
                extraInfo = extras.getString(decodeString(22, '\0', 9).intern(), null);
            }
        }
        decodeString(31, '\0', 23).intern();
        decodeString(105, '\0', 10).intern();
        boolean boolRet = false;
        if (extraInfo != null) {
            int step = counter + 21;
            decodeState = step % 128;
            if (step % 2 != 0) {
                extraInfo.isEmpty();
                throw null;
            }
            // An empty string is treated the same as a missing value.
            if (!extraInfo.isEmpty()) {
                // Example: with "internet" remembered, "INTERNET" compares equal and false is
                // returned; "wap" replaces it and true is returned.
                String extraString = lastExtraInfo;
                // store the extra info only when it changed
                if (extraString == null || !extraString.equalsIgnoreCase(extraInfo)) {
                    lastExtraInfo = extraInfo;
                    // Uses the same preference key as the legacy constructor path, so a later
                    // legacy instance starts from this value.
                    PreferenceStore.putString(decodeString(0, '\0', 11).intern(), extraInfo);

                    boolRet = true;
                }
            }
        }

        decodeString(31, '\0', 23).intern();
        decodeString(54, '\u0570', 31).intern();
        decodeString(85, '\0', 12).intern();
        return boolRet;
    }
}
