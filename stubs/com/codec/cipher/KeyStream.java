package com.codec.cipher;

/** Stand-in for the obfuscator's key-stream helper: decodes NOTHING, leaves key and state unchanged. */
public final class KeyStream {
    private KeyStream() {
    }

    public static void advance(char[] key, char[] state, int index) {
    }
}
