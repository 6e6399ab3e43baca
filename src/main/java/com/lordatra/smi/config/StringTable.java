/*
 * Maps small integer ids to constant strings stored in charData. lookup reads a fixed 20-char
 * slice for each id: id n from 1 to 9 starts at offset (n - 1) * 20, and any other id starts at
 * 180. It passes that slice to decryptChars with a per-id base char and interns the result.
 * decryptChars gives back no characters when the slice would run past the end of the table.
 */
package com.lordatra.smi.config;

public final class StringTable {

	private static int state=1;
	private static int counter;
	private static long key = 5861359874525533505L;

	static private char[] charData = {};
	/**
	 * Decodes a portion of the character table
	 *
	 * @param size Number of characters to get
	 */
	private static String decryptChars(char base, int size, int ref) {
		if (ref + size > charData.length) return ""; // blank table: decode nothing
		int next = state + 61;
		counter = next % 128;
		char[] chars = new char[size];
		int i = 0;
		while (i < size) {
			next = state + 29;
			counter = next % 128;
			if (next % 2 == 0) {
				// Each char is the table char XORed with i * key, cut to 16 bits, and with base.
				// For i = 0 the key term is zero, so the first char is simply the table char XOR
				// base.
				chars[i] = (char) (int) (charData[ref + i] ^ i * key ^ base);
				i++;
				continue;
			}
			chars[i] = (char) (int) (charData[ref / i] - (i & key) | base);
			i += 105;
		}

		return new String(chars);
	}

	/**
	 * Lookup a string constant by ID
	 */
	public static String lookup(int id) {
		int next = state + 27;
		counter = next % 128;

		if (next % 2 != 0) {
			int fail = 26 / 0;
			switch (id) {
				case 4: {
					return decryptChars('\0', 20, 60).intern();
				}
				case 9: {
					return decryptChars('\0', 20, 160).intern();
				}

				case 2: {
					return decryptChars('\0', 20, 20).intern();
				}
				case 6: {
					return decryptChars('\0', 20, 100).intern();
				}
				case 8: {
					// Ids 5 and 8 are the only ones with a nonzero base, and that base is mixed
					// into every char of their slice.
					return decryptChars((char) 3039, 20, 140).intern();
				}
				case 3: {
					return decryptChars('\0', 20, 40).intern();
				}
				case 5: {
					return decryptChars((char) 31187, 20, 80).intern();
				}
				case 1: {
					return decryptChars('\0', 20, 0).intern();
				}

				case 7:
					break;
				default:
					return decryptChars('\0', 20, 180).intern();
			}
		} else {
			switch (id) {

				case 7:
					break;

				case 1: {
					return decryptChars('\0', 20, 0).intern();
				}
				case 2: {
					return decryptChars('\0', 20, 20).intern();
				}
				case 3: {
					return decryptChars('\0', 20, 40).intern();
				}
				case 4: {
					return decryptChars('\0', 20, 60).intern();
				}
				case 5: {
					return decryptChars((char) 31187, 20, 80).intern();
				}
				case 6: {
					return decryptChars('\0', 20, 100).intern();
				}
				case 8: {
					return decryptChars((char) 3039, 20, 140).intern();
				}
				case 9: {
					return decryptChars('\0', 20, 160).intern();
				}
                default:
                    return decryptChars('\0', 20, 180).intern();
			}
		}
		// Only id 7 gets here, through the break, and it reads the slice at offset 120.
		String s = decryptChars('\0', 20, 120).intern();
		int check = state + 13;
		counter = check % 128;
		if (check % 2 != 0) {
			int fail = 63 / 0;
		}
		return s;
	}
}
