/*
 * Watches VPN log messages and reacts to three text patterns: it re-validates the host package,
 * starts a background VPN stop, or starts a background status check. newLog is the listener entry
 * point. It shares static flags with checkSdState and with the tasks it starts, so a new check or
 * stop is not started while one is flagged as pending. checkSdState reads ChannelHandler's status,
 * and for anything other than IDLE or PENDING it records a not-available result, stops the VPN,
 * stores a numeric code in lastResultCode, sends events and reports failure to SmiController.
 */
package com.lordatra.smi.internal;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lordatra.freezone.AppSession;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.config.SdSession;
import com.lordatra.smi.config.VpnErrorCode;
import com.lordatra.smi.j.EventSender;
import com.lordatra.smi.net2.ChannelHandler;

import de.blinkt.openvpn.core.LogItem;
import de.blinkt.openvpn.core.VpnStatus;

import java.nio.ByteBuffer;

/**
 * A log listener whose state lives entirely in static fields, so the single object from
 * getInstance only forwards log callbacks into that shared state.
 */
public final class SdStateMonitor implements VpnStatus.LogListener {
    private static SdStateMonitor instance;

    /**
     * decrypt reads entries offset through offset+length-1, and every call here stays within the
     * 514 entries: the highest, offset 494 with length 20, ends exactly at 514.
     */
    private static long stringKey;
    private static char[] stringTable;

    static {
        // Runs before any static method can reach decrypt, so stringTable is never null there.
        initStrings();
    }

    /**
     * Set while newLog re-validates the package. It is cleared after a successful check or by
     * resetFlags, and it stays true after a failed check, which makes isReady report true.
     */
    private static boolean stateFileReset = false;
    /**
     * Set by newLog just before it starts StateCheckTask and cleared in checkSdState's finally
     * block, so it blocks further checks until the running one ends, including on early return or
     * exception.
     */
    private static boolean checkApiSdStateInProgress = false;

    /**
     * Stays -1 until checkSdState sees a non-healthy status; after that it holds a VpnErrorCode
     * value, or 0 when the status is not one of the eight limit values.
     */
    public static int lastResultCode = -1;

    /**
     * Set when the first log pattern appears and consumed by the second pattern, so a stop is only
     * scheduled if the first pattern was seen before the second.
     */
    private static boolean logChangePending = false;
    /**
     * Set when VpnStopTask is started and cleared only by resetFlags, so after one stop newLog
     * starts no further stop or check until reset.
     */
    private static boolean stateFileChangePending = false;

    private SdStateMonitor() {}

    /**
     * Clears only the two flags read by isReady and leaves logChangePending and
     * checkApiSdStateInProgress as they are.
     */
    public static void resetFlags() {
        stateFileReset = false;
        stateFileChangePending = false;
    }

    /**
     * Reads the bytes as 16-bit chars in ByteBuffer's default big-endian order. Any throwable
     * falls back to a zero-filled table of the same size, so decrypt never indexes a null array.
     */
    public static void initStrings() {
        try {
            stringKey = 2883976534101225153L;
            char[] table = new char[514];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(table, 0, 514);
            stringTable = table;
        } catch (Throwable t) {
            stringTable = new char[514];
        }
    }

    /**
     * Lazily creates the instance on the first call and returns that same object afterwards.
     */
    public static SdStateMonitor getInstance() {
        if (instance == null) {
            instance = new SdStateMonitor();
        }

        return instance;
    }

