/*
 * Runs one VPN connection attempt on a background thread and passes its outcome to a shared
 * SmiController. run asks SmiManager for a result and branches on its state. On success with full
 * credentials it runs a session task, then either requests VPN consent through a permission
 * activity or starts the service. On a missing credential or an unavailable state, it stores and
 * reports the result, stops the VPN and notifies listeners. Static counters kept modulo 128 are
 * shared by decodeString and getLogTag across all instances.
 */
package com.lordatra.smi.internal;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import com.lordatra.smi.ActivityLifecycleTracker;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SdStateChangeListener;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.config.SdSession;
import com.lordatra.smi.j.EventSender;
import com.lordatra.smi.ui.VpnPermissionActivity;
import com.lordatra.smi.wrapper.SmiSessionManager;
import com.lordatra.smi.wrapper.SmiVPNHandler;
import com.runtime.cipher.KeyStream;

public class VpnConnectThread extends Thread {

    private Context context;
    private String apiKey;
    private SmiResult smiResult;
    private String targetPackage = null;

    /**
     * Built once per instance; getLogTag is its only reader, returning it from the UI-thread
     * runnable in run.
     */
    private final String logTag = new StringBuilder().append(decodeString(0, '\ua762', 5).intern()).append( VpnConnectThread.class.getCanonicalName()).toString();

    /**
     * Both counters are read and rewritten on every decodeString and getLogTag call, always
     * reduced modulo 128 so they stay in 0..127.
     */
    private static int attemptCounter;
    private static long seedValue = 1224705454435592343L;
    private static int nextAttemptIndex = 1;
    private static char[] keyChars = {};

    // state used by decodeChars
    private static long charSeed;
    private static int charOffset;
    private static char charMask = '\u60a6';

    // Decodes an obfuscated string stored in keyChars.
    private static String decodeString(int offset, char xorMask, int length) {
        // Returns an empty string whenever the table holds fewer than offset + length chars, so an
        // out-of-range request never indexes past the array.
        if (keyChars.length < offset + length) return "";
        char[] buf = new char[length];
        int i = 0;
        while (i < length) {
            int counter = attemptCounter + 21;
            // Parity of attemptCounter + 21 picks the branch for each char; the value is also
            // stored back so later calls see it.
            nextAttemptIndex = counter % 128;
            if (counter % 2 == 0) {
                buf[i] = (char) (int) (keyChars[offset << i] - i * seedValue ^ xorMask);
                i += 125;
            } else {
                buf[i] = (char) (int) (keyChars[offset + i] ^ i * seedValue ^ xorMask);
                i++;
            }
        }
        String result = new String(buf);
        int counter = nextAttemptIndex + 13;
        // Advances the shared counter after the loop, for example nextAttemptIndex 120 gives (120
        // + 13) % 128 = 5.
        attemptCounter = counter % 128;
        return result;
    }

