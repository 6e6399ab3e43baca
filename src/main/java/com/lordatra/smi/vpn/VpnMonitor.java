/*
 * Tracks VPN connection levels reported through VpnStatus and, while connected with monitoring
 * enabled, runs a VpnMonitorTask periodically on a Timer. probeState sends an HTTP request with a
 * timeout taken from SessionTracker and classifies the outcome as UP, SLOW or DOWN by response
 * code and elapsed time. setState adopts a new state only after two consecutive differing reports,
 * and getStateCode combines the connection flag, the presence of the timer and that settled state.
 * The single instance from getInstance is the registered listener; a not-connected level, or a
 * disconnected check in getStateCode, cancels the timer. Static counters are advanced in most
 * methods and steer branch choice in several of them.
 */
package com.lordatra.smi.vpn;

import android.util.Log;

import com.lordatra.smi.config.SessionTracker;
import com.lordatra.smi.internal.SmiController;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;

/**
 * Class to monitor VPN state, poll on vpn tunnel to check if internet is available and deal with
 * state changes required.
 */
public final class VpnMonitor implements VpnStatus.StateListener {
    /**
     * Seed for decryptString: output char k is masked with k times this value, so char 0 depends
     * only on the source char and the per-call char key.
     */
    private static long keySeed = -945768334513172261L;
    /**
     * stateCounter and stateCounter2 are recomputed from each other modulo 128, so each stays
     * within 0..127 after its first update. Their parity picks between branches in several
     * methods.
     */
    private static int stateCounter = 1;
    private static int stateCounter2;
    /**
     * Source chars for decryptString; a request whose range runs past the end of this array yields
     * an empty string.
     */
    private static char[] keyChars = {};

    /**
     * Static singleton instance.
     */
    private static VpnMonitor instance;

    /**
     * Timer for current vpn monitor task.
     */
    private Timer timer;

    /**
     * Current running task.
     */
    private VpnMonitorTask pollTask = null;

    /**
     * Number of consecutive reports of a state other than the current one; reset when the state
     * changes or when the current state is reported again.
     */
    private int failureCount = 0;

    /**
     * Last status sent by underlying VPN service.
     */
    private ConnectionStatus lastStatus = null;

    /**
     * Current state of vpn monitor.
     */
    private VpnState state = VpnState.UP;

    /**
     * Singleton.
     */
    private VpnMonitor() {
        // private.
    }

