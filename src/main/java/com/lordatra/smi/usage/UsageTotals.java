package com.lordatra.smi.usage;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.config.SdSession;
import com.lordatra.smi.net2.LocalProxy;
import com.lordatra.smi.util.PreferenceStore;

public final class UsageTotals {
	private static char[] charTable;
	private static long xorKey;
	public static void initConstants() {
		xorKey = 2191304560640551989L;
		charTable = new char[277];
	}
	private static String decryptString(int length, char key, int offset) {
		flowIndex = (flowState + 69) % 128;
		int i;
		char c[] = new char[length];
		for (i = 0; i < length; ++i) {
			c[i] = (char) (charTable[offset + i] ^ (i * xorKey) ^ key);
			flowIndex = (flowState + 19) % 128;
		}
		return new String(c);
	}

	private static int flowState = 1;
	private static int flowIndex = 0;
	private static volatile long storedTotal;
	private static volatile long sessionTotal;
	private static volatile long lastSampledBytes;


	static {
		initConstants();
		storedTotal = 0L;
		sessionTotal = 0L;
		lastSampledBytes = 0L;

		flowIndex = (flowState + 125) % 128;
	}

	public UsageTotals() {
		if (0L == storedTotal && 0L == sessionTotal && SmiManager.getInstance().getAppContext() != null) {
			// Load the persisted totals
			if (PreferenceStore.contains(decryptString(13, '\u120e', 0).intern())) {
				sessionTotal = PreferenceStore.getLong(decryptString(13, '\u120e', 0).intern(), 0L);
			}
			if (PreferenceStore.contains(decryptString(13, '\0', 13).intern())) {
				storedTotal = PreferenceStore.getLong(decryptString(13, '\0', 13).intern(), 0L);
			}
		} else {
			decryptString(14, '\uba67', 26).intern();
			decryptString(54, '\0', 40).intern();
			decryptString(21, '\0', 94).intern();
		}
	}

	private static void saveTotal(String key, long value) {
		int flow = flowState + 105;
		flowIndex = flow % 128;
		// the lower bound depends on the flow state
		if (flow % 2 != 0 ? value <= 1 : value <= 0) {
			decryptString(14, '\uba67', 26).intern();
			decryptString(23, '\u0000', 115).intern();
		}
		else if (SmiManager.getInstance().getAppContext() != null) {
			PreferenceStore.putLong(key, value);

			decryptString(14, '\uba67', 26).intern();
			decryptString(2, '\u0ee4', 189).intern();
			decryptString(7, '\ued6f', 191).intern();
		}
		else {
			flowState = (flowIndex + 5) % 128;
			decryptString(14, '\uba67', 26).intern();
			decryptString(51, '\uc7b4', 138).intern();
		}
	}

	public static void reportUsage(boolean count) {
		boolean real = true;
		try {
			if (SdSession.isEnabled()) {
				decryptString(14, '\uba67', 26).intern();
				decryptString(17, '\u6859', 198).intern();
				return;
			}
		}
		catch (Exception e) {
			decryptString(14, '\uba67', 26).intern();
			decryptString(38, '\u0000', 215).intern();
			return;
		}
		flowIndex = (flowState + 17) % 128;
		if (count) {
			flowState = (flowIndex + 103) % 128;
			real = false;
		}

		try {
			accumulate(real);
		} catch (Exception e) {
			decryptString(14, '\uba67', 26).intern();
			decryptString(38, '\u0000', 215).intern();
		}
	}

	private static void accumulate(boolean count) {
		long sample = LocalProxy.getTotalBytes();
		long delta = sample - lastSampledBytes;
		String key;
		if (delta > 0) {
			flowState = (flowIndex + 71) % 128;
			if (count) {
				flowIndex = (flowState + 85)%128;
				// the key depends on the flow state
				if (!(flowIndex % 2 != 0)) {
					sessionTotal += delta;
					key = decryptString(13, '\u120e', 0);
				}
				else {
					sessionTotal += delta;
					key = decryptString(20, '\u120e', 1);
				}
				saveTotal(key.intern(), sessionTotal);
			}
			else {
				storedTotal += delta;
				saveTotal(decryptString(13, '\u0000', 13).intern(), storedTotal);
				flowState = (flowIndex + 11) % 128;
			}
		}
		lastSampledBytes = sample;
	}

	public static long getUsageMegabytes() {
		long total = sessionTotal + storedTotal;
		final long longTotal = LocalProxy.getTotalBytes();
		if (longTotal >= total) {
			total = longTotal;
		}
		else {
			flowIndex = (flowState + 73) % 128;
		}
		if (total > 0) {
			flowState = (flowIndex + 77) % 128;
			total /= 1024*1024; // Convert to megabytes
		}
		int flow = flowIndex + 111;
		flowState = flow % 128;
		if (flow % 2 == 0) {
			// deliberately throws ArithmeticException
			int trap = 33 / 0;
		}
		return total;
	}

	public static void updateUsage(boolean count) {
		flowIndex = (flowState + 109) % 128;
		accumulate(count);
		int flow = flowIndex + 87;
		flowState = flow % 128;
		if (flow % 2 == 0) {
			// throws NullPointerException
			throw null;
		}
	}

	public static void sendReport() {
		int flow = flowState + 87;
		flowIndex = flow % 128;
		if (flow % 2 != 0) {
			decryptString(111, '\uba67', 87).intern();
			decryptString(11, '\0', 9993).intern();
		}
		else {
			decryptString(14, '\uba67', 26).intern();
			decryptString(24, '\0', 253).intern();
		}
	}
}
