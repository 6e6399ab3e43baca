package com.cipher.util;

/** Stand-in for the obfuscator's grid-cipher table helper: decodes NOTHING, every lookup gives cell 0. */
public final class CipherTables {
    private CipherTables() {
    }

    public static int row(char c, char key) {
        return 0;
    }

    public static int column(char c, char key) {
        return 0;
    }

    public static int next(int index, char key) {
        return 0;
    }

    public static int cell(int row, int column, char key) {
        return 0;
    }
}
