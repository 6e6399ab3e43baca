/*
 * Reacts to connection changes by starting or stopping the VPN through SmiController, or by
 * launching SmiIntentService, depending on SdSession.enabled. In the enabled case, pendingState
 * records whether a change other than vpnStartChange has been seen. The first such change sets
 * pendingState to 1 and then either stops or starts the VPN. A later vpnStartChange clears it to 0
 * and starts OpenVPN only when the controller is started or the Freezone UI is shown. In the
 * disabled case, a ready session sends an event for status notifications and starts the service
 * when the user is logged in and the UI is shown. The static block fills the key table before any
 * decoding.
 */
package com.lordatra.smi.connectivity;

import android.content.Context;
import android.content.Intent;

import com.lordatra.freezone.AppSession;
import com.lordatra.freezone.ui.FreezoneUi;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiIntentService;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.config.SdSession;
import com.lordatra.smi.config.SessionTracker;
import com.lordatra.smi.j.EventSender;
import com.lordatra.smi.internal.SmiController;

public final class SdStateListener implements StateListener {

    private static int counter = 1;
    private static int nextIndex = 0;
    private static char[] keyChars;
    private static long keyLong;

    /**
     * Set to -1 at class load, to 1 after a change other than vpnStartChange in the enabled path,
     * and to 0 once a vpnStartChange consumes it.
     */
    private static int pendingState;

    private static String decodeString(int offset, char key, int length) {
        int step = counter + 57;
        nextIndex = step % 128;
        char[] result;
        int k;
        if (step % 2 != 0) {
            k = 1;
            result = new char[length];
        } else {
            k = 0;
            result = new char[length];
        }
        for (; k < length; k++) {
            result[k] = (char) (keyChars[(offset + k)] ^ k * keyLong ^ key);
            nextIndex = (counter + 51) % 128;
        }
        return new String(result);
    }

    @Override
    public final void onStateChanged(ConnectionChange change) {
        int step = counter + 49;
        nextIndex = step % 128;
        if (step % 2 != 0) {
            decodeString(22, '\0', 5).intern();
            decodeString(0, '\0', 74).intern();
        } else {
            decodeString(23, '\0', 3).intern();
            decodeString(0, '\0', 8).intern();
        }
        // Every call logs the payload before branching, whichever path follows.
        ConnectionChange.log(change.getPayload());
        if (SdSession.enabled) {
            int enabledStep = counter + 25;
            nextIndex = enabledStep % 128;
            if (enabledStep % 2 != 0) {
                decodeString(106, '\0', 107).intern();
            } else {
                decodeString(8, '\0', 15).intern();
            }
            // Reference comparison: only the vpnStartChange instance itself takes this path.
            if (ConnectionChange.vpnStartChange == change) {
                SessionTracker.getSdkSettings();
                // Consumes the pending marker, so a second vpnStartChange in a row falls to the
                // unconditional start below.
                if (pendingState == 1) {
                    int resumeStep = counter + 51;
                    nextIndex = resumeStep % 128;
                    pendingState = 0;
                    if (resumeStep % 2 != 0) {
                        decodeString(121, '\0', 73).intern();
                    } else {
                        decodeString(26, '\0', 24).intern();
                    }
                    // A started controller gets OpenVPN started regardless of the UI; otherwise it
                    // starts only when the Freezone UI is shown.
                    if (SmiController.getInstance().isStarted()) {
                        SmiController.getInstance().startOpenVpn();
                        decodeString(50, '\u57df', 11).intern();
                        return;
                    }
                    nextIndex = (counter + 25) % 128;
                    if (!FreezoneUi.isShown()) {
                        decodeString(61, '\u9fd5', 40).intern();
                        return;
                    }
                    SmiController.getInstance().startOpenVpn();
                    decodeString(50, '\u57df', 11).intern();
                    return;
                }
                // No pending change was recorded, so OpenVPN is started directly.
                decodeString(101, '\uc603', 24).intern();
                SmiController.getInstance().startOpenVpn();
                return;
            }
            decodeString(125, '\uab2b', 13).intern();
            // Only the first such change after a clear acts; repeats while pendingState is 1 make
            // no VPN call.
            if (pendingState != 1) {
                nextIndex = (counter + 13) % 128;
                pendingState = 1;
                // A pending SD_AVAILABLE state stops the VPN and any other state starts it; both
                // paths then send an event with the app context.
                if (SmiController.getInstance().getPendingSdState() == SdState.SD_AVAILABLE) {
                    // Moving counter shifts the parity tests in decodeString and in the later
                    // branches.
                    counter = (nextIndex + 49) % 128;
                    decodeString(138, '\uc554', 9).intern();
                    SmiController.getInstance().stopVpn(false);
                    EventSender.send(SmiManager.getInstance().getAppContext());
                    return;
                }
                decodeString(147, '\ufbd9', 15).intern();
                SmiController.getInstance().startOpenVpn();
                EventSender.send(SmiManager.getInstance().getAppContext());
            }
        } else {
            decodeString(162, '\u619d', 15).intern();
            // The disabled path never reads or changes pendingState.
            if (SdSession.isReady()) {

                // The event goes out only for the statusNotifyChange instance, independent of the
                // login check below.
                if (ConnectionChange.statusNotifyChange == change) {
                    EventSender.send(SmiManager.getInstance().getAppContext());
                }

                // start the smi service if logged in and FZ is shown
                if (AppSession.getInstance().isLoggedIn() && FreezoneUi.isShown()) {
                    Context context = SmiManager.getInstance().getAppContext();
                    String action = decodeString(177, '\0', 11).intern();
                    // Explicit intent aimed at SmiIntentService, carrying an action built by
                    // decodeString.
                    Intent intent = new Intent(context, SmiIntentService.class);
                    intent.setAction(action);
                    SmiIntentService.startSmiService(intent);
                }
            }
        }
    }

    /**
     * Must run before any decodeString call: it sets keyLong and allocates the 208-char table that
     * bounds every offset+length.
     */
    public static void initKeys() {
        keyLong = -628916257768788058L;
        char[] ctmp = new char[208];
        keyChars = ctmp;
    }

    static {
        // Keys are set first; pendingState = -1 is not 1, so the first enabled change other than
        // vpnStartChange counts as new.
        initKeys();
        decodeString(20 + 168, (char) 0, 20).intern();
        pendingState = -1;
        int step = counter + 7;
        nextIndex = step % 128;
    }
}