    // Decodes a string from the encoded character table.
    private static String decrypt(int offset, char key, int length) {
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            result[i] = (char) (stringTable[offset + i] ^ i * stringKey ^ key);
        }
        return new String(result);
    }

    /**
     * True while a failed package validation is flagged, or after a stop task was started and
     * before resetFlags runs.
     */
    public static boolean isReady() {
        return (stateFileReset || stateFileChangePending);
    }

    /**
     * Runs on the thread started for StateCheckTask. An invalid session returns without any
     * change, but the finally block still clears the in-progress flag.
     */
    public static void checkSdState() {
        String TAG = decrypt(0, '\ub3f2', 19).intern();
        decrypt(353, '\ua009', 27).intern();
        try {
            if (SdSession.isSessionInvalid()) {
                return;
            }

            ChannelHandler.SdStatus sdStatus = ChannelHandler.getStatus();
            Log.i(TAG, decrypt(380, '\u8a53', 23).intern() + sdStatus);
            // Only IDLE and PENDING count as healthy; every other status takes the stop-and-report
            // path below.
            if (sdStatus != ChannelHandler.SdStatus.IDLE && sdStatus != ChannelHandler.SdStatus.PENDING) {
                decrypt(403, '\0', 31).intern();
                SmiResult sdNotifyResult = new SmiResult();
                sdNotifyResult.setSdState(SdState.SD_NOT_AVAILABLE);
                // Gateway connection failure is the default reason for statuses outside the two
                // limit groups.
                SdReason sdReason = SdReason.SD_NOT_AVAILABLE_GW_CONNECTION_FAILURE;
                switch (sdStatus) {
                    case USER_LIMIT_A:
                    case USER_LIMIT_B:
                    case USER_LIMIT_C:
                    case USER_LIMIT_D:
                        sdReason = SdReason.SD_NOT_AVAILABLE_USER_LIMIT_EXCEEDED;
                        break;
                    case PROMO_LIMIT_A:
                    case PROMO_LIMIT_B:
                    case PROMO_LIMIT_C:
                    case PROMO_LIMIT_D:
                        sdReason = SdReason.SD_NOT_AVAILABLE_PROMOTION_LIMIT_EXCEEDED;
                        break;
                }
                sdNotifyResult.setSdReason(sdReason);
                // The same result object is sent to EventSender and stored on the controller, and
                // its reason is passed to fail at the end.
                EventSender.notifyResult(sdNotifyResult);
                SmiController.getInstance().setResult(sdNotifyResult);

                SmiController.getInstance().stopVpn(true);

                // Read after the VPN has been stopped and may be null, which the branches below
                // check.
                Context vpnViewContext = SmiController.getInstance().getContext();

                // Example: USER_LIMIT_B maps to VpnErrorCode.USER_LIMIT_B's code, while a
                // non-healthy status outside the eight limit values leaves 0.
                int statusCode = 0;
                switch(sdStatus){
                    case USER_LIMIT_A:
                        statusCode =  VpnErrorCode.USER_LIMIT_A.getCode();
                        break;
                    case USER_LIMIT_B:
                        statusCode = VpnErrorCode.USER_LIMIT_B.getCode();
                        break;
                    case USER_LIMIT_C:
                        statusCode = VpnErrorCode.USER_LIMIT_C.getCode();
                        break;
                    case USER_LIMIT_D:
                        statusCode = VpnErrorCode.USER_LIMIT_D.getCode();
                        break;
                    case PROMO_LIMIT_A:
                        statusCode = VpnErrorCode.PROMO_LIMIT_A.getCode();
                        break;
                    case PROMO_LIMIT_B:
                        statusCode = VpnErrorCode.PROMO_LIMIT_B.getCode();
                        break;
                    case PROMO_LIMIT_C:
                        statusCode = VpnErrorCode.PROMO_LIMIT_C.getCode();
                        break;
                    case PROMO_LIMIT_D:
                        statusCode = VpnErrorCode.PROMO_LIMIT_D.getCode();
                        break;
                }

                lastResultCode = statusCode;
                Log.i(TAG, decrypt(434, '\0', 14).intern() + statusCode);
                // For in-app VPNs the status is always set. The START event goes to the VPN view
                // context only outside free zone, and the messaging event goes to the visible
                // activity if there is one. Otherwise the STOP event and the status are sent only
                // when a context exists.
                if (SmiController.getInstance().getVpnType() == VpnType.IN_APP) {
                    Activity visibleActivity =   SmiController.getInstance().getLifecycleCallbacks().getActivity();
                    SmiController.getInstance().setStatus(statusCode);

                    if (vpnViewContext != null && !AppSession.getInstance().isFreeZone()) {
                        decrypt(468, '\0', 26).intern();
                        EventSender.send(vpnViewContext, EventSender.EventType.START, statusCode);
                    }
                    if (visibleActivity != null) {
                        EventSender.setContext(visibleActivity);
                        EventSender.send(visibleActivity, MessagingEvents.toEventType(
                                SmiController.getInstance().getMessagingType()), statusCode);
                    }
                } else if (vpnViewContext != null) {

                    decrypt(448, '\u0983', 20).intern();
                    EventSender.setContext(vpnViewContext);
                    EventSender.send(vpnViewContext, EventSender.EventType.STOP, statusCode);
                    SmiController.getInstance().setStatus(statusCode);
                }

                // Reached on every non-healthy path, whichever event branch ran.
                SmiController.getInstance().fail(sdNotifyResult.getSdReason());
            } else {
                decrypt(494, '\0', 20).intern();
            }
        }
        catch (Exception ex) {
            // Exceptions are printed and swallowed, so the task thread ends normally.
            ex.printStackTrace();
            ex.getMessage();
        }
        finally {
            checkApiSdStateInProgress = false;
        }
    }

    /**
     * Reads each message through the visible activity and does nothing when none is visible. It
     * checks the three patterns in order, and only the first match acts.
     */
    @Override
    public final void newLog(LogItem logItem) {
        decrypt(0, '\ub3f2', 19).intern();

        Activity activity = SmiController.getInstance().getLifecycleCallbacks().getActivity();
        if (activity != null) {
            logItem.getString(activity);
            String msg = logItem.getString(activity);
            if (msg.contains(decrypt(19, '\0', 3).intern())) {
                logChangePending = true;

                // Validation runs only if none is flagged. On an invalid package it logs, stops
                // the VPN, clears the pending marker and returns with stateFileReset still true,
                // so later matches skip validation.
                if (!stateFileReset) {
                    stateFileReset = true;
                    SmiController.getInstance().logError(decrypt(22, '\uce48', 12).intern());
                    decrypt(34, '\0', 18).intern();
                    SmiManager.getInstance().getPackageName();
                    if (!SdSession.isPackageValid(SmiManager.getInstance().getPackageName())) {
                        decrypt(52, '\u3a71', 27).intern();
                        SmiController.getInstance().logError(decrypt(79, '\ub59f', 22).intern());
                        SmiController.getInstance().stopVpn(true);
                        logChangePending = false;
                        return;
                    }
                    decrypt(101, '\0', 37).intern();
                    stateFileReset = false;
                }

            } else if (msg.contains(decrypt(138, '\ubad9', 27).intern())) {
                decrypt(165, '\ubc53', 29).intern();

                // Starts a stop only if the first pattern came earlier, and only if no stop is
                // already scheduled and no check is running.
                if (logChangePending) {
                    decrypt(194, '\0', 30).intern();
                    if (!stateFileChangePending && !checkApiSdStateInProgress) {
                        stateFileChangePending = true;
                        new Thread(new VpnStopTask()).start();
                    }
                }
                // Cleared whatever happened, so the next stop again needs a fresh first-pattern
                // message.
                logChangePending = false;

            } else if (msg.contains(decrypt(224, '\uabb1', 30).intern())) {
                decrypt(254, '\0', 30).intern();
                // A new check starts only when no check is running and no stop is scheduled. An
                // invalid package stops the VPN directly instead.
                if (!checkApiSdStateInProgress && !stateFileChangePending) {
                    if (!SdSession.isPackageValid(SmiManager.getInstance().getPackageName())) {
                        decrypt(284, '\ud40a', 31).intern();
                        SmiController.getInstance().logError(decrypt(79, '\ub59f', 22).intern());
                        SmiController.getInstance().stopVpn(true);
                    } else {
                        decrypt(315, '\0', 38).intern();
                        // Set before the thread starts, so a message arriving while the check runs
                        // cannot start a second one.
                        checkApiSdStateInProgress = true;
                        new Thread(new StateCheckTask()).start();
                    }
                }
            }
        }
    }

    // Rethrows any throwable without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure makes the cast unchecked, so a checked throwable propagates unchanged
        // without being declared.
        throw (T) thrown;
    }
}
