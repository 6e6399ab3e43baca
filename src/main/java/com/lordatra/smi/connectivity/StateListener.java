package com.lordatra.smi.connectivity;

/**
 * Notified with CONNECTED on moves to Wi-Fi, DISCONNECTED on moves to mobile.
 */
public interface StateListener {
    void onStateChanged(ConnectionChange state);
}
