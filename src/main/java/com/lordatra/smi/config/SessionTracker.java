/*
 * Keeps one shared session record: string fields such as token, locale and endpoint, timing longs,
 * a code, an active flag, VPN monitor settings and SdkSettings. getInstance creates the record
 * lazily under the class lock, and initInstance swaps in a fresh one. Each accessor also advances
 * the static counters sequenceA and sequenceB modulo 128, and their parity decides whether a call
 * returns. setExpiresAt reads interval, so setInterval needs to run first for the interval to
 * count. The probe getters read through the current VpnMonitorSettings and do not touch the
 * counters.
 */
package com.lordatra.smi.config;

import com.codec.cipher.KeyStream;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Singleton holding session state, VPN monitor settings and the SDK settings instance.
 * Accessors advance two counters and throw on some counter parities.
 */
public class SessionTracker {
    /**
     * Starts at the int default 0, which the static initializer reads.
     */
    private static int sequenceA;
    private static int saltInt = 0;
    private static long saltLong = 0;
    /**
     * saltLong, saltInt and saltChar are XORed into every char that decode produces; resetSalt
     * restores these starting values.
     */
    private static char saltChar = 51429;
    private static int sequenceB = 1;
    /**
     * Stays null until getInstance or initInstance assigns it.
     */
    private static SessionTracker instance = null;

