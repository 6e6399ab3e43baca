/*
 * Runnable that newLog starts on a new thread to log an error and then stop the VPN through
 * SmiController. The error text is built by decodeString from the static tables and bias values
 * below.
 */
package com.lordatra.smi.internal;

public final class VpnStopTask implements Runnable {

    private static short[] shortTable;
    private static int charBias = -1824526121;
    private static int lengthBias = 81;
    private static byte[] byteTable = {};
    private static int tableOffset = 775972762;

    // Decodes a string from the encoded byte or short table.
    private static String decodeString(int index, int base, int length, byte mask, short delta) {
        if (byteTable != null && byteTable.length == 0) return "";
        StringBuilder sb = new StringBuilder();
        // The length passed in is offset by lengthBias. Only when the sum is exactly -1 is the
        // length read instead from the table entry at tableOffset+index.
        int count = length + lengthBias;
        boolean lengthFromTable = count == -1;
        if (lengthFromTable) {
            if (byteTable != null) {
                count = (byte) (byteTable[tableOffset + index] + lengthBias);
            } else {
                count = (short) (shortTable[tableOffset + index] + lengthBias);
            }
        }
        if (count > 0) {
            // Starts at the last table entry for this string and walks backwards, one entry per
            // char after the first.
            int position = index + count - 2 + tableOffset + (lengthFromTable ? 1 : 0);
            // The first char is base plus charBias. Each later char adds (table entry + delta) XOR
            // mask to the previous one, using the byte table when present and the short table
            // otherwise.
            char c = (char) (base + charBias);
            sb.append(c);
            for (int i = 1; i < count; i++) {
                short step;
                if (byteTable != null) {
                    step = (byte) (byteTable[position] + delta);
                } else {
                    step = (short) (shortTable[position] + delta);
                }
                position--;
                c += step ^ mask;
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public final void run() {
        // The error is logged before stopping, so it is recorded even if stopVpn throws.
        SmiController.getInstance().logError(
                decodeString(-775972762, 1824526207, -55, (byte) 0, (short) 0).intern());
        SmiController.getInstance().stopVpn(true);
    }
}
