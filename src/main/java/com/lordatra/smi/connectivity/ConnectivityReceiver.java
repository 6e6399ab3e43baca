/*
 * Reacts to connectivity broadcasts by reading the active network from ConnectivityManager,
 * recording a network name in SdSession and keeping the last handled network type in static state.
 * With that state, a move onto mobile data or onto Wi-Fi is reported once to the single registered
 * StateListener. A move onto mobile data also passes a report to ProvisionThread and resets the
 * SessionTracker before sending its analytics. updateNetworkState seeds the last type and creates
 * the IntentChecker that onReceive consults, so it must run before the first mobile broadcast. All
 * state is static and shared by every receiver instance.
 */
package com.lordatra.smi.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.carrier.ProvisionThread;
import com.lordatra.smi.config.SdSession;
import com.lordatra.smi.usage.SessionTracker;
import com.lordatra.smi.upload.ErrorReporter;

/**
 * Tracks changes of the active network and notifies the registered listener
 * when it switches to mobile data or to Wi-Fi.
 */
public final class ConnectivityReceiver extends BroadcastReceiver {
    private static int counter = 1;
    /**
     * Mixed into decode, multiplied by each character's position.
     */
    private static long xorKey;
    /**
     * Table read by decode at offset + i; with 200 entries, offset + length must not exceed 200.
     */
    private static char[] encodedChars;
    private static int stateIndex;

    static {
        initTables();
        decode(195, (char) 64516, 5).intern();
        int counter2 = stateIndex + 33;
        counter = counter2 % 128;
        if (counter2 % 2 == 0) {
            int trap = 89 / 0;
        }
    }

    /**
     * Must run before any decode call; the static initializer calls it first.
     */
    public static void initTables() {
        xorKey = -4677198301342910497L;
        encodedChars = new char[200];
    }

    /**
     * -1 until a connected network is seen; otherwise a ConnectivityManager type constant.
     */
    private static int lastNetworkType = -1;
    /**
     * Recomputed on each broadcast handled by onReceive; false until then.
     */
    private static boolean usingMobileData = false;

    /**
     * May be null; every notification checks it first.
     */
    private static StateListener listener = null;
    private static IntentChecker intentChecker = null;

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public static void setListener(StateListener newListener) {
        int counter2 = stateIndex + 113;
        counter = counter2 % 128;
        listener = newListener;
        if (counter2 % 2 == 0) {
            int trap = 22 / 0;
        }
        int counter3 = counter + 1;
        stateIndex = counter3 % 128;
        if (counter3 % 2 != 0) {
            throw null;
        }
    }

    /**
     * Records the current network type so the first broadcast does not report a switch that was
     * already in effect, and creates the IntentChecker once.
     */
    public static void updateNetworkState(Context context) {
        ConnectivityManager cm;
        int counter2 = counter + 11;
        stateIndex = counter2 % 128;
        if (counter2 % 2 != 0) {
            cm = (ConnectivityManager) context.getSystemService(decode(1, (char) 1957, 45).intern());
        } else {
            cm = (ConnectivityManager) context.getSystemService(decode(0, (char) 1957, 12).intern());
        }

        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null) {
                counter2 = counter + 31;
                stateIndex = counter2 % 128;

                if (networkInfo.isConnected()) {
                    counter2 = counter + 33;
                    stateIndex = counter2 % 128;
                    // For example, starting on Wi-Fi stores TYPE_WIFI, so a later Wi-Fi broadcast
                    // reaches the final else in onReceive and notifies nobody.
                    lastNetworkType = networkInfo.getType();
                    decode(40, (char) 0, 23).intern();
                }
            }