    static {
        // With sequenceA at 0, next is 117, so sequenceB becomes 117; 117 is odd, so the branch is
        // skipped and class initialization completes.
        resetSalt();
        instance = null;
        int next = sequenceA + 117;
        sequenceB = next % 128;
        if (next % 2 == 0) {
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    private boolean active;
    private long interval;
    private long baseTime;
    /**
     * Held in an AtomicLong so that reads and writes of the expiry are atomic across threads; -1
     * marks an expiry that was never set.
     */
    private AtomicLong expiresAt;
    private long lastUpdate;
    private long elapsed;
    private long duration;
    private VpnMonitorSettings vpnMonitorSettings;
    private SdkSettings sdkSettings;
    private String version;
    private String token;
    private String country;
    private String locale;
    private String sessionId;
    private String userId;
    private String deviceId;
    private String networkType;
    private String operator;
    private String endpoint;
    private int code;

    /**
     * Starting state: strings empty, longs 0, code -1, expiresAt -1 and VPN monitor settings
     * VpnMonitorSettings.DEFAULT.
     * Each instance gets its own SdkSettings.
     */
    private SessionTracker() {
        active = false;
        code = -1;
        elapsed = 0L;
        duration = 0L;
        interval = 0L;
        baseTime = 0L;
        lastUpdate = 0L;
        sessionId = "";
        userId = "";
        deviceId = "";
        endpoint = "";
        networkType = "";
        country = "";
        operator = "";
        locale = "";
        version = "";
        token = "";
        // decoded value is not kept
        decode('\u24b6', "\0\0\0\0", "\u6c6f\u71d4\u266f\u432f", "\u631f\ucf7b\ub614\ub024", 0).intern();
        vpnMonitorSettings = VpnMonitorSettings.DEFAULT;
        expiresAt = new AtomicLong(-1L);
        sdkSettings = new SdkSettings();
    }

    /**
     * saltLong is copied from saltInt, so both become 0 and XOR with them changes nothing;
     * saltChar is then the only salt that affects decoded chars.
     */
    public static void resetSalt() {
        saltInt = 0;
        saltLong = saltInt;
        saltChar = 51429;
    }

    /**
     * Replaces any existing instance without taking the lock, dropping its strings, settings and
     * SDK settings. Later getInstance calls return the new one.
     */
    public static void initInstance() {
        instance = null;
        // The lock is not taken here, so a concurrent getInstance may return either the old or the
        // new instance.
        instance = new SessionTracker();
        int sq = sequenceB;
        // Right after class init, sequenceB 117 gives 136, which is even, so the division is
        // skipped.
        sequenceA = (sq + 19) % 128;
        if ((sq + 19) % 2 != 0) {
            try {
                int fault = 78 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    /**
     * Returns the SDK settings of the current instance, creating the instance on first use.
     */
    public static SdkSettings getSdkSettings() {
        // The settings are returned only when sequenceA + 73 is odd; in the other case the
        // instance is still created and the call then ends with a NullPointerException.
        int sq = sequenceA;
        sequenceB = (sq + 73) % 128;
        if ((sq + 73) % 2 != 0) {
            SdkSettings sdkSettings = getInstance().sdkSettings;
            sequenceB = (sequenceA + 117) % 128;
            return sdkSettings;
        }
        SdkSettings sdkSettings = getInstance().sdkSettings;
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Works on copies of key and state so KeyStream.advance can change the arrays freely. The mask
     * is XORed into the first key char and shift is added to the third state char; key and state
     * therefore need at least four and three chars. Each output char is the data char XOR the key
     * char at (idx + 3) % 4, which is keyStream[3] for idx 0, then XOR the three salts.
     */
    private static String decode(char mask, String state, String data, String key, int shift) {
        char[] keyChars = null;
        if (key != null) {
            int next = sequenceB + 83;
            sequenceA = next % 128;
            keyChars = key.toCharArray();
            if (next % 2 != 0) {
                try {
                    int fault = 16 / 0;
                } catch (Throwable th) {
                    throw th;
                }
            }
        }
        char[] dataChars = null;
        if (data != null) {
            int next = sequenceB + 21;
            sequenceA = next % 128;
            if (next % 2 != 0) {
                data.toCharArray();
                try {
                    throw null;
                } catch (Throwable th) {
                    throw th;
                }
            }
            dataChars = data.toCharArray();
        }
        char[] stateChars = state != null ? state.toCharArray() : null;
        char[] keyStream = keyChars.clone();
        char[] stateStream = stateChars.clone();
        keyStream[0] = (char) (mask ^ keyStream[0]);
        stateStream[2] += (char) shift;
        int length = dataChars.length;
        char[] output = new char[length];
        for (int idx = 0; idx < length; idx++) {
            KeyStream.advance(keyStream, stateStream, idx);
            // The XOR widens to long because of saltLong, and the cast back to char keeps only the
            // low 16 bits.
            output[idx] = (char) (dataChars[idx] ^ keyStream[(idx + 3) % 4] ^ saltLong ^ saltInt ^ saltChar);
        }
        return new String(output);
    }

    public static SessionTracker getInstance() {
        // The class lock keeps two first callers from each building an instance; instance is read
        // again after the lock is released, so a concurrent initInstance may change what is
        // returned.
        synchronized (SessionTracker.class) {
            if (instance == null) {
                instance = new SessionTracker();
            }
        }
        return instance;
    }

    public final long getBaseTime() {
        int sq = sequenceB;
        sequenceA = (sq + 75) % 128;
        int result = (sq + 75) % 2;
        long value = baseTime;
        sequenceA = (sq + 29) % 128;
        // Parity 0 picks 79 and returns; parity 1 picks 35 and divides by zero. For example
        // sequenceB 53 gives 128, which is even, so baseTime is returned.
        if ((result != 0 ? 35 : 79) != 79) {
            try {
                int fault = 75 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        return value;
    }

    public final void setExpiresAt(long value) {
        int sq = sequenceB;
        sequenceA = (sq + 15) % 128;
        // With an even sum the expiry is now + value - interval: a clock of 1000, value 500 and
        // interval 200 give 1300. The odd branch divides the clock by value | interval, which
        // fails with ArithmeticException when both are 0.
        if ((sq + 15) % 2 != 0) {
            long millis = System.currentTimeMillis();
            long updated = millis / (value | interval);
            expiresAt.set(updated);
        } else {
            long millis2 = System.currentTimeMillis();
            expiresAt.set(millis2 + (value - interval));
        }
    }

    public final long getExpiresAt() {
        int sq = sequenceA;
        sequenceB = (sq + 93) % 128;
        int result = (sq + 93) % 2;
        // A result of -1 means setExpiresAt has not been called since this instance was created.
        long exp = expiresAt.get();
        int sq2 = sequenceB;
        sequenceA = (sq2 + 21) % 128;
        if ((sq2 + 21) % 2 != 0) {
            try {
                int fault = 81 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        return exp;
    }

    public final void setInterval(long value) {
        int sq = sequenceB;
        sequenceA = (sq + 87) % 128;
        if ((sq + 87) % 2 != 0) {
            // The value is stored before the parity check, so it is kept even when the call then
            // throws; the setters for elapsed, baseTime, token, country, deviceId, sessionId and
            // VPN settings follow the same order.
            interval = value;
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
        interval = value;
        sequenceA = (sq + 23) % 128;
    }

    /**
     * false until setActive is called; the flag is returned only when sequenceA + 113 is odd.
     */
    public final boolean isActive() {
        int sq = sequenceA;
        sequenceB = (sq + 113) % 128;
        int result = (sq + 113) % 2;
        if (result != 0) {
            return active;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Never throws: both parities are computed and not read, so this call only stores the flag and
     * moves sequenceB.
     */
    public final void setActive(boolean isActive) {
        int sq = sequenceA;
        sequenceB = (sq + 19) % 128;
        int result = (sq + 19) % 2;
        active = isActive;
        sequenceB = (sq + 67) % 128;
        int result2 = (sq + 67) % 2;
    }

    /**
     * sq + 9 and sq + 85 differ by 76, so they have the same parity, and the code is returned
     * exactly when sequenceA is even.
     */
    public final int getCode() {
        int sq = sequenceA;
        sequenceB = (sq + 9) % 128;
        int code;
        if ((sq + 9) % 2 == 0) {
            code = this.code;
            try {
                int fault = 22 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        code = this.code;
        sequenceB = (sq + 85) % 128;
        if ((sq + 85) % 2 == 0) {
            try {
                int fault = 97 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        return code;
    }

    public final void setCode(int code) {
        int sq = sequenceA;
        sequenceB = (sq + 121) % 128;
        // Stored before the check, so a call that throws has still replaced the code.
        this.code = code;
        if ((sq + 121) % 2 == 0) {
            try {
                int fault = 36 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    public final void setElapsed(long value) {
        int sq = sequenceB;
        sequenceA = (sq + 31) % 128;
        if ((sq + 31) % 2 != 0) {
            elapsed = value;
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
        elapsed = value;
        int sq2 = sequenceA;
        sequenceB = (sq2 + 25) % 128;
        if ((sq2 + 25) % 2 == 0) {
            try {
                int fault = 44 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    /**
     * The second check uses the updated sequenceA, which keeps the parity of sq + 33; once the
     * first check passes with an even sum, the second sum is odd and elapsed is returned.
     */
    public final long getElapsed() {
        int sq = sequenceB;
        sequenceA = (sq + 33) % 128;
        long elapsedVal = elapsed;
        if ((sq + 33) % 2 != 0) {
            try {
                int fault = 9 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        int sq2 = sequenceA;
        sequenceB = (sq2 + 125) % 128;
        if ((sq2 + 125) % 2 != 0) {
            return elapsedVal;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Never throws; it stores the duration and moves both counters.
     */
    public final void setDuration(long value) {
        int sq = sequenceB;
        sequenceA = (sq + 39) % 128;
        int result = (sq + 39) % 2;
        duration = value;
        int sq2 = sequenceA;
        sequenceB = (sq2 + 1) % 128;
        int result2 = (sq2 + 1) % 2;
    }

    /**
     * The first check passes only for odd sq + 63, and % 128 keeps that parity, so sq2 + 87 is
     * even and the value is returned; overall, the call returns exactly when sequenceA is even.
     */
    public final long getDuration() {
        int sq = sequenceA;
        sequenceB = (sq + 63) % 128;
        long value = duration;
        if ((sq + 63) % 2 == 0) {
            try {
                int fault = 43 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        int sq2 = sequenceB;
        sequenceA = (sq2 + 87) % 128;
        if ((sq2 + 87) % 2 != 0) {
            try {
                int fault = 76 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        return value;
    }

    public final void setBaseTime(long value) {
        int sq = sequenceA;
        sequenceB = (sq + 89) % 128;
        if ((sq + 89) % 2 == 0) {
            baseTime = value;
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
        baseTime = value;
    }

    /**
     * Never throws; the parities are computed and not read.
     */
    public final void setLastUpdate(long value) {
        int sq = sequenceB;
        sequenceA = (sq + 115) % 128;
        int result = (sq + 115) % 2;
        lastUpdate = value;
        sequenceA = (sq + 1) % 128;
        int result2 = (sq + 1) % 2;
    }

    /**
     * Returns lastUpdate only when sequenceB + 85 is even, i.e. when sequenceB is odd.
     */
    public final long getLastUpdate() {
        int sq = sequenceB;
        sequenceA = (sq + 85) % 128;
        if ((sq + 85) % 2 != 0) {
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
        return lastUpdate;
    }

    public final void setToken(String token) {
        int sq = sequenceA;
        sequenceB = (sq + 27) % 128;
        if ((sq + 27) % 2 == 0) {
            this.token = token;
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
        this.token = token;
    }

    /**
     * Returns the token only when sequenceA + 3 is odd, i.e. when sequenceA is even.
     */
    public final String getToken() {
        int sq = sequenceA;
        sequenceB = (sq + 3) % 128;
        if ((sq + 3) % 2 == 0) {
            try {
                int fault = 63 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        String tokenVal = token;
        sequenceB = (sq + 121) % 128;
        int result = (sq + 121) % 2;
        return tokenVal;
    }

    /**
     * The version is stored before any check. sq2 is (sq + 31) % 128, so for an even sequenceA,
     * sq2 is odd, sq2 + 117 is even, and the call completes.
     */
    public final void setVersion(String version) {
        int sq = sequenceA;
        sequenceB = (sq + 31) % 128;
        int result = (sq + 31) % 2;
        this.version = version;
        int sq2 = sequenceB;
        sequenceA = (sq2 + 117) % 128;
        if ((sq2 + 117) % 2 != 0) {
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    /**
     * For an even sequenceA, sq2 = (sq + 87) % 128 is odd and sq2 + 59 is even, so the version is
     * returned.
     */
    public final String getVersion() {
        int sq = sequenceA;
        sequenceB = (sq + 87) % 128;
        int result = (sq + 87) % 2;
        String ver = version;
        int sq2 = sequenceB;
        sequenceA = (sq2 + 59) % 128;
        if ((sq2 + 59) % 2 != 0) {
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
        return ver;
    }

    public final void setCountry(String country) {
        int sq = sequenceA;
        sequenceB = (sq + 73) % 128;
        if ((sq + 73) % 2 == 0) {
            this.country = country;
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
        this.country = country;
    }

    /**
     * sq + 79 and sq + 119 share a parity, so the country is returned exactly when sequenceA is
     * even.
     */
    public final String getCountry() {
        int sq = sequenceA;
        sequenceB = (sq + 79) % 128;
        String c = country;
        if ((sq + 79) % 2 == 0) {
            try {
                int fault = 89 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        sequenceB = (sq + 119) % 128;
        if ((sq + 119) % 2 == 0) {
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
        return c;
    }

    /**
     * For an odd sequenceB, sq2 = (sq + 33) % 128 is even and sq2 + 33 is odd, so the call
     * completes; for an even sequenceB it throws after storing.
     */
    public final void setOperator(String operator) {
        int sq = sequenceB;
        sequenceA = (sq + 33) % 128;
        int result = (sq + 33) % 2;
        this.operator = operator;
        int sq2 = sequenceA;
        sequenceB = (sq2 + 33) % 128;
        if ((sq2 + 33) % 2 == 0) {
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    /**
     * Never throws; it returns the operator and moves both counters.
     */
    public final String getOperator() {
        int sq = sequenceB;
        sequenceA = (sq + 55) % 128;
        int result = (sq + 55) % 2;
        String op = operator;
        int sq2 = sequenceA;
        sequenceB = (sq2 + 61) % 128;
        int result2 = (sq2 + 61) % 2;
        return op;
    }

    public final void setUserId(String userId) {
        int sq = sequenceA;
        sequenceB = (sq + 97) % 128;
        // Stored before the parity check, which passes only when sequenceA + 97 is odd.
        this.userId = userId;
        if ((sq + 97) % 2 == 0) {
            try {
                int fault = 89 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    /**
     * Never throws; both parities are computed and not read.
     */
    public final String getUserId() {
        int sq = sequenceB;
        sequenceA = (sq + 47) % 128;
        int result = (sq + 47) % 2;
        String id = userId;
        sequenceA = (sq + 109) % 128;
        int result2 = (sq + 109) % 2;
        return id;
    }

    public final void setDeviceId(String deviceId) {
        int sq = sequenceB;
        sequenceA = (sq + 105) % 128;
        if ((sq + 105) % 2 != 0) {
            this.deviceId = deviceId;
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
        this.deviceId = deviceId;
    }

    /**
     * Passes the first check only for even sq + 43, which leaves sequenceA odd, so sq2 + 17 is
     * even and the call then throws; whether it can return depends on the order in which the
     * counters are read.
     */
    public final String getDeviceId() {
        int sq = sequenceB;
        sequenceA = (sq + 43) % 128;
        String id = deviceId;
        if ((sq + 43) % 2 != 0) {
            try {
                int fault = 53 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        int sq2 = sequenceA;
        sequenceB = (sq2 + 17) % 128;
        if ((sq2 + 17) % 2 != 0) {
            return id;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    public final void setNetworkType(String networkType) {
        int sq = sequenceA;
        sequenceB = (sq + 61) % 128;
        // sq + 61 and sq + 117 share a parity, so the call completes exactly when sequenceA is
        // even, though the value is stored either way.
        this.networkType = networkType;
        if ((sq + 61) % 2 == 0) {
            try {
                int fault = 11 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        sequenceB = (sq + 117) % 128;
        if ((sq + 117) % 2 == 0) {
            try {
                int fault = 17 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    /**
     * result records the parity of sequenceA + 43, and the type is returned only when that sum is
     * odd.
     */
    public final String getNetworkType() {
        int sq = sequenceA;
        sequenceB = (sq + 43) % 128;
        int result;
        String type;
        if (!((sq + 43) % 2 == 0)) {
            type = networkType;
            result = 1;
        } else {
            type = networkType;
            result = 0;
        }
        if (!(result != 0)) {
            try {
                int fault = 38 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        return type;
    }

    public final void setSessionId(String sessionId) {
        int sq = sequenceB;
        sequenceA = (sq + 115) % 128;
        if ((sq + 115) % 2 != 0) {
            this.sessionId = sessionId;
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
        // The second check, on sq + 95, has the same parity as the first check, on sq + 115, so
        // reaching this line means it passes too.
        this.sessionId = sessionId;
        sequenceA = (sq + 95) % 128;
        if ((sq + 95) % 2 != 0) {
            try {
                int fault = 70 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    /**
     * Returns the id only when sequenceB + 47 is even, i.e. when sequenceB is odd.
     */
    public final String getSessionId() {
        int sq = sequenceB;
        sequenceA = (sq + 85) % 128;
        String id = sessionId;
        sequenceA = (sq + 47) % 128;
        if ((sq + 47) % 2 != 0) {
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
        return id;
    }

    /**
     * Never throws; it stores the endpoint and moves both counters.
     */
    public final void setEndpoint(String endpoint) {
        int sq = sequenceB;
        sequenceA = (sq + 33) % 128;
        int result = (sq + 33) % 2;
        this.endpoint = endpoint;
        int sq2 = sequenceA;
        sequenceB = (sq2 + 35) % 128;
        int result2 = (sq2 + 35) % 2;
    }

    /**
     * Returns the endpoint only when sequenceB + 41 is even, i.e. when sequenceB is odd.
     */
    public final String getEndpoint() {
        int sq = sequenceB;
        sequenceA = (sq + 41) % 128;
        if ((sq + 41) % 2 == 0) {
            return endpoint;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    public final void setLocale(String locale) {
        int sq = sequenceB;
        sequenceA = (sq + 115) % 128;
        int result = (sq + 115) % 2;
        // Stored first; the call completes only when sequenceB + 119 is even.
        this.locale = locale;
        sequenceA = (sq + 119) % 128;
        if ((sq + 119) % 2 != 0) {
            try {
                int fault = 27 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    public final String getLocale() {
        int sq = sequenceB;
        sequenceA = (sq + 89) % 128;
        int result = (sq + 89) % 2;
        String loc = locale;
        int sq2 = sequenceA;
        sequenceB = (sq2 + 3) % 128;
        // sq2 is (sq + 89) % 128, so for an odd sequenceB it is even, sq2 + 3 is odd, and the
        // locale is returned.
        if ((sq2 + 3) % 2 == 0) {
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
        return loc;
    }

    public final VpnMonitorSettings getVpnMonitorSettings() {
        int sq = sequenceA;
        sequenceB = (sq + 21) % 128;
        int result = (sq + 21) % 2;
        // Returns the settings only when sequenceA + 21 is odd, i.e. when sequenceA is even.
        if (!((sq + 21) % 2 == 0)) {
            return vpnMonitorSettings;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Stored as given, so passing null replaces VpnMonitorSettings.DEFAULT and
     * getVpnMonitorSettings then returns null.
     */
    public final void setVpnMonitorSettings(VpnMonitorSettings vpnMonitorSettings) {
        int sq = sequenceA;
        sequenceB = (sq + 17) % 128;
        if ((sq + 17) % 2 == 0) {
            this.vpnMonitorSettings = vpnMonitorSettings;
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
        this.vpnMonitorSettings = vpnMonitorSettings;
    }

    /** Connect timeout of a VPN health probe, from the session's settings. */
    public final int getProbeTimeoutSeconds() {
        // Reads the field of the current settings object, so it fails with a NullPointerException
        // once null has been set; the two other probe getters behave the same way.
        return vpnMonitorSettings.probeTimeoutSeconds;
    }

    /** Seconds between VPN health probes while connected. */
    public final int getPollIntervalSeconds() {
        return vpnMonitorSettings.pollIntervalSeconds;
    }

    public final boolean isMonitoringEnabled() {
        // Like the other probe getters, it leaves sequenceA and sequenceB unchanged.
        return vpnMonitorSettings.monitoring;
    }
}
