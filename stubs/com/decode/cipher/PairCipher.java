package com.decode.cipher;

/** Stand-in for the obfuscator's pair cipher helper: decodes NOTHING, leaves the pair unchanged. */
public final class PairCipher {
    private PairCipher() {
    }

    public static void apply(char[] pair, char a, char b, char c, char d) {
    }
}
