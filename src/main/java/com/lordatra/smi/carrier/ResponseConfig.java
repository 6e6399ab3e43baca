/*
 * Holds three strings read from a JSON object whose keys are produced at run time by decode from a
 * character table, not written as literals. The constructor reads each key only when it is present
 * and non-null, so a missing key leaves its field at the empty default; a fourth key is read and
 * its value dropped. Getters return the stored strings, and like decode they update the shared
 * static counters counterA and counterB on every call.
 */
package com.lordatra.smi.carrier;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseConfig {
    // Encoded key table and decode counters
    private static long seed = -5792988627864012029L;
    private static int counterA = 1;
    private static int counterB = 0;
    /**
     * Sliced by offset and length in decode: the constructor uses ranges 0 to 3, 3 to 6, 6 to 14
     * and 14 to 24, which together cover exactly the 24 entries.
     */
    private static char[] scrambledChars = {'m', '\ubb60', '\u7665', 'm', '\ubb6d', '\u7665', 'o', '\ubb73', '\u7663', '\u317b',
            '\uec6d', '\ua77b', '\u627d', '\u1d67', '\u1640', '\uad42', '\u6052', '\u2741', '\ufa47', '\ub152',
            '\u745b', '\u0b54', '\uce52', '\u854b'};

    // State
    private String primaryValue = "";
    private String secondaryValue = "";
    private String tertiaryValue = "";

    public ResponseConfig() {
    }

    /**
     * A null config leaves all three fields empty. Each key is decoded again for every has, isNull
     * and getString call, and intern makes the repeated results share one String instance.
     */
    public ResponseConfig(JSONObject config) throws JSONException {
        if (config != null) {
            if (config.has(decode(0, (char) 0, 3).intern()) && !config.isNull(decode(0, (char) 0, 3).intern())) {
                primaryValue = config.getString(decode(0, (char) 0, 3).intern());
            }

            if (config.has(decode(3, (char) 0, 3).intern()) && !config.isNull(decode(3, (char) 0, 3).intern())) {
                secondaryValue = config.getString(decode(3, (char) 0, 3).intern());
            }
            if (config.has(decode(6, (char) 0, 8).intern()) && !config.isNull(decode(6, (char) 0, 8).intern())) {
                tertiaryValue = config.getString(decode(6, (char) 0, 8).intern());
            }
            if (config.has(decode(14, (char) 5668, 10).intern()) && !config.isNull(decode(14, (char) 5668, 10).intern())) {
                // read but not stored
                config.getString(decode(14, (char) 5668, 10).intern());
            }
        }
    }

    /**
     * Output char idx is scrambledChars[offset + idx] XOR (idx * seed) XOR mask, so for idx 0 it
     * is the table char XOR mask alone. offset + length must not exceed 24, or the array read
     * fails. The counter updates do not feed into the result.
     */
    private static String decode(int offset, char mask, int length) {
        int currCounter = counterB;
        int nextCounter = currCounter + 41;
        // Counters stay in 0 to 127 through % 128; the parities i and j are computed and not read.
        counterA = nextCounter % 128;
        int i = nextCounter % 2;
        char[] output = new char[length];
        int idx = 0;
        while (idx < length) {
            output[idx] = (char) (scrambledChars[offset + idx] ^ idx * seed ^ mask);
            currCounter = counterA;
            nextCounter = currCounter + 13;
            counterB = nextCounter % 128;
            int j = nextCounter % 2;
            idx += 1;
        }
        return new String(output);
    }

    public final String getTertiaryValue() {
        int currCounter = counterA;
        int nextCounter = currCounter + 33;
        counterB = nextCounter % 128;
        int i = nextCounter % 2;
        String result = tertiaryValue;
        int nextCounter2 = currCounter + 29;
        counterB = nextCounter2 % 128;
        int j = nextCounter2 % 2;
        return result;
    }

    public final String getSecondaryValue() {
        int currCounter = counterB;
        int nextCounter = currCounter + 117;
        counterA = nextCounter % 128;
        int i = nextCounter % 2;
        String result = secondaryValue;
        int nextCounter2 = counterA + 109;
        counterB = nextCounter2 % 128;
        int j = nextCounter2 % 2;
        return result;
    }

    /**
     * Returns primaryValue only when counterA + 77 is even, for example counterA 1 gives 78;
     * otherwise throwing null raises a NullPointerException.
     */
    public final String getPrimaryValue() {
        int currCounter = counterA;
        int nextCounter = currCounter + 77;
        counterB = nextCounter % 128;
        int i = nextCounter % 2;
        if ((i != 0 ? false : true)) {
            return primaryValue;
        }
        try {
            throw null;
        } catch (Throwable throwable) {
            throw throwable;
        }
    }
}
