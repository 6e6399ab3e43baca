/*
 * Provides static helpers that turn input into lowercase hex text: digest hashes a string with
 * MessageDigest, deriveKey runs a PBEKeySpec derivation with 20 iterations and a 256-bit length,
 * and currentTimeToken digests the current time floored to a quarter hour. Algorithm and charset
 * names are built at run time by decodeString from the fixed stringKey. Failures in digest and
 * deriveKey propagate unchanged through sneakyThrow, while currentTimeToken catches them and
 * returns null.
 */
package com.lordatra.smi.carrier;

import com.strings.cipher.CharCipher;

import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
* Utility class with digest calculation and key derivation
*/
public final class HashUtil {
    /**
     * Fixed key passed to CharCipher.decode and mixed again into every char after the first four
     * in decodeString.
     */
    private static long stringKey = 8785422092381301939L;

    // Decodes an obfuscated string; the first four decoded chars are the key for the rest
    private static String decodeString(String s) {
        if (s == null || s.isEmpty()) return ""; // blank literal: decode nothing
        char[] chars = s != null ? s.toCharArray() : null;
        char[] decoded = CharCipher.decode(stringKey, chars);
        // Each char from index 4 on is XORed with one of the first four chars (cycling via i % 4)
        // and with (i - 4) times stringKey, and the cast keeps the low 16 bits.
        for (int i = 4; i < decoded.length; i++) {
            decoded[i] = (char) (decoded[i] ^ decoded[i % 4] ^ (i - 4) * stringKey);
        }
        // The four leading key chars are dropped, so the result is four chars shorter than the
        // decoded array.
        return new String(decoded, 4, decoded.length - 4);
    }

    /**
     * generate time based token
     */
    public static String currentTimeToken() {

        try {
            StringBuilder builder = new StringBuilder();
            long timeInMs = System.currentTimeMillis();

            Date date = new Date(timeInMs);

            Calendar c = Calendar.getInstance();
            c.setTime(date);
            // Zeroing seconds and milliseconds and flooring the minute to 0, 15, 30 or 45 makes
            // every call in the same quarter hour give the same token; for example 10:37:12.500
            // becomes 10:30:00.000.
            c.set(Calendar.MILLISECOND, 0);
            c.set(Calendar.SECOND, 0);

            int minute = c.get(Calendar.MINUTE);

            if (minute >= 0 && minute < 15)
                c.set(Calendar.MINUTE, 0);
            else if (minute >= 15 && minute < 30)
                c.set(Calendar.MINUTE, 15);
            else if (minute >= 30 && minute < 45)
                c.set(Calendar.MINUTE, 30);
            else
                c.set(Calendar.MINUTE, 45);

            timeInMs = c.getTimeInMillis();
            // The epoch millisecond count is hashed as its decimal text.
            return digest(builder.append(timeInMs).toString());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Helper function to convert byte array into Hex string
     */
    private static String toHex(byte[] buf) {
        StringBuilder result = new StringBuilder();
        for (byte b : buf) {
            // b >>> 4 first widens the byte with its sign, so the 0x0F mask is what isolates the
            // high nibble; byte 0xA7 gives 10 and 7, written as "a7".
            int firstNibble = (b >>> 4) & 0x0F;
            int secondNibble = b & 0x0F;
            // Runs twice: the high nibble first, then the low one after firstNibble is reassigned.
            for (int i =0; i < 2; i++) {
                if ((firstNibble < 0) || (firstNibble > 9)) {
                    result.append((char) ('a' + (firstNibble - 10)));
                } else {
                    result.append((char) ('0' + firstNibble));
                }
                firstNibble = secondNibble;
            }
        }
        return result.toString();
    }

    /**
     * Hashes the string and returns the digest as a hex string
     */
    public static String digest(String in)  {
        MessageDigest digester;
        try {
            digester = MessageDigest.getInstance(decodeString("").intern());
            // The hashed range is the first in.length() bytes of the encoded input.
            digester.update(in.getBytes(decodeString("").intern()), 0, in.length());
            byte hash[] = digester.digest();

            return toHex(hash);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

   /**
     * Derives a key to be used in crypto from the key and salt.
    */
    public static String deriveKey(String key, String salt) {

        char[] chars = key.toCharArray();
        byte[] bytes = salt.getBytes();

        try {

            SecretKeyFactory skf = SecretKeyFactory.getInstance(decodeString("").intern());
            // The salt is salt's bytes in the platform default charset, and the encoded key bytes
            // are returned as hex.
            SecretKey derivedKey = skf.generateSecret(new PBEKeySpec(chars, bytes,
                    20, 256));

            return toHex(derivedKey.getEncoded());

        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable propagates as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
