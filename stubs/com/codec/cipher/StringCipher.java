package com.codec.cipher;

/** Stand-in for the obfuscator's block cipher helper: decodes NOTHING, leaves the block unchanged. */
public final class StringCipher {
    private StringCipher() {
    }

    public static void decryptBlock(char[] block, int[] key, boolean encrypt) {
    }
}
