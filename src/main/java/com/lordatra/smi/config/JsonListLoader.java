/*
 * Replaces the contents of SdSession's primary list with the strings of a JSON array, on whatever
 * thread runs this Runnable. run clears the list only when it already has entries, then appends
 * each array element in order through getString. An element that getString rejects with
 * JSONException is skipped and the loop goes on. The static tables and counters feed decodeChars,
 * which builds a string one char at a time, and run steps the same counters.
 */
package com.lordatra.smi.config;

import org.json.JSONArray;
import org.json.JSONException;

public final class JsonListLoader implements Runnable {

    private static int charBase = -1836065746;
    private static int shiftKey = 121;
    static private short[] shortData;
    private static int cursorSeed = 1;
    private static int cursor;
    static private byte[] byteData = { };
    private static int indexBase = 1765856833;

    /**
     * Decodes an obfuscated string from the byte (or short) table.
     */
    private static String decodeChars(int size, int base, int ref, byte shift, short key) {
        if (byteData != null && byteData.length == 0) return ""; // blank table: decode nothing
        StringBuilder s = new StringBuilder();
        int shiftValue = shiftKey;
        // The string length is ref + shiftKey unless that sum is -1, in which case the length is
        // read from the table entry at indexBase + size.
        int length = ref + shiftValue;
        int extra = 0;
        int i = 1;
        boolean btab;
        if (length == -1) {
            int next = cursor + 75;
            cursorSeed = next % 128;
            btab = true;
        } else {
            btab = false;
        }
        if (btab) {
            if (byteData != null) {
                int next = cursorSeed + 29;
                cursor = next % 128;
                length = (byte) (byteData[indexBase + size] + shiftValue);
            } else {
                length = (short) (shortData[indexBase + size] + shiftValue);
            }
        }
        if (length > 0) {
            // The table is read backwards from start. For example, with length 3 and no extra
            // step, start is indexBase + size + 1, so the entries at +1 and then +0 are used.
            int start = size + length - 2 + indexBase;
            if (btab) {
                int next = cursor + 95;
                cursorSeed = next % 128;
                extra = 1;
            }
            start += extra;
            // The first char is base + charBase. Each later char adds the next table value,
            // shifted by key and XORed with shift, to the previous char, so every output char
            // depends on all the earlier ones.
            char c = (char) (base + charBase);
            s.append(c);
            while (i < length) {
                int next = cursor + 61;
                cursorSeed = next % 128;
                if (next % 2 == 0) {
                    throw null;
                }
                short value;
                if (byteData != null) {
                    value = (byte) (byteData[start--] + key);
                } else {
                    value = (short) (shortData[start--] + key);
                }
                c += value ^ shift;
                s.append(c);
                i++;
            }
        }
        return s.toString();
    }


    /**
     * Only the reference is kept, so any change made to the array before run executes is what gets
     * loaded.
     */
    private JSONArray array;

    public JsonListLoader(JSONArray array) {
        this.array = array;
    }

    @Override
    public final void run() {

        int gl = cursorSeed + 33;
        cursor = gl % 128;

        // After this step the list holds no old entries, so it ends up with just this array's
        // strings, in array order.
        if (SdSession.getPrimaryList().isEmpty()) {
        } else {
            SdSession.getPrimaryList().clear();
            int next = cursor + 7;
            cursorSeed = next % 128;
        }
        // The array length is re-read on each pass, so the bound follows the array's current size.
        for (int i = 0; i < array.length(); i++) {
            try {
                SdSession.getPrimaryList().add(array.getString(i));
            } catch (JSONException e) {
                String tag = SdSession.tag;
                decodeChars(-1765856833, 1836065815, -81, (byte) 0, (short) -83).intern();
            }
        }

    }

}
