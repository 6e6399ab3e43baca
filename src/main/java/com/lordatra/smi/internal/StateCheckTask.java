/*
 * Runnable that runs SdStateMonitor.checkSdState on the thread newLog starts.
 */
package com.lordatra.smi.internal;

public final class StateCheckTask implements Runnable {

    @Override
    public final void run() {
        SdStateMonitor.checkSdState();
    }
}
