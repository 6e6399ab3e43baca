package com.cipher.util;

/** Stand-in for the obfuscator's string cipher helper: decodes NOTHING, always gives an empty array. */
public final class StringCipher {
    private StringCipher() {
    }

    public static char[] decrypt(long key, char[] data) {
        return new char[0];
    }
}
