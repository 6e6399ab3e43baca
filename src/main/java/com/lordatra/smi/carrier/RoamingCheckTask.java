/*
 * Each run of this TimerTask reads the network roaming flag from the telephony service, reached
 * through the owning RoamingChecker's context, and compares it with the flag held by
 * ProvisionThread. When the two differ, it stores the new flag. Unless ProvisionThread reports
 * enabled, it then calls SdSession.onHome or SdSession.onRoaming. Strings the run needs, such as
 * the system service name, are rebuilt at run time by decodeString from the static tables and
 * keys.
 */
package com.lordatra.smi.carrier;

import android.telephony.TelephonyManager;

import java.util.TimerTask;

public final class RoamingCheckTask extends TimerTask {

    /*****************************************************************************************
     * 
     * create a new check for the given owner.
     * 
     *****************************************************************************************/
    
    public RoamingCheckTask(RoamingChecker owner) {
            
    	this.owner = owner;

    }

	/**
	 * Source of the Context used to look up the telephony service; set once in the constructor.
	 */
	private RoamingChecker owner;
    private static short[] shortTable;
    private static byte[] byteTable;
	private static int keyA;
    private static int offset;
	private static int keyB;

	static {
		RoamingCheckTask.byteTable = new byte[]{};
		RoamingCheckTask.keyA = 1318170497;
		RoamingCheckTask.offset = 50;
		RoamingCheckTask.keyB = 249652849;
	}

	// Rebuilds a string from the tables, each char derived from the previous one.
	private static String decodeString(int index, int seed, int length, byte mask, short delta)
	{
		if (byteTable != null && byteTable.length == 0) return ""; // blank table: decode nothing
		StringBuilder localStringBuilder = new StringBuilder();
		// Every call here passes length -51, so with offset 50 the count is -1 and the real length
		// is read from the table.
		int count = length + offset;
		boolean fromTable = count == -1;
		if (fromTable)
		{
			if (byteTable != null) {
				// The callers' index values cancel keyB, so -249652849 + 249652849 reads entry 0.
				count = (byte)(byteTable[(keyB + index)] + offset);
			} else {
				count = (short)(shortTable[(keyB + index)] + offset);
			}
		}
		if (count > 0)
		{
			// Starts at the last entry of the run; position is then walked downward once per char.
			int position = index + count - 2 + keyB;
			if (fromTable)
			{
				position++;
			}

			// The first char comes only from seed and keyA, with no table entry, so the loop
			// begins at 1.
			char current = (char)(seed + keyA);

			localStringBuilder.append(current);
			for (int i = 1; i < count; i++)
			{
				if (byteTable != null)
				{
					current = (char)(current + ((byte)(byteTable[position] + delta) ^ mask));
				}
				else
				{
					current = (char)(current + ((short)(shortTable[position] + delta) ^ mask));
				}
				position--;
				localStringBuilder.append(current);
			}

		}

		return localStringBuilder.toString();
	}

	/*****************************************************************************************
	 * 
	 * timer.run().
	 * Query the network to see if we are roaming and react when that state changes.
	 *****************************************************************************************/

    @Override
    public final void run() {

		RoamingChecker.getTag();
		decodeString(-249652849, -1318170415, -51, (byte)-92, (short)-64).intern();
		TelephonyManager telephony  =
				(TelephonyManager)RoamingChecker.getContext(owner).
                getSystemService(decodeString(-249652820, -1318170385, -51, (byte)12, (short)-16).intern());

    	// isNetworkRoaming reports whether the device is currently considered roaming on the
    	// registered network.
    	boolean roamingState = telephony.isNetworkRoaming();
    	if (RoamingChecker.isDifferent(roamingState, ProvisionThread.isRoaming()) == true)
    	{
    		// The new flag is stored before the enabled check, so ProvisionThread keeps tracking
    		// the network even when no callback follows.
    		ProvisionThread.setRoaming(roamingState);

    		if (ProvisionThread.isEnabled() == true) {
    			return;
    		}
    		//do this if roaming changes
			try  {
	    		// Exceptions from the callbacks are caught here, because an exception escaping a
	    		// task run by scheduleWithFixedDelay stops all later runs.
	    		if (roamingState == false)
	    		{
	                com.lordatra.smi.config.SdSession.onHome();
	    		}
	    		else
	    		{
	                com.lordatra.smi.config.SdSession.onRoaming();
	    		}
			}
			catch (Exception e)
			{
				RoamingChecker.getTag();
				decodeString(-249652815, -1318170415, -51, (byte)32, (short)-95).intern();
			}
    		
    	}
    }
}
