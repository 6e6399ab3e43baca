/*
 * Holds strings rebuilt at class load by XOR decoding: each char is a table char XORed with its
 * index times a long key and with a per-call char key. The static block runs initKeys first so the
 * table and key exist before any decode. The nested Labels class keeps its own key and table and
 * joins getLabel's result with two pieces of its own to form combined.
 */
package com.lordatra.smi.carrier;

public final class StringConstants
{
    /**
     * Decodes again on every call; intern makes repeated calls return the same String instance.
     */
    public static String getLabel() {
        final String label = decodeChars(0, '\uBDF0', 15).intern();
        return label;
    }

    public static String packageName;

    public static String deviceName;
    public static String carrierVersion;
    public static String defaultInfoToken;

    private static String decodeChars(int offset, char key, int length) {
        if (offset + length > charTable.length) return ""; // blank table: decode nothing
        final char[] result = new char[length];

        for (int i = 0; i < length; i++) {
            // i * xorKey is long arithmetic; the casts keep only the low 16 bits. At i = 0 the
            // output is just the table char XOR key.
            result[i] = ((char) (int) (charTable[(offset + i)] ^ i * xorKey ^ key));
        }
        return new String(result);
    }

    private static long xorKey ;

    private static char[] charTable;
    static {
        initKeys();

        // These three fields use the same offset, key and length, so they always hold equal
        // strings.
        deviceName = decodeChars(15, '\u7622', 7).intern();
        carrierVersion = decodeChars(15, '\u7622', 7).intern();
        defaultInfoToken = decodeChars(15, '\u7622', 7).intern();
    }

    public static void initKeys()
    {
        xorKey = 6067630414745596023L;
        charTable = new char[] {};
    }

    public static final class Labels {
        static public final String combined;

        public static void initKeys() {
            xorKeyLong = -5556602902808162513L;
            charTable = new char[] {};
        }

        /**
         * Shadows the outer decodeChars and uses Labels' own xorKeyLong and charTable.
         */
        private static String decodeChars(int offset, char key, int length) {
            if (offset + length > charTable.length) return ""; // blank table: decode nothing
            final char[] result = new char[length];
            for (int i = 0; i < length; i++) {
                result[i] = ((char) (int) (charTable[(offset + i)] ^ i * xorKeyLong ^ key));
            }
            return new String(result);
        }

        private static long xorKeyLong;

        private static char[] charTable;

        static {
            initKeys();

            // Calling getLabel forces StringConstants to initialize first if it has not already.
            combined = new StringBuilder().append(StringConstants.getLabel()).append(decodeChars(0, '\0', 5).intern()).
                    append(decodeChars(5, '\000', 1).intern()).toString();
        }
    }
}
