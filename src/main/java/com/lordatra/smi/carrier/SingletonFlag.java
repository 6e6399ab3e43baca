package com.lordatra.smi.carrier;

/**
* A Singleton Class which holds flag.
*
*/
public class SingletonFlag {

	  private static SingletonFlag instance = null;

	  private boolean flag = false;

	  private SingletonFlag() {
	    super();
	  }

	  public static SingletonFlag getInstance() {
	    synchronized (SingletonFlag.class) {
	      if (instance == null) {
	        synchronized (SingletonFlag.class) {
	          instance = new SingletonFlag();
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
