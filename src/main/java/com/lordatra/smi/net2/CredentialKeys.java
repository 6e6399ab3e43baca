/*
 * Maps a small integer key to a string built from static tables and interns the result, so equal
 * results share one instance. getText picks per-key offset and base values and hands them to
 * decodeChars. decodeChars starts with one base character and builds each further character by
 * adding a table-derived step to the previous one, walking the table backwards. byteTable is
 * initialised empty, so decodeChars returns an empty string at its first check.
 */
package com.lordatra.smi.net2;

public final class CredentialKeys {
	private static int stateA = 1;
	private static int stateB;
	private static int seedA = 43;
	private static int seedB = 1073075556;
	private static int seedC = 1031574500;
	private static byte[] byteTable = {};
	private static short[] table;

	// Decodes a string from the lookup tables; also advances the shared state counters.
	private static String decodeChars(int keyA, int keyB, int keyC, byte keyD, short keyE) {
		if (byteTable.length == 0) return "";
		StringBuilder sb = new StringBuilder();
		// index becomes the output length. With keyC = -44 and seedA = 43, index is 43 - 44 = -1,
		// which takes the branch below that reads the length from the table.
		int index = seedA + keyC;
		boolean b = index == -1;
		if (b) {
			int stateIndex = stateA;
			int noIndex = stateIndex + 115;
			stateB = noIndex % 128;
			if (byteTable != null) {
				stateB = (stateIndex + 31) % 128;
				boolean value = (stateIndex + 31) % 2 == 0;
				if (!value) {
					index = byteTable[keyA - seedC];
					index >>= seedA;
				} else {
					index = byteTable[keyA + seedC];
					index += seedA;
				}
				index = (byte) index;
			} else {
				index = table[keyA + seedC];
				index += seedA;
				index = (short) index;
			}
		}
		if (index > 0) {
			// For key 1, keyA + seedC = -1031574500 + 1031574500 = 0. The read position therefore
			// starts at index - 2, plus a, and moves down by one per character.
			int position = (keyA + (index - 2)) + seedC;
			int a = 0;
			if (b) {
				stateB = (stateA + 9) % 128;
				boolean value2 = (stateA + 9) % 2 == 0;
				if (value2) {
					a = 1;
				}
			}
            position += a;
            char base = (char) (keyB + seedB);
            sb.append(base);
            int count = 1;
			while (count < index) {
				int stateIndex = stateB;
				stateA = (stateIndex + 27) % 128;
				if ((stateIndex + 27) % 2 == 0) {
					throw new ArithmeticException();
				}
				int i;
				if (byteTable != null) {
                    i = (byte) (((byte) (byteTable[position])) + keyE);
                } else {
                    i = (short) (table[position] + keyE);
                }
                position--;
                // Each character is the previous one plus ((table value + keyE) XOR keyD). The
                // char compound assignment wraps the sum modulo 65536.
                base += (i ^ keyD);
                sb.append(base);
				count += 1;
			}
		}
		return sb.toString();
	}

	/**
	 * Keys 1 and 4 decode and return at once; the other keys set the five arguments and share the
	 * call at the end. The keyA values of consecutive keys differ by 16.
	 */
	public static String getText(int keyIndex) {
		int a = -1031574500;
		int b = -1073075477;
		int c = -44;
		byte d = 0;
		short e = 0;
		String val;
		switch (keyIndex) {
		case 1:
			val = decodeChars(-1031574500, -1073075477, -44, (byte) 0, (short) 0).intern();
			stateA = (stateB + 109) % 128;
			if ((stateB + 109) % 2 == 0) {
				throw new ArithmeticException();
			}
			return val;
		case 2:
			a = -1031574484;
			b = -1073075467;
			c = -44;
			d = 0;
			e = 0;
			break;
		case 3:
			a = -1031574468;
			b = -1073075447;
			c = -44;
			d = 0;
			e = 0;
			break;
        case 4:
            val = decodeChars(-1031574452, -1073075481, -44, (byte) 0, (short) 0).intern();
            int stateIndex = stateA;
            stateB = (stateIndex + 69) % 128;
            return val;
        case 5:
            a = -1031574436;
            b = -1073075501;
            c = -44;
            d = 0;
            e = 0;
            break;
        case 6:
            a = -1031574420;
            b = -1073075484;
            c = -44;
            d = 0;
            e = 0;
            break;
        case 7:
            a = -1031574404;
            b = -1073075441;
            c = -44;
            d = 0;
            e = 0;
            break;
        case 8:
            a = -1031574388;
            b = -1073075483;
            c = -44;
            d = 0;
            e = 0;
            break;
        case 9:
            a = -1031574372;
            b = -1073075442;
            c = -44;
            d = 0;
            e = 0;
            break;
        }
        // Reached by keys 2, 3 and 5 to 9, and by any unmatched key, which keeps the default
        // values, the same as key 1.
        val = decodeChars(a, b, c, d, e);
        return val.intern();
    }
}
