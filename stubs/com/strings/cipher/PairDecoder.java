package com.strings.cipher;

/** Stand-in for the obfuscator's pair cipher helper: decodes NOTHING, leaves the pair unchanged. */
public final class PairDecoder {
    private PairDecoder() {
    }

    public static void apply(char[] pair, char a, char b, char c, char d) {
    }
}
