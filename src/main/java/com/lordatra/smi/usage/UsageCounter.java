/*
 * Keeps two usage counts in memory and in the preference store. It loads them on construction when
 * an app context exists, adds one to either count per recordUsage call depending on SdSession, and
 * clears both stored keys in reset. Preference keys are built at runtime by decryptString from the
 * static tables. flowState and flowIndex are static, so they are shared by every instance and
 * updated by most methods. The branches that test their parity therefore depend on earlier calls.
 */
package com.lordatra.smi.usage;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.config.SdSession;
import com.lordatra.smi.util.PreferenceStore;

import java.util.ArrayList;

/**
 * Two persisted usage counters, primary and secondary.
 * 
 */
public final class UsageCounter {

	/**
	 * Source table that decryptString reads backwards; the shortTable path is used only when this
	 * is null.
	 */
	private static final byte[] byteTable = new byte[273];
	private static short[] shortTable;
	private static final int charOffset = -454013974;
	private static final int byteOffset = 116;
	private static final int indexBase = -1925143783;

	private static int flowState = 1;
	private static int flowIndex = 0;

	/**
	 * Builds a string from a starting character and a run of table entries, where each step adds
	 * (entry + shift) XOR mask to the previous character. Every call here passes length -117, so
	 * size is -117 + 116 = -1, and the real size is read from the table at indexBase + offset.
	 */
	private static String decryptString(byte mask, short shift, int first, int offset, int length) {
		StringBuilder sb = new StringBuilder();
		int size = length + byteOffset;
		int index = 1;

		// a size of -1 means the real size is stored in the table
		boolean sizeFromTable = size == -1;
		if (sizeFromTable) {
			if (byteTable != null) {
				flowIndex = (flowState + 55) % 128;
				size = (byte) (byteTable[indexBase + offset] + byteOffset);
			} else {
				size = (short) (shortTable[indexBase + offset] + byteOffset);
			}
		}
		if (size > 0) {
			flowState = (flowIndex + 115) % 128;
			// Reading starts at the last entry of the run and walks down with i--, and the extra 1
			// skips the length entry when it came from the table.
			int i = offset + size - 2 + indexBase + (sizeFromTable ? 1 : 0);
			char pre = (char) (first + charOffset);
			sb.append(pre);
			for (; index < size; ++index) {
				int flow = flowIndex + 15;
				flowState = flow % 128;
				if (flow % 2 == 0) {
					// deliberately throws ArithmeticException
					int trap = 27 / 0;
				}
				short value;
				if (byteTable == null) {
					value = (short) (shortTable[i--] + shift);
				} else {
					value = (byte) (byteTable[i--] + shift);
				}
				// Each appended character is the previous one plus the decoded delta, so the
				// result depends on every earlier entry.
				pre += value ^ mask;
				sb.append(pre);
			}
		}
		return sb.toString();
	}


	/**
	 * Counts are mirrored into the preference store under keys from decryptString, and reset sets
	 * both back to zero.
	 */
	private volatile int primaryCount = 0;
	private volatile int secondaryCount = 0;


	public UsageCounter() {
		// Loading needs the app context from SmiManager; without it the counts stay at zero and
		// only the else branch runs.
		if ((primaryCount == 0) && (secondaryCount == 0) && (SmiManager.getInstance().getAppContext() != null)) {
			// Load whatever we have
      boolean stored = PreferenceStore.contains(decryptString((byte) -101, (short) 0, 454014093, 1925143783, -117).intern());
      // Each key is checked with contains before getInt, so an absent key leaves its count at
      // zero.
      if (stored) {
        primaryCount = PreferenceStore.getInt(decryptString((byte) -101, (short) 0, 454014093, 1925143783, -117).intern(), 0);
      }
      stored = PreferenceStore.contains(decryptString((byte) -46, (short) 0, 454014083, 1925143800, -117).intern());
      if (stored) {
        secondaryCount = PreferenceStore.getInt(decryptString((byte) -46, (short) 0, 454014083, 1925143800, -117).intern(), 0);
      }
		} else {
			decryptString((byte) -3, (short) 0, 454014065, 1925143819, -117).intern();
			decryptString((byte) -62, (short) 0, 454014050, 1925143835, -117).intern();
			decryptString((byte) -29, (short) 0, 454014006, 1925143887, -117).intern();
		}
	}

	/**
	 * Increment the primary or the secondary counter, depending on
	 * {@link SdSession#isEnabled()}, and persist it.
	 * 
	 */
	public final void recordUsage() {

		boolean sponsored;
		try {
			// If isEnabled throws, the use is counted as secondary.
			sponsored = SdSession.isEnabled();
			flowState = (flowIndex + 57) % 128;
		} catch (Exception e) {
      decryptString((byte) -3, (short) 0, 454014065, 1925143819, -117).intern();
      decryptString((byte) 86, (short) 0, 454014043, 1925143909, -117).intern();
      sponsored = false;
		}

		if (sponsored) {
			primaryCount++;
			// The count is written right after the increment, so the stored value tracks the
			// in-memory count after each call.
			PreferenceStore.putInt(decryptString((byte) -101, (short) 0, 454014093, 1925143783, -117).intern(), primaryCount);
			decryptString((byte) -3, (short) 0, 454014065, 1925143819, -117).intern();
			decryptString((byte) -71, (short) 0, 454014061, 1925143921, -117).intern();
		}
		else {
			secondaryCount++;
            PreferenceStore.putInt(decryptString((byte) -46, (short) 0, 454014083, 1925143800, -117).intern(), secondaryCount);
            decryptString((byte) -3, (short) 0, 454014065, 1925143819, -117).intern();
            decryptString((byte) 24, (short) 0, 454014051, 1925143940, -117).intern();
            flowState = (flowIndex + 23) % 128;
		}
	}

	/**
	 * return the primary counter
	 * 
	 * @return the primary counter
	 */
	public final int getPrimaryCount() {
		// The count is returned only when flowIndex + 97 is odd, that is when flowIndex is even;
		// otherwise the method throws.
		int flow = flowIndex + 97;
		flowState = flow % 128;
		if (flow % 2 != 0) {
			return primaryCount;
		}
		// throws NullPointerException
		throw null;
	}

	public final int getSecondaryCount() {
		flowState = (flowIndex + 117) % 128;
		// The count is read once into a local, and the flow fields are updated around it without
		// changing the returned value.
		int count = secondaryCount;
		flowIndex = (flowState + 89) % 128;
		return count;
	}

	public final void reset() {

		ArrayList<String> keys = new ArrayList<String>();
		keys.add(decryptString((byte) -101, (short) 0, 454014093, 1925143783, -117).intern());
		keys.add(decryptString((byte) -46, (short) 0, 454014083, 1925143800, -117).intern());
		// Both keys are removed in one call before the in-memory counts are zeroed.
		PreferenceStore.removeAll(keys);
		primaryCount = 0;
		secondaryCount = 0;
		int flow = flowIndex + 69;
		flowState = flow % 128;
		// With flowIndex + 69 even (flowIndex odd) the method throws, but only after the counts
		// and keys are already cleared.
		if (flow % 2 == 0) {
			// throws NullPointerException
			throw null;
		}
	}
}
