package com.decoder.cipher;

/** Stand-in for the obfuscator's string cipher helper: decodes NOTHING, always gives an empty array. */
public final class StringCipher {
    private StringCipher() {
    }

    public static char[] decipher(long key, char[] data) {
        return new char[0];
    }
}
