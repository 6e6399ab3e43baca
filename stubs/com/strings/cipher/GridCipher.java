package com.strings.cipher;

/** Stand-in for the obfuscator's grid-cipher table helper: decodes NOTHING, every lookup gives cell 0. */
public final class GridCipher {
    private GridCipher() {
    }

    public static int rowOf(char c, char key) {
        return 0;
    }

    public static int colOf(char c, char key) {
        return 0;
    }

    public static int tweak(int index, char key) {
        return 0;
    }

    public static int cellIndex(int row, int column, char key) {
        return 0;
    }
}
