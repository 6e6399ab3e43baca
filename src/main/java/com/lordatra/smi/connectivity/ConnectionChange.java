package com.lordatra.smi.connectivity;

import android.util.Log;

/**
 * Network change reported by ConnectivityReceiver: DISCONNECTED on a switch to mobile data, CONNECTED on a switch
 * to Wi-Fi.
 */
public enum ConnectionChange {
    CONNECTED,
    DISCONNECTED;

    /** The change on which the SDK (re)starts the VPN: leaving Wi-Fi for mobile data. */
    public static ConnectionChange vpnStartChange = DISCONNECTED;

    /** The change on which the user is sent the SD status while the SDK is not enabled. */
    public static ConnectionChange statusNotifyChange = DISCONNECTED;

    public String getPayload() {
        return name();
    }

    public static void log(String payload) {
        Log.i(ConnectionChange.class.getSimpleName(), payload);
    }
}
