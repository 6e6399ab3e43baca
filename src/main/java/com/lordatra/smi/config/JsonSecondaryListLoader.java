/*
 * Replaces SdSession's secondary list with the strings of a JSON array when run, following the
 * same steps as the primary-list loader. It clears the list if it is non-empty, then adds each
 * element in order, skipping any element whose getString throws JSONException. decodeString turns
 * cipher text into plain text through StringCipher.decipher with keyLong, then unmixes the result.
 * state and counter are static counters that both methods update.
 */
package com.lordatra.smi.config;

import com.decoder.cipher.StringCipher;

import org.json.JSONArray;
import org.json.JSONException;

public final class JsonSecondaryListLoader implements Runnable {

    private static int state = 1;

    private static int counter;

    private static long keyLong = -399020692838138686L;

    // Deciphers the text, then unmixes it; the first four chars are a header and are dropped
    private static String decodeString(String cipherText) {
        if ("".equals(cipherText)) return ""; // blank literal: decode nothing

        int next = counter + 121;
        state = next % 128;
        if (next % 2 == 0) {
            int fail = 47 / 0;
        }

        char[] ciphArry = cipherText != null ? cipherText.toCharArray() : null;

        char[] cipher=StringCipher.decipher(keyLong, ciphArry);

        next = counter + 71;
        state = next % 128;
        int i = 4;
        // From index 4 on, each char is XORed with one of the four header chars (i % 4) and with
        // (i - 4) * keyLong cut down to 16 bits. At index 4 that term is zero, so only header char
        // 0 applies; index 5 uses header char 1 and keyLong once.
        while (i < cipher.length) {
            next = counter + 69;
            state = next % 128;
            if (next % 2 == 0) {
                cipher[i] = (char) (int) ((cipher[i] & cipher[i >>> 2]) - i / 5 / keyLong);
                i += 27;
                continue;
            }
            cipher[i] = (char) (int) (
                    cipher[i]
                            ^ cipher[i % 4]
                            ^ ((i - 4) * keyLong)
            );
            i++;
        }

        // The four header chars are left out of the result. A deciphered array shorter than four
        // would give a negative count here, and the String constructor would throw.
        return new String(cipher, 4,cipher.length- 4);
    }

    private JSONArray array;

    public JsonSecondaryListLoader(JSONArray array) {
        this.array = array;
    }

    @Override
    public final void run() {

        final int gL = counter + 91;
        state = gL % 128;

        if (SdSession.getSecondaryList().isEmpty()) {
        } else {
            int next = counter + 101;
            state = next % 128;
            SdSession.getSecondaryList().clear();
        }
        for (int i = 0; i < array.length(); i++) {
            int next = state + 43;
            counter = next % 128;
            try {
                SdSession.getSecondaryList().add(array.getString(i));
            } catch (JSONException e) {
                String tag = SdSession.tag;
                decodeString("").intern();
            }
        }

    }
}
