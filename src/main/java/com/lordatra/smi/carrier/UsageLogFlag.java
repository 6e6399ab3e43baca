/*
 * Keeps one process-wide boolean flag, false until setFlag changes it, inside a lazily created
 * single instance.
 */
package com.lordatra.smi.carrier;

/**
* A Singleton Class which holds flag.
*
*/
public class UsageLogFlag {

	  private static UsageLogFlag instance = null;

	  private boolean flag = false;

	  private UsageLogFlag() {
	    super();
	  }

	  public static UsageLogFlag getInstance() {
	    // The class lock is held for the whole null check, so only one instance is created; the
	    // inner synchronized block re-enters the same lock.
	    synchronized (UsageLogFlag.class) {
	      if (instance == null) {
	        synchronized (UsageLogFlag.class) {
	          instance = new UsageLogFlag();
	        }
	      }
	      return instance;
	    }
	  }
	  

	public final void setFlag(boolean flag) {
		this.flag = flag;
	}
	
    public final boolean getFlag() {
		return flag;
	}
    
}