    // Decodes an obfuscated string using a key stream derived from key and state.
    private static String decodeChars(String text, String state, String key, int shift, char seed) {
        // Key needs at least 4 chars because the loop indexes keyCopy by (i + 3) % 4, and state
        // needs at least 3 because stateCopy[2] is changed.
        if (key == null || key.length() < 4 || state == null || state.length() < 3) return "";
        char[] keyBuf = key != null ? key.toCharArray() : null;
        char[] stateBuf = state != null ? state.toCharArray() : null;
        char[] textBuf = text != null ? text.toCharArray() : null;
        // Works on copies so the seed and shift tweaks and each KeyStream.advance step never touch
        // the caller's strings.
        char[] keyCopy = keyBuf.clone();
        char[] stateCopy = stateBuf.clone();
        keyCopy[0] = (char) (seed ^ keyCopy[0]);
        stateCopy[2] += (char) shift;
        int length = textBuf.length;
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            KeyStream.advance(keyCopy, stateCopy, i);
            // Each output char mixes the text char with one of the four key slots, chosen by (i +
            // 3) % 4, so i = 0 uses slot 3 and i = 1 uses slot 0.
            out[i] = (char) (int) (textBuf[i] ^ keyCopy[(i + 3) % 4] ^ charSeed ^ charOffset ^ charMask);
        }
        return new String(out);
    }

    public VpnConnectThread(String apiKey, Context context, String targetPackage) {
        this.context = context;
        this.apiKey = apiKey;
        this.targetPackage = targetPackage;
    }

    @Override
    public void run() {

        // The thread is built without a Runnable target, so Thread.run does nothing here and the
        // work below is the whole body.
        super.run();
        try {
            // Blocks this worker thread until SmiManager returns, so run must not be called on the
            // main thread directly.
            smiResult = SmiManager.getInstance().connect(apiKey, context, targetPackage);

            decodeString(5, '\0', 10).intern();
            smiResult.getSdState();
            decodeString(15, '\ua082', 12).intern();
            smiResult.getSdReason();

            if(smiResult.getSdState() == SdState.SD_AVAILABLE){
                decodeString(27, '\0', 16).intern();

                String username = smiResult.getUserName();
                String password = smiResult.getPassword();
                String hostname = smiResult.getVpnSdHost();
                // Concatenation turns the port number into text; the checks below then treat any
                // null or empty field as missing credentials.
                String port = smiResult.getVpnSdPort() + "";
                if ((username == null) || username.isEmpty()
                        || (password == null) || password.isEmpty()
                        || (hostname == null) || hostname.isEmpty()
                        || (port == null) || port.isEmpty()
                ) {
                    // A fresh result replaces the returned one so listeners see SD_NOT_AVAILABLE
                    // with the credentials reason instead of the available state.
                    SmiResult result = new SmiResult();
                    result.setSdState(SdState.SD_NOT_AVAILABLE);
                    result.setSdReason(SdReason.SD_NOT_AVAILABLE_VPN_CREDENTIALS_NOT_AVAILABLE);
                    SmiController.getInstance().sendMessage(decodeString(405, '\0', 38).intern());
                    EventSender.report(result);
                    SmiController.getInstance().setResult(result);
                    SmiController.getInstance().applyState();
                    SmiController.getInstance().setSdState(result.getSdState());
                    // Passes true here, unlike the unavailable-state branch which passes false.
                    SmiController.getInstance().stopVpn(true);
                    // The starting context gets a direct callback when it implements the listener,
                    // in addition to the registered listeners below.
                    if (context instanceof SdStateChangeListener) {
                        ((SdStateChangeListener) context).onChange(result);
                    }
                    SmiController.getInstance().notifyListeners(context, result);
                } else {
                    smiResult.setSdReason(SdReason.SD_REASON_NONE);
                    SmiController.getInstance().setResult(smiResult);

                    // Prepared before the task is built, since the task takes the session package
                    // from the controller.
                    SmiController.getInstance().prepareSession();
                    SessionVpnTask sessionVpnTask = new SessionVpnTask(context, username, password,
                            hostname, port, SmiController.getInstance().getSessionPackage());

                    decodeString(43, '\0', 34).intern();
                    // Called directly, not started, so the task runs to completion on this thread
                    // before VPN consent is checked.
                    sessionVpnTask.run();

                    decodeString(77, '\u5a0d', 34).intern();
                    decodeString(111, '\u1041', 18).intern();

                    // ask for VPN permission if it has not been granted yet
                    Intent vpnIntent = VpnService.prepare(context);
                    decodeString(129, '\ue9ef', 23).intern();
                    if (vpnIntent != null) {
                        decodeString(152, '\u5de3', 33).intern();
                        Intent intent = new Intent(context, VpnPermissionActivity.class);
                        // Started as a new task because the permission activity is launched from
                        // the tracked activity only by way of this intent.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if(SmiController.getInstance().getLifecycleCallbacks().getActivity() != null){
                            decodeString(185, '\0', 40).intern();
                            // startActivity is posted to the tracked activity's UI thread, and any
                            // exception there is printed rather than ending the app.
                            SmiController.getInstance().getLifecycleCallbacks().getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        getLogTag(VpnConnectThread.this);
                                        decodeChars("", "", "", 0, '\u28b0').intern();
                                        SmiController.getInstance().getLifecycleCallbacks().getActivity().startActivity(intent);
                                        getLogTag(VpnConnectThread.this);
                                        decodeChars("", "", "", 0, '\u75ca').intern();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            decodeString(225, '\u0286', 36).intern();
                            // With no tracked activity, only the flag is set so the request can be
                            // made once an activity is available.
                            ActivityLifecycleTracker.pendingPermissionRequest = true;
                        }
                    } else {
                        decodeString(261, '\0', 33).intern();
                        // Starts the service only when no profile is active, avoiding a second
                        // start for a running session.
                        if (SmiSessionManager.getInstance().getActiveProfile() == null) {
                            decodeString(294, '\0', 11).intern();
                            Intent startIntent = SmiVPNHandler.getStartIntent(context);
                            decodeString(305, '\u50dc', 30).intern();
                            // When service start is deferred, nothing is started here.
                            if (!SdSession.isServiceStartDeferred()) {
                                SmiVPNHandler.startSmiService(context, startIntent);
                            } else {

                                decodeString(335, '\0', 32).intern();
                            }
                            decodeString(367, '\udb42', 38).intern();
                        }
                    }

                }

            } else {
                // notify to UI
                SmiResult result = smiResult;
                // A WIFI state is logged as info; any other state is sent as a message with its
                // reason appended.
                if(smiResult.getSdState() == SdState.WIFI) {
                    SmiController.getInstance().logInfo(decodeString(443, '\0', 20).intern());
                } else {
                    SmiController.getInstance().sendMessage(decodeString(463, '\u6719', 9).intern()
                            +
                            smiResult.getSdReason());
                }
                EventSender.report(smiResult);
                SmiController.getInstance().setResult(smiResult);
                SmiController.getInstance().applyState();
                SmiController.getInstance().setSdState(result.getSdState());
                SmiController.getInstance().stopVpn(false);
                SmiController.getInstance().notifyListeners(context, smiResult);
            }
        } catch (Exception e) {
            // Any failure ends the attempt with only a printed trace, so no result is stored and
            // no listener is notified.
            e.printStackTrace();
        }
    }

    /**
     * Updates both shared counters modulo 128 and returns the given thread's log tag.
     */
    public static String getLogTag(VpnConnectThread param) {
        int counter = attemptCounter + 91;
        int next = counter % 128;
        nextAttemptIndex = next;
        String tag = param.logTag;
        if (counter % 2 == 0) {
            int c = 18 / 0;
        }
        next += 107;
        attemptCounter = next % 128;
        if (next % 2 != 0) {
            int c = 66 / 0;
        }
        return tag;
    }

}
