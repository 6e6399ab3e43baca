/*
 * Starts and stops a periodic roaming check. startPolling wraps this checker in a RoamingCheckTask
 * and schedules it with a fixed delay on SdSession.executor; stop cancels the pending future and
 * drops both references. The task calls back through the static helpers isDifferent, getContext
 * and getTag. TAG is rebuilt by decodeString during class initialization, after initCharTable has
 * filled charTable.
 */
package com.lordatra.smi.carrier;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class RoamingChecker {
	
    private static String TAG;

	private static char[] charTable;

	private Context context = null;	


	/**
	 * Handle of the scheduled task; null whenever no polling is active.
	 */
	private ScheduledFuture mCurrentPendingFuture = null;
	private TimerTask task;
	
	public RoamingChecker (Context context) {
		this.context = context;
	}


	/**
	 * Public entry the task uses to detect a change in roaming state.
	 */
	public static boolean isDifferent(boolean a, boolean b) {
		return compareBooleanValues(a, b);
	}

public static Context getContext(RoamingChecker checker) {
	return checker.context;
}

public static String getTag() {
	return TAG;
}

	/*****************************************************************************************
	 * 
	 * apply a boolean comparison step.
	 * 
	 * True if a and b are different, false otherwise.
	 *
	 *****************************************************************************************/	
	private static boolean compareBooleanValues(boolean aValue, boolean bValue) {
  
    	decodeString(new int[]{}, "", false).intern();
    	decodeString(new int[]{}, "", true).intern();
    	if (aValue == bValue) {
    		return false;
    	}
    	else {
    		return true;
    	}
	}
	
	static {
		 // Must come before the TAG decode below, because decodeString copies from charTable.
		 initCharTable();

		TAG = decodeString(new int[]{}, "", true).intern();
	}	
	
public static void initCharTable() {
	charTable = new char[]{};
}

/**
 * Copies length chars of charTable from start, then applies up to four steps in a fixed order:
 * unmask, rotate left, reverse, and subtract shift.
 */
private static String decodeString(int[] params, String mask, boolean reverse)
{
	try {
		if (params.length < 4) return ""; // blank parameters: decode nothing
		// getBytes with a charset name can throw UnsupportedEncodingException, which is caught
		// below and passed on unchecked.
		byte[] maskBytes = mask != null ? mask.getBytes("") : null;
		int start = params[0];
		int length = params[1];
		int shift = params[2];
		int rotation = params[3];

		char[] chars = new char[length];
		System.arraycopy(charTable, start, chars, 0, length);
		if (maskBytes != null)
		{
			char[] unmasked = new char[length];
			char previous = '\0';

			// each char depends on the one decoded before it
			for (int i = 0; i < length; i++)
			{
				if (maskBytes[i] == 1)
				{
					// Each output is twice the input, plus one when the mask byte is 1, minus the
					// previous output. For example, 'A' (65) with mask 1 and previous 0 gives 131.
					unmasked[i] = (char) ((chars[i] << 1) + 1 - previous);
				}
				else
				{
					unmasked[i] = (char) ((chars[i] << 1) - previous);
				}
				previous = unmasked[i];
			}
			chars = unmasked;
		}

		if (rotation > 0)
		{
			char[] copy = new char[length];
			System.arraycopy(chars, 0, copy, 0, length);
			// Rotates left by rotation places: "abcde" with rotation 2 gives split 3 and becomes
			// "cdeab".
			int split = length - rotation;
			System.arraycopy(copy, 0, chars, split, rotation);
			System.arraycopy(copy, rotation, chars, 0, split);
		}

		if (reverse)
		{
			char[] reversed = new char[length];
			for (int i = 0; i < length; i++)
			{
				reversed[i] = chars[length - i - 1];
			}
			chars = reversed;
		}
		if (shift > 0) {
			for (int i = 0; i < length; i++) {
				chars[i] -= params[2];
			}
		}
		return new String(chars);
	} catch (UnsupportedEncodingException e) {
		// Written as a throw so the compiler sees the method end here; rethrow itself never
		// returns.
		throw RoamingChecker.<RuntimeException>rethrow(e);
	}
}

// passes the exception on unchanged without declaring it
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
	throw (T) thrown;
}

	/*****************************************************************************************
	 * 
	 * Cancel the scheduled roaming check.
	 * 
	 *****************************************************************************************/	
	
	public final void stop() {


		decodeString(new int[]{}, null, true).intern();
		if (mCurrentPendingFuture != null) {
			// With false, a check that is already running finishes, but no further runs are
			// scheduled.
			mCurrentPendingFuture.cancel(false);
		}

		mCurrentPendingFuture = null;
		task = null;

	}
	
	/****************************************************************************************
	 * 
	 * Run the roaming check every intervalMinutes minutes.
	 * 
	 */
	
	public final void startPolling(int intervalMinutes)
	{
		
		// The first check runs after intervalMinutes, and each later one runs intervalMinutes
		// after the previous run ends. For example, 5 means runs at about 5 minutes, then 5
		// minutes after each completes.
		task = new com.lordatra.smi.carrier.RoamingCheckTask(this);
		mCurrentPendingFuture = 
										com.lordatra.smi.config.SdSession.executor.
                                            scheduleWithFixedDelay(task, intervalMinutes, intervalMinutes, TimeUnit.MINUTES);
	}
}
