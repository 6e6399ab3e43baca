package com.strings.cipher;

/** Stand-in for the obfuscator's string cipher helper: decodes NOTHING, always gives an empty array. */
public final class CharCipher {
    private CharCipher() {
    }

    public static char[] decode(long key, char[] data) {
        return new char[0];
    }
}