            if (intentChecker == null) {
                intentChecker = new ConnectionInfoReader();
            }
        } else {
            decode(12, (char) 10324, 28).intern();
        }
    }

    /**
     * Returns the value from the most recent onReceive.
     */
    public static boolean isUsingMobileData() {
        int counter2 = counter + 107;
        stateIndex = counter2 % 128;
        if (counter2 % 2 != 0) {
            throw null;
        }
        boolean ret = usingMobileData;

        int stateIndex2 = stateIndex + 7;
        counter = stateIndex2 % 128;
        if (stateIndex2 % 2 == 0) {
            throw null;
        }
        return ret;
    }

    /**
     * Decodes an entry of the obfuscated string table.
     */
    private static String decode(int offset, char key3, int length) {
        int counter2 = stateIndex + 29;
        counter = counter2 % 128;

        char[] out = new char[length];
        int counter3;

        for (int i = 0; i < length; i++) {
            counter3 = stateIndex + 75;
            counter = counter3 % 128;

            // The product i * xorKey is a long; casting the result to char keeps only its low 16
            // bits, so for i = 0 the output is just the table character XOR key3.
            out[i] = (char) (int)(encodedChars[offset + i] ^ (i * xorKey) ^ key3);
        }

        String str = new String(out);
        counter2 = counter + 17;
        stateIndex = counter2 % 128;
        if (counter2 % 2 != 0) {
            throw null;
        }
        return str;
    }

    /**
     * Runs on each connectivity broadcast. If updateNetworkState has not run, intentChecker is
     * null, so a mobile broadcast throws, and the catch turns that into an error report.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {

        int counter3 = stateIndex + 97;
        counter = counter3 % 128;

        try {
            decode(63, (char) 0, 12).intern();

            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(decode(0, (char) 1957, 12).intern());

            if (cm != null) {
                NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
                int counter4;

                // Above Android Q (API 29) a fixed name is stored; on older releases the telephony
                // network type is mapped through SdSession.toNetworkName.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    SdSession.networkType = decode(80, (char) 0, 7).intern();

                    counter4 = stateIndex + 39;
                    counter = counter4 % 128;
                } else {
                    counter4 = stateIndex + 33;
                    counter = counter4 % 128;

                    TelephonyManager telMan = (TelephonyManager) context
                            .getSystemService(decode(75, (char) 27222, 5).intern());

                    SdSession.networkType = SdSession.toNetworkName(telMan.getNetworkType());
                }

                // True only when connected on a non-Wi-Fi network while SmiManager is not enabled;
                // a connected Ethernet network also counts.
                usingMobileData = activeNetInfo != null && activeNetInfo.isConnected()
                        && activeNetInfo.getType() != ConnectivityManager.TYPE_WIFI
                        && !SmiManager.getInstance().isEnabled();

                if (activeNetInfo != null && activeNetInfo.isConnected()) {
                    boolean mobile;
                    if (activeNetInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
                        mobile = false;
                    } else {
                        counter4 = counter + 83;
                        stateIndex = counter4 % 128;
                        mobile = true;
                    }

                    decode(87, (char) 0, 6).intern();
                    activeNetInfo.getType();
                    decode(93, (char) 60308, 2).intern();

                    // A mobile network is reported when the checker matches the intent or the last
                    // type was not mobile. A repeated mobile broadcast with no match falls through
                    // to the final else.
                    if (mobile && (intentChecker.matches(intent)
                            || lastNetworkType != ConnectivityManager.TYPE_MOBILE)) {
                        decode(95, (char) 11546, 31).intern();
                        ProvisionThread.setReport(decode(126, '\0', 2).intern());
                        // TYPE_WIFI is 1, so this stores 0, which equals TYPE_MOBILE and marks
                        // mobile as the current network.
                        lastNetworkType = ConnectivityManager.TYPE_WIFI - 1;

                        // A move onto mobile is reported as DISCONNECTED, a move onto Wi-Fi as
                        // CONNECTED.
                        ConnectionChange currentState = ConnectionChange.DISCONNECTED;

                        if (null != listener) {
                            listener.onStateChanged(currentState);
                        }

                        SessionTracker mUsageTracker = SessionTracker.getInstance();
                        // Reset comes before sendAnalytics, so the analytics follow the cleared
                        // session.
                        mUsageTracker.reset();
                        mUsageTracker.sendAnalytics();
                    } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI
                            && lastNetworkType != ConnectivityManager.TYPE_WIFI) {
                        // Reached only when the previous type was not Wi-Fi, so repeated Wi-Fi
                        // broadcasts notify once.
                        counter4 = counter + 5;
                        stateIndex = counter4 % 128;

                        decode(128, (char) 34088, 29).intern();
                        lastNetworkType = ConnectivityManager.TYPE_WIFI;
                        ConnectionChange currentState = ConnectionChange.CONNECTED;

                        if (null != listener) {
                            counter4 = stateIndex + 21;
                            counter = counter4 % 128;

                            listener.onStateChanged(currentState);
                        }
                    } else {
                        // Other connected types, and unchanged mobile or Wi-Fi, update nothing
                        // here.
                        decode(157, (char) 26478, 9).intern();
                    }
                }
            } else {
                // Without a ConnectivityManager, no state is changed.
                counter3 = counter + 15;
                stateIndex = counter3 % 128;

                if (counter3 % 2 != 0) {
                    decode(126, (char) 10324, 102).intern();
                } else {
                    decode(12, (char) 10324, 28).intern();
                }
            }
        } catch (Exception ex) {
            // Nested so that a failure while reporting cannot escape onReceive.
            try {
                ErrorReporter.report(ErrorReporter.resolveTag(ErrorReporter.LogTag.CONNECTIVITY),
                        ErrorReporter.resolveCategory(ErrorReporter.Category.ERROR),
                        decode(166, (char) 0, 29).intern() + ex, -1);
            } catch (Exception ignored) {
            }
        }
    }
}
