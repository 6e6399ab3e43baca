package com.decoder.cipher;

/** Stand-in for the obfuscator's pair cipher helper: decodes NOTHING, leaves the pair unchanged. */
public final class PairCipher {
    private PairCipher() {
    }

    public static void decode(char[] pair, char a, char b, char c, char d) {
    }
}
