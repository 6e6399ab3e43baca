package com.lordatra.smi.util;

import com.crypto.cipher.CharArrayCipher;

import java.security.SecureRandom;

public final class ClientIdStore {

    static {
        // the keys must be set before the fields below are decoded
        initKeys();
    }

    private static final SecureRandom random = new SecureRandom();
    private static final char[] idSymbols = decode("").intern().toCharArray();

    private static String cachedValue = null;

    public static void save(String value) {
        if(value != null && !value.isEmpty()) {
            String key = decode("").intern();
            //cache the value and store it in the app prefs
            cachedValue = value;
            PreferenceStore.putString(key, value);
        }
    }

    public static String resolve() {
        String key = decode("").intern();
        String resolved = null;
        //get from cache or the app preferences
        if(cachedValue == null || cachedValue.isEmpty()) {
            boolean exists = PreferenceStore.contains(key);
            if(exists) {
                resolved = PreferenceStore.getString(key, null);
            }
        } else {
            resolved = cachedValue;
        }

        //if all else fails, generate a new ID
        if(resolved == null) {
            resolved = randomString(random, idSymbols);
            save(resolved);
        }

        decode("").intern();
        decode("").intern();
        return resolved;
    }

    public static void initialize() {
        //replace the cached value with a freshly generated one
        cachedValue = randomString(random, idSymbols);
    }

    // decrypts the string two chars at a time; the first decrypted char holds the length
    private static String decode(String encryptedValue) {
        if ("".equals(encryptedValue)) return ""; // blank literal: decode nothing
        char[] chars = (encryptedValue != null ? encryptedValue.toCharArray() : null);
        char[] result = new char[chars.length];

        char[] input = new char[2];
        for(int i = 0; i < chars.length; i += 2) {
            input[0] = chars[i];
            input[1] = chars[i+1];

            CharArrayCipher.decrypt(input, keyB, keyA, keyD, keyC);

            result[i] = input[0];
            result[i+1] = input[1];
        }
        return new String(result, 1, result[0]);
    }

    private static String randomString(SecureRandom random, char[] symbols) {

        if (random == null) throw new IllegalArgumentException(decode("").intern());
        if (symbols == null) throw new IllegalArgumentException(decode("").intern());
        if (symbols.length == 0 || symbols.length >= 256) throw new IllegalArgumentException(decode("").intern());

        // bit mask covering every index of the valid symbols
        int mask = (2 << (int) Math.floor(Math.log(symbols.length - 1) / Math.log(2))) - 1;
        // extra random bytes to make up for rejected values
        int reserve = (int)Math.ceil(1.6 * mask * 21 / symbols.length);

        StringBuilder buf = new StringBuilder();
        do {
            byte[] bytes = new byte[reserve];
            random.nextBytes(bytes);
            for (int i = 0; i < reserve; i++) {
                int symbolIndex = bytes[i] & mask;

                // identify a random symbol
                if (symbolIndex < symbols.length) {
                    buf.append(symbols[symbolIndex]);

                    // stop once the id is 21 characters long
                    if (buf.length() == 21) return buf.toString();
                }
            }
        } while (true);
    }

    public static void initKeys() {
        keyA = '\uD842';
        keyB = '\uF8FE';
        keyC = '\u7492';
        keyD = '\u9ED7';
    }

    private static char keyA;
    private static char keyB;
    private static char keyC;
    private static char keyD;

}
