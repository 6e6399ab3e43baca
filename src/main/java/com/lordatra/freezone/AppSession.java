package com.lordatra.freezone;

/**
 * Process-wide freezone session state, set by the host where it learns each value.
 */
public final class AppSession {
    private static final AppSession INSTANCE = new AppSession();
    private volatile String userName;
    private volatile boolean loggedIn;
    private volatile boolean sessionActive;
    private volatile boolean freeZone;

    private AppSession() {
    }

    public static AppSession getInstance() {
        return INSTANCE;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isSessionActive() {
        return sessionActive;
    }

    public void setSessionActive(boolean sessionActive) {
        this.sessionActive = sessionActive;
    }

    /** True once the freezone catalogue is in use in this process. */
    public boolean isFreeZone() {
        return freeZone;
    }

    public void setFreeZone(boolean freeZone) {
        this.freeZone = freeZone;
    }
}