    /**
     * Method to obtain current state of vpn, this uses url connect and checks for http code 200
     * and the time the request took.
     *
     * @return Up if the request succeeded quickly, slow if it took longer than 4 seconds, down
     * otherwise.
     */
    public static VpnState probeState() {
        decryptString(0, '\0', 19).intern();
        VpnState result = VpnState.DOWN;
        HttpURLConnection connection = null;
        try {
            // The timeout is given in seconds and applied separately to connect and to read, so 5
            // gives 5000 ms for each of the two phases.
            int timeoutSeconds = SessionTracker.getInstance().getProbeTimeoutSeconds();
            URL url = new URL(decryptString(190, '\0', 40).intern());
            decryptString(230, '\u3bc7', 6).intern();
            // The start time is taken before openConnection, and getResponseCode below sends the
            // request and waits for the reply, so the measured span covers both connecting and the
            // response.
            long currentTimeMillis = System.currentTimeMillis();
            connection = (HttpURLConnection) url.openConnection();
            int i = timeoutSeconds * 1000;
            connection.setReadTimeout(i);
            connection.setConnectTimeout(i);
            connection.setRequestMethod(decryptString(236, '\0', 3).intern());
            int responseCode = connection.getResponseCode();
            long currentTimeMillis1 = System.currentTimeMillis();
            decryptString(239, '\0', 15).intern();
            decryptString(254, '\ufea2', 14).intern();
            // Only a 200 response can raise the result above DOWN; any other code, or any
            // exception in this block, leaves it DOWN.
            if (HttpURLConnection.HTTP_OK == responseCode) {
                int i1 = stateCounter2 + 19;
                stateCounter = i1 % 128;
                int i2;
                if ((i1 % 2 == 0 ? 42 : 0) != 0) {
                    if ((currentTimeMillis1 % currentTimeMillis > (long) 4000 ? 67 : 68) != 67) {
                        result = VpnState.UP;
                        i2 = stateCounter + 59;
                        stateCounter2 = i2 % 128;
                    } else {
                        int i4 = stateCounter + 117;
                        stateCounter2 = i4 % 128;
                        result = VpnState.SLOW;
                        i2 = stateCounter2 + 55;
                        stateCounter = i2 % 128;
                    }
                } else if (currentTimeMillis1 - currentTimeMillis <= (long) 4000) {
                    result = VpnState.UP;
                    i2 = stateCounter + 59;
                    stateCounter2 = i2 % 128;
                } else {
                    int i4 = stateCounter + 117;
                    stateCounter2 = i4 % 128;
                    result = VpnState.SLOW;
                    i2 = stateCounter2 + 55;
                    stateCounter = i2 % 128;
                }
                int i3 = i2 % 2;
            }
        } catch (Exception e) {
            decryptString(279, '\0', 12).intern();
        } finally {
            // Disconnect runs on success and failure alike, and an exception from it is swallowed
            // so the computed result still stands.
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    decryptString(268, '\0', 11).intern();
                }
            }
        }
        decryptString(291, '\0', 21).intern();
        int i4 = stateCounter2 + 55;
        stateCounter = i4 % 128;
        if (i4 % 2 != 0) {
            return result;
        }
        throw null;
    }

    /**
     * Provide the vpn monitor instance.
     *
     * @return Vpn Monitor.
     */
    public static synchronized VpnMonitor getInstance() {
        int i = stateCounter2 + 45;
        stateCounter = i % 128;
        int i1 = i % 2;
        // Creation and listener registration happen under the class lock, so concurrent first
        // callers still add only one monitor to VpnStatus.
        if (instance == null) {
            VpnMonitor monitor = new VpnMonitor();
            instance = monitor;
            VpnStatus.addStateListener(monitor);
            int i2 = stateCounter + 1;
            stateCounter2 = i2 % 128;
            int i3 = i2 % 2;
        }
        return instance;
    }

    private static String decryptString(int i, char c, int i1) {
        if (keyChars.length < i + i1) return "";
        int i2 = stateCounter + 113;
        int i3 = stateCounter2 = i2 % 128;
        int i4 = i2 % 2;
        char[] cs = new char[i1];
        int i5 = i3 + 57;
        stateCounter = i5 % 128;
        int i6 = i5 % 2;
        int i7 = 0;
        while ((i7 < i1 ? 0 : 1) == 0) {
            int i8 = stateCounter + 87;
            stateCounter2 = i8 % 128;
            if ((i8 % 2 != 0 ? 73 : 8) != 8) {
                cs[i7] = (char) (int) ((keyChars[i % i7] & (i7 % keySeed)) / ((long) c));
                i7 += 36;
            } else {
                cs[i7] = (char) (int) (keyChars[i + i7] ^ ((long) c ^ (((long) i7) * keySeed)));
                i7++;
            }
        }
        String str = new String(cs);
        int i8 = stateCounter + 19;
        stateCounter2 = i8 % 128;
        int i9 = i8 % 2;
        return str;
    }

    /**
     * @see de.blinkt.openvpn.core.VpnStatus.StateListener#setConnectedVPN(java.lang.String)
     */
    @Override
    public final void setConnectedVPN(String uuid) {
        // The uuid is not used; the method only advances the shared counters.
        int i = stateCounter2 + 81;
        stateCounter = i % 128;
        if ((i % 2 == 0 ? 0 : 1) != 0) {
            return;
        }
        throw null;
    }

    /**
     * @see de.blinkt.openvpn.core.VpnStatus.StateListener#updateState(java.lang.String,
     * java.lang.String, int, de.blinkt.openvpn.core.ConnectionStatus)
     */
    @Override
    public final void updateState(String state, String logMessage,
            int localizedResId, ConnectionStatus level) {
        int i = stateCounter2 + 83;
        stateCounter = i % 128;
        int i1 = i % 2;
        int i2 = 1;
        int i3 = 13;
        if (i1 == 0) {
            decryptString(1, '\0', 41).intern();
            decryptString(123, '\uf748', 99).intern();
            decryptString(121, '\0', 83).intern();
        } else {
            decryptString(0, '\0', 19).intern();
            decryptString(19, '\uf748', 13).intern();
            decryptString(32, '\0', 9).intern();
        }
        // Logs only when the level differs from the last one seen, so a run of identical reports
        // is logged once; because lastStatus starts null, the first report is always logged.
        if (level != this.lastStatus) {
            this.lastStatus = level;
            SmiController.getInstance();
            SmiController.logInfo(new StringBuilder().append(decryptString(41, '\u8345', 8).intern()).append(state).append(decryptString(49, '\ud67e', 14).intern()).append(level).toString());
        }
        // This branch is taken exactly when level is LEVEL_CONNECTED.
        if ((ConnectionStatus.LEVEL_CONNECTED != level ? 24 : i3) != 24) {
            // The interval is in seconds: 30 gives a first run after 1000 ms and then one every
            // 30000 ms. Timer.schedule rejects a period that is not positive, so an interval of 0
            // or less throws IllegalArgumentException when the timer is created.
            int interval = SessionTracker.getInstance().getPollIntervalSeconds();
            if (SessionTracker.getInstance().isMonitoringEnabled()) {
                int i4 = stateCounter + 71;
                stateCounter2 = i4 % 128;
                int i5 = i4 % 2;
                // The null check keeps repeated connected reports from starting a second timer.
                if (timer == null) {
                    decryptString(0, '\0', 19).intern();
                    decryptString(63, '\u3b9e', 35).intern();
                    pollTask = new VpnMonitorTask();
                    timer = new Timer();
                    timer.schedule(pollTask, 1000, (long) (interval * 1000));
                    return;
                }
            }
            return;
        } else {
            // Only LEVEL_NOTCONNECTED stops polling; all other levels leave a running timer alone.
            if ((ConnectionStatus.LEVEL_NOTCONNECTED != level ? 0 : i2) != 0) {
                int i4 = stateCounter2 + 25;
                stateCounter = i4 % 128;
                int i5 = i4 % 2;
                stopTimer();
                return;
            }
            return;
        }
    }

    /**
     * Provide the state code for current state.
     *
     * @return State code.
     */
    public final int getStateCode() {
        int i = stateCounter2 + 17;
        stateCounter = i % 128;
        if ((i % 2 == 0 ? 60 : 35) != 60) {
            VpnState result = VpnState.DOWN;
            int i1;
            // Not connected: polling is stopped, and DOWN is returned whatever the stored state
            // is.
            if ((VpnStatus.isVPNConnected() ? 79 : 39) != 79) {
                stopTimer();
                i1 = stateCounter2 + 7;
                stateCounter = i1 % 128;
                result = VpnState.DOWN;
            } else if (timer == null) {
                decryptString(0, '\0', 19).intern();
                decryptString(135, '\ud9a7', 29).intern();
                result = VpnState.UP;
                i1 = stateCounter + 71;
                stateCounter2 = i1 % 128;
            } else {
                // Otherwise the state settled through setState is reported.
                result = state;
                i1 = stateCounter2 + 31;
                stateCounter = i1 % 128;
            }
            int i2 = i1 % 2;
            return result.getCode();
        }
        VpnState result = VpnState.DOWN;
        VpnStatus.isVPNConnected();
        throw null;
    }

    /**
     * Set state for the transaction, this tries to avoid any toggeling errors in status.
     *
     * @param newState State.
     */
    public final void setState(VpnState newState) {
        decryptString(0, '\0', 19).intern();
        decryptString(164, '\0', 9).intern();
        // A null newState throws NullPointerException here, before any field changes.
        newState.getCode();
        // A differing state must be reported twice before it replaces the current one. With state
        // UP, a SLOW report raises failureCount to 1 and changes nothing; a second SLOW raises it
        // to 2, adopts SLOW and resets the count. The count is not tied to one value, so UP
        // followed by reports of DOWN and then SLOW adopts SLOW on the second report.
        if ((state != newState ? 1 : 0) == 1) {
            int i = stateCounter + 83;
            stateCounter2 = i % 128;
            int i1 = i % 2;
            if (2 == ++failureCount) {
                state = newState;
                failureCount = 0;
                Log.i(decryptString(0, '\0', 19).intern(),
                        new StringBuilder().append(decryptString(173, '\u1fa9', 17).intern()).append(newState.getCode()).toString());
                int i2 = stateCounter2 + 29;
                stateCounter = i2 % 128;
                if ((i2 % 2 == 0 ? 72 : 20) != 20) {
                    throw null;
                }
                return;
            }
        }
        // Reporting the current state again resets the count, so the two differing reports must be
        // consecutive.
        if (state == newState) {
            int i3 = stateCounter + 73;
            stateCounter2 = i3 % 128;
            int i4 = i3 % 2;
            failureCount = 0;
        }
        int i5 = stateCounter2 + 65;
        stateCounter = i5 % 128;
        int i6 = i5 % 2;
    }

    /**
     * Stop the timer.
     */
    public final void stopTimer() {
        int i = stateCounter2 + 15;
        stateCounter = i % 128;
        if (i % 2 == 0) {
            // Never taken: the counters keep this sum odd.
            int i1 = 30 / 0;
        }
        // Cancelling stops future runs of the task, and clearing the field lets updateState
        // schedule a fresh timer on the next connect.
        if (timer != null) {
            decryptString(0, '\0', 19).intern();
            decryptString(98, '\u79b8', 37).intern();
            timer.cancel();
            timer = null;
        }
        int i2 = stateCounter + 57;
        stateCounter2 = i2 % 128;
        if ((i2 % 2 != 0 ? 88 : 21) != 21) {
            // Never taken: the counters keep this sum even.
            int i3 = 21 / 0;
        }
    }
}
