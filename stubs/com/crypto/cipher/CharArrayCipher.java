package com.crypto.cipher;

/** Stand-in for the obfuscator's pair cipher helper: decodes NOTHING, leaves the pair unchanged. */
public final class CharArrayCipher {
    private CharArrayCipher() {
    }

    public static void decrypt(char[] pair, char a, char b, char c, char d) {
    }
}
