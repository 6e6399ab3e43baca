/*
 * Holds the SDK's per-process settings (API key, context, notification icon, messaging and VPN
 * type, target package) in one lazily created singleton and drives the VPN session from them. The
 * entry points init, startWithType, startWithPackages and startForTarget all lead to
 * startInternal. That method rejects devices below Android 5.1 and otherwise calls initialize,
 * which stores the settings, registers activity lifecycle callbacks and launches a
 * VpnConnectThread. stop, fail and refresh build or reuse an SmiResult and push it through
 * notifyListeners. State changes take two steps: setSdState records a pending SdState and
 * applyState copies it into the current one. Much of the work is skipped when the line returned by
 * readOwnProcessFile contains "openvpn".
 */
package com.lordatra.smi.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.lordatra.freezone.AppSession;
import com.lordatra.smi.ActivityLifecycleTracker;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SdStateChangeListener;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.carrier.UsageLogFlag;
import com.lordatra.smi.config.SdSession;
import com.lordatra.smi.j.EventSender;
import com.lordatra.smi.upload.ErrorReporter;
import com.lordatra.smi.util.PreferenceStore;
import com.lordatra.smi.vpn.VpnMonitor;
import com.lordatra.smi.wrapper.SmiVPNHandler;

import de.blinkt.openvpn.VpnCore;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SmiController {
    /**
     * Source table that decode indexes by offset; initCharTable fills it with 724 chars, so every
     * offset plus length read on decode's XOR path must stay within 724.
     */
    private static char[] charTable;

    /**
     * Mixed into every decoded char; set by initCharTable before any decode call.
     */
    private static long xorKey;

    // Counters that steer the control flow below.
    private static int stateCounter;

    /**
     * Built once in the static block from a decoded prefix plus this class's canonical name, and
     * used for the Log.i calls in startInternal and getVpnStateCode.
     */
    private static final String LOG_TAG;

    /**
     * Created on first use by the synchronized getInstance and never replaced afterwards.
     */
    private static SmiController instance;

    /**
     * A synchronized list, so addListener and notifyListeners can run on different threads;
     * notifyListeners iterates over a copy rather than this list.
     */
    private static List<SdStateChangeListener> listeners;

    /**
     * Starts at 1 in the static block. Like stateCounter, every update stores a sum modulo 128, so
     * both stay in 0..127 and their parity picks between branches.
     */
    private static int callCounter;

    static {
        callCounter = 1;
        // Has to run before the decode call on the next line, because decode reads charTable and
        // xorKey.
        initCharTable();
        LOG_TAG = decode(719, '\0', 5).intern() + SmiController.class.getCanonicalName();
        instance = null;
        listeners = Collections.synchronizedList(new ArrayList<>());
        int i = stateCounter + 95;
        callCounter = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
    }

    public static void initCharTable() {
        try {
            xorKey = -2919358156303839075L;
            char[] _charTable = new char[724];
            // Reinterprets the literal's ISO-8859-1 bytes as big-endian two-byte chars and copies
            // exactly 724 of them into the table. If the copy throws, for example because the
            // source holds fewer than 1448 bytes, the catch below installs a zero-filled table of
            // the same size.
            ByteBuffer.wrap("".getBytes("ISO-8859-1")).asCharBuffer().get(_charTable, 0, 724);
            charTable = _charTable;
        } catch (Throwable undeclared$) {
            charTable = new char[724];
        }
    }

    // Decodes a string from the char table.
    public static String decode(int offset, char key, int length) {
        int i = stateCounter + 71;
        int i2 = callCounter = i % 128;
        // Builds the result one char per step. The branch taken depends only on the parity of
        // stateCounter on entry: callCounter + 101 has that parity, and adding 27 and then 101 on
        // each pass keeps it. As a result, every char in one call goes through the same branch.
        char[] chars = new char[length];
        int index = 0;
        int i3 = i2 + 67;
        stateCounter = i3 % 128;
        while (index < length) {
            int i4 = callCounter + 101;
            int i5 = i4 % 128;
            stateCounter = i5;
            if (i4 % 2 != 0) {
                long value = charTable[offset % index];
                chars[index] = (char) (int) ((index - xorKey) * value - key);
                index += 48;
            } else {
                // XOR path: char k is charTable[offset + k] ^ (k * xorKey) ^ key, truncated to 16
                // bits. For example, offset 719 with length 5 reads the last five entries, 719 to
                // 723.
                chars[index] = (char) (int) (charTable[offset + index] ^ index * xorKey ^ key);
                index++;
            }
            i5 += 27;
            callCounter = i5 % 128;
        }
        return new String(chars);
    }

    /**
     * The one tracker instance for this controller. registerLifecycle hands it to the Application,
     * and trackActivity passes activities to it.
     */
    private final ActivityLifecycleTracker lifecycleCallbacks = new ActivityLifecycleTracker();

    /**
     * Always returns the same tracker, so callers share the activity that trackActivity stores in
     * it.
     */
    public final ActivityLifecycleTracker getLifecycleCallbacks() {
        int i = callCounter;
        int i2 = i + 95;
        stateCounter = i2 % 128;
        ActivityLifecycleTracker activityLifecycleTracker = lifecycleCallbacks;
        int i3 = i + 71;
        stateCounter = i3 % 128;
        if (i3 % 2 != 0) {
            throw null;
        }
        return activityLifecycleTracker;
    }

    // SD state that becomes current when applyState() is called.
    private SdState currentState;
    /**
     * Pending state. setSdState writes it, applyState copies it into currentState, and
     * getPendingSdState reads it without promoting it.
     */
    private SdState sdState;
    /**
     * Null until setResult runs. refresh sends and broadcasts whatever is stored here.
     */
    private SmiResult lastResult;

    private Context context;
    /**
     * Stored by init and reused by startWithPackages and startForTarget, so init has to run before
     * those methods.
     */
    private String apiKey;
    /**
     * Copied from the key in initialize and connect. A non-empty value is required before any
     * VpnConnectThread is launched.
     */
    private String sessionApiKey;
    private MessagingType messagingType;
    /**
     * Written by initialize from the caller's messaging type and returned by getMessagingType,
     * unlike messagingType, which only init sets.
     */
    private MessagingType pendingMessagingType;
    private VpnType vpnType;
    private List<String> packageList;

    /**
     * initialize treats -1 as "no icon" and skips SmiManager.setNotificationIcon.
     */
    private int notificationIcon;
    /**
     * Recorded by stopVpn and reset to false when startOpenVpn launches a connection thread;
     * isStopRequested reads it.
     */
    private boolean stopRequested = false;
    /**
     * While true, initialize and startOpenVpn return early without connecting. stop leaves it true
     * only when targetPackage is non-null and differs, ignoring case, from the context's package.
     * connect clears it when the process line lacks "openvpn".
     */
    private boolean checkingVpn;
    private boolean connected;
    /**
     * Guards registerLifecycle so the tracker is normally registered with the Application only
     * once.
     */
    private boolean lifecycleRegistered;
    private String sessionPackage;
    /**
     * Package the session is started for. startWithPackages and startForTarget set it through
     * initialize, while the other start paths set it to null. It also prefixes the status
     * preference key.
     */
    private String targetPackage;

    private boolean started;

    /**
     * Both the pending and current states start as SD_NOT_AVAILABLE, and lastResult starts as
     * null, so getSdState never returns null before any start call.
     */
    private SmiController() {
        SdState sdState2 = sdState = SdState.SD_NOT_AVAILABLE;
        lastResult = null;
        pendingMessagingType = MessagingType.NONE;
        currentState = sdState2;
        checkingVpn = false;
        targetPackage = null;
        connected = false;
        sessionPackage = null;
        started = false;
    }

    public final boolean isStarted() {
        int i = callCounter;
        stateCounter = (i + 33) % 128;
        boolean z = started;
        int i2 = i + 47;
        stateCounter = i2 % 128;
        if (i2 % 2 != 0) {
            throw null;
        }
        return z;
    }

    public final void setStarted(boolean started) {
        int i = callCounter + 117;
        int i2 = i % 128;
        stateCounter = i2;
        this.started = started;
        if (i % 2 == 0) {
            i2 += 83;
            callCounter = i2 % 128;
            return;
        }
        throw null;
    }

    /**
     * Plain getter; it returns null until init or initialize stores a context. Both counters
     * advance as a side effect, as in most methods here.
     */
    public final Context getContext() {
        int i = callCounter + 83;
        int i2 = stateCounter = i % 128;
        Context context2 = context;
        callCounter = (i2 + 99) % 128;
        return context2;
    }

    public final VpnType getVpnType() {
        int i = stateCounter + 19;
        int i2 = i % 128;
        callCounter = i2;
        if (i % 2 != 0) {
            VpnType vpnType2 = vpnType;
            stateCounter = (i2 + 109) % 128;
            return vpnType2;
        }
        throw null;
    }

    public final String getApiKey() {
        int i = callCounter + 11;
        int i2 = i % 128;
        stateCounter = i2;
        if (i % 2 == 0) {
            String str = apiKey;
            callCounter = (i2 + 93) % 128;
            return str;
        }
        throw null;
    }

    /**
     * Reads the flag that setConnected writes. Nothing in this class sets it from VPN events.
     */
    public final boolean isConnected() {
        int i = stateCounter + 39;
        callCounter = i % 128;
        boolean z = connected;
        if (i % 2 == 0) {
            throw new ArithmeticException("/ by zero");
        }
        return z;
    }

    public final void setConnected(boolean connected) {
        int i = stateCounter + 11;
        int i2 = callCounter = i % 128;
        this.connected = connected;
        int i3 = i2 + 65;
        stateCounter = i3 % 128;
        if (i3 % 2 != 0) {
            throw null;
        }
    }

    /**
     * Delegates to the OpenVPN library's status holder rather than to any state kept in this
     * class.
     */
    public static boolean isVpnActive() {
        int i = stateCounter + 31;
        callCounter = i % 128;
        boolean vpnActive = VpnStatus.isVPNActive();
        if (i % 2 == 0) {
            throw new ArithmeticException("/ by zero");
        }
        return vpnActive;
    }

    public static boolean isSessionReady() {
        int i = callCounter + 41;
        stateCounter = i % 128;
        boolean isReady = SdSession.isReady();
        if (i % 2 != 0) {
            throw new ArithmeticException("/ by zero");
        }
        return isReady;
    }

    /**
     * applyState runs before setSdState, so getSdState keeps returning the previous pending value
     * until the next applyState. Only the pending state becomes SD_NOT_AVAILABLE here. Listeners
     * and the context receive a result carrying the caller's reason.
     */
    public final synchronized void fail(SdReason sdReason) {
        decode(232, '\0', 30).intern();
        applyState();
        SdState sdState2 = SdState.SD_NOT_AVAILABLE;
        setSdState(sdState2);
        SmiResult smiResult = new SmiResult();
        smiResult.setSdState(sdState2);
        smiResult.setSdReason(sdReason);
        notifyListeners(context, smiResult);
        int i = callCounter + 47;
        stateCounter = i % 128;
        if (i % 2 == 0) {
            return;
        }
        throw null;
    }

    /**
     * Stores the result that refresh later re-sends, and that getLastResult returns.
     */
    public final void setResult(SmiResult smiResult) {
        int i = callCounter + 33;
        int i2 = i % 128;
        stateCounter = i2;
        lastResult = smiResult;
        if (i % 2 == 0) {
            i2 += 71;
            callCounter = i2 % 128;
            if (i2 % 2 != 0) {
                return;
            }
            throw null;
        }
        throw null;
    }

    /**
     * Returns true when the package's installer name equals, ignoring case, a fixed expected
     * installer. Otherwise it falls back to isPackageInstalled, which accepts only system or
     * updated-system apps.
     */
    public final boolean isInstallerTrusted(String packageName, boolean logInstaller) {
        String trustedInstaller = decode(67, '\0', 19).intern();
        boolean trusted = false;
        try {
            SmiManager instance = SmiManager.getInstance();
            String ownPackageName = instance.getAppContext().getPackageName();
            // A null name is resolved first. When no AppSession is active and targetPackage is
            // non-empty and differs from this app's own package, sessionPackage is used (not
            // targetPackage). In every other case this app's own package is used.
            if (packageName == null) {
                int i = stateCounter + 99;
                callCounter = i % 128;
                if (!AppSession.getInstance().isSessionActive() && !TextUtils.isEmpty(targetPackage)
                        && !ownPackageName.equalsIgnoreCase(targetPackage)) {
                    decode(649, '\0', 16).intern();
                    packageName = sessionPackage;
                } else {
                    packageName = ownPackageName;
                }
            }
            decode(86, '\0', 25).intern();
            // Can return null or empty, for example for sideloaded packages; that case skips the
            // installer comparison and goes straight to the system-app check.
            String installerPackageName = instance.getAppContext().getPackageManager().getInstallerPackageName(packageName);
            decode(111, '\u761c', 17).intern();
            if (!TextUtils.isEmpty(installerPackageName)) {
                trusted = installerPackageName.equalsIgnoreCase(trustedInstaller);
                // Sends the installer name to the event log under the VPN component only on
                // request, and only when an installer is known.
                if (logInstaller) {
                    SmiManager.logEvent(decode(128, '\ud328', 15).intern() + installerPackageName,
                            ErrorReporter.Component.VPN);
                    int i = callCounter + 33;
                    stateCounter = i % 128;
                }
            } else {
                int i = stateCounter + 33;
                callCounter = i % 128;
            }
            if (!trusted) {
                int i = callCounter + 43;
                stateCounter = i % 128;
                trusted = isPackageInstalled(packageName);
                if (i % 2 != 0) {
                    throw new ArithmeticException("/ by zero");
                }
            }
        } catch (Throwable th) {
            decode(143, '\0', 32).intern();
        }
        decode(175, '\0', 15).intern();
        return trusted;
    }

    /**
     * Returns false for a null or empty name, for an unknown package (NameNotFoundException), and
     * for any app without FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP. A user-installed app carries
     * neither flag and so yields false.
     */
    private static boolean isPackageInstalled(String packageName) {
        int i = stateCounter + 95;
        callCounter = i % 128;
        boolean installed = true;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                ApplicationInfo applicationInfo = SmiManager.getInstance().getAppContext().getPackageManager()
                        .getApplicationInfo(packageName, 0);
                // Masks both system flags at once. Either one alone is enough to leave the result
                // true.
                if (applicationInfo == null || (applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0) {
                    installed = false;
                } else {
                    int i2 = callCounter + 5;
                    stateCounter = i2 % 128;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                decode(212, '\0', 17).intern();
                decode(229, '\0', 3).intern();
                return false;
            }
            int i2 = stateCounter + 23;
            callCounter = i2 % 128;
            decode(212, '\0', 17).intern();
            decode(229, '\0', 3).intern();
            return installed;
        }
        int i2 = callCounter + 35;
        stateCounter = i2 % 128;
        if (i2 % 2 != 0) {
            decode(32132, '\ucf83', 32).intern();
        } else {
            decode(190, '\ucf83', 22).intern();
        }
        decode(212, '\0', 17).intern();
        decode(229, '\0', 3).intern();
        return false;
    }

    /**
     * Order matters here. started is cleared and a STOP_API_CALL result is sent to EventSender
     * first. applyState then promotes the old pending state before setSdState records
     * SD_NOT_AVAILABLE. After that the VPN stop intent goes out, and finally the listeners hear
     * the result.
     */
    public final void stop() {
        int i = callCounter + 71;
        stateCounter = i % 128;
        if (i % 2 != 0) {
            decode(21667, '\0', 78).intern();
            checkingVpn = true;
        } else {
            decode(548, '\0', 17).intern();
            checkingVpn = true;
        }
        // checkingVpn stays true only when a different target package is set. That makes later
        // initialize and startOpenVpn calls return early.
        if (targetPackage == null) {
            checkingVpn = false;
        } else if (targetPackage.equalsIgnoreCase(context.getPackageName())) {
            checkingVpn = false;
        }
        started = false;
        SmiResult smiResult = new SmiResult();
        smiResult.setSdState(SdState.SD_NOT_AVAILABLE);
        smiResult.setSdReason(SdReason.SD_NOT_AVAILABLE_SD_STOP_API_CALL);
        EventSender.send(smiResult);
        applyState();
        setSdState(smiResult.getSdState());
        String str = decode(565, '\u010d', 28).intern();
        ErrorReporter.report(ErrorReporter.tag(ErrorReporter.Component.CONTROLLER),
                ErrorReporter.level(ErrorReporter.Level.INFO), str, -1);
        // Passes false, so isStopRequested reports false after an API-level stop.
        stopVpn(false);
        notifyListeners(context, smiResult);
        int i2 = callCounter + 55;
        stateCounter = i2 % 128;
    }

    public final void setSessionPackage(String packageName) {
        int i = stateCounter + 101;
        callCounter = i % 128;
        decode(633, '\0', 16).intern();
        sessionPackage = packageName;
        int i2 = callCounter + 95;
        stateCounter = i2 % 128;
        if (i2 % 2 != 0) {
            throw new ArithmeticException("/ by zero");
        }
    }

    /** The package the session tunnels becomes the session package handed to SessionVpnTask. */
    public final void prepareSession() {
        // Copies targetPackage into sessionPackage. If no target was given, sessionPackage becomes
        // null.
        setSessionPackage(targetPackage);
    }

    public final String getSessionPackage() {
        int i = callCounter + 109;
        stateCounter = i % 128;
        decode(649, '\0', 16).intern();
        String str = sessionPackage;
        int i2 = callCounter + 59;
        stateCounter = i2 % 128;
        return str;
    }

    public final List<String> getPackageList() {
        int i = stateCounter;
        callCounter = (i + 119) % 128;
        List<String> list = packageList;
        callCounter = (i + 41) % 128;
        return list;
    }

    /**
     * Initializes the VPN core only on Android 5.1 or later (or when the counter sum is even). It
     * then starts without a package list or target package, using the caller's VpnType.
     */
    public final void startWithType(String apiKey, Context context, int notificationIcon, MessagingType messagingType, VpnType vpnType) {
        int i2 = stateCounter + 29;
        callCounter = i2 % 128;
        if (i2 % 2 == 0 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            VpnCore.init(context);
        }
        startInternal(apiKey, context, notificationIcon, messagingType, null, null, vpnType);
        int i3 = stateCounter + 57;
        callCounter = i3 % 128;
    }

    /**
     * Reuses the apiKey, context, icon and messaging type stored by init, so init must come first
     * or these values are null. Always starts with VpnType.IN_APP, after marking SmiManager
     * active.
     */
    public final void startWithPackages(String targetPackage, List<String> packageList) {
        int i = stateCounter + 9;
        callCounter = i % 128;
        SmiManager.getInstance().setActive(true);
        startInternal(apiKey, context, notificationIcon, messagingType, packageList, targetPackage, VpnType.IN_APP);
        int i2 = callCounter + 41;
        stateCounter = i2 % 128;
        if (i2 % 2 == 0) {
            return;
        }
        throw null;
    }

    /**
     * Same as startWithPackages, but without a package list, so the stored packageList becomes
     * null.
     */
    public final void startForTarget(String targetPackage) {
        int i = callCounter + 61;
        stateCounter = i % 128;
        SmiManager.getInstance().setActive(true);
        startInternal(apiKey, context, notificationIcon, messagingType, null, targetPackage, VpnType.IN_APP);
        int i2 = stateCounter + 29;
        callCounter = i2 % 128;
    }

    /**
     * Unlike initialize, this ignores checkingVpn on entry and clears it. It launches a connection
     * thread with a null target package, and only when no VPN is already active and the process
     * line lacks "openvpn".
     */
    public final void connect() {
        int i = stateCounter + 95;
        callCounter = i % 128;
        if (i % 2 == 0) {
            sessionApiKey = apiKey;
            registerLifecycle();
            decode(23992, '\0', 39).intern();
        } else {
            sessionApiKey = apiKey;
            registerLifecycle();
            decode(397, '\0', 18).intern();
        }
        // A null or empty key only produces an info report. Nothing is started and started stays
        // false.
        if (sessionApiKey != null && !sessionApiKey.isEmpty()) {
            int i2 = callCounter + 31;
            stateCounter = i2 % 128;
            if (i2 % 2 != 0) {
                readOwnProcessFile().contains("openvpn");
                throw new ArithmeticException("/ by zero");
            }
            if (!readOwnProcessFile().contains("openvpn")) {
                checkingVpn = false;
                // When a VPN is already active, the method returns without starting another thread
                // and without setting started.
                if (!VpnStatus.isVPNActive()) {
                    String str2 = decode(415, '\0', 29).intern();
                    ErrorReporter.report(ErrorReporter.tag(ErrorReporter.Component.CONTROLLER),
                            ErrorReporter.level(ErrorReporter.Level.INFO), str2, -1);
                    started = true;
                    VpnMonitor.getInstance();
                    new VpnConnectThread(sessionApiKey, context, null).start();
                    return;
                }
                decode(444, '\ua0a4', 32).intern();
                return;
            }
        } else {
            String str = decode(476, '\0', 44).intern();
            ErrorReporter.report(ErrorReporter.tag(ErrorReporter.Component.CONTROLLER),
                    ErrorReporter.level(ErrorReporter.Level.INFO), str, -1);
            decode(520, '\u02df', 28).intern();
            int i2 = callCounter + 97;
            stateCounter = i2 % 128;
        }
        int i3 = stateCounter + 95;
        callCounter = i3 % 128;
        if (i3 % 2 == 0) {
            throw null;
        }
    }

    /**
     * Acts only outside the process whose line contains "openvpn". It sends the stop intent
     * through SmiVPNHandler and records the caller's flag; inside that process the flag is left
     * unchanged.
     */
    public final synchronized void stopVpn(boolean stopRequested) {
        int i = stateCounter + 33;
        callCounter = i % 128;
        if (!readOwnProcessFile().contains("openvpn")) {
            int i2 = stateCounter + 5;
            callCounter = i2 % 128;
            decode(299, '\u78b4', 9).intern();
            Intent stopIntent = SmiVPNHandler.getStopIntent(context);
            SmiVPNHandler.startSmiService(context, stopIntent);
            this.stopRequested = stopRequested;
            int i3 = stateCounter + 81;
            callCounter = i3 % 128;
        }
    }

    /**
     * Re-sends lastResult to EventSender and to the listeners unchanged. The warning report is
     * emitted only when SdSession reports the target package as available.
     */
    public final synchronized void refresh() {
        decode(262, '\u6732', 25).intern();
        String str = decode(287, '\ua99d', 12).intern();
        if (SdSession.isPackageAvailable(targetPackage)) {
            ErrorReporter.report(ErrorReporter.tag(ErrorReporter.Component.SERVICE),
                    ErrorReporter.level(ErrorReporter.Level.WARNING), str, -1);
            int i = stateCounter + 1;
            callCounter = i % 128;
        }
        EventSender.send(lastResult);
        notifyListeners(context, lastResult);
        int i2 = callCounter + 73;
        stateCounter = i2 % 128;
    }

    /**
     * Has to run before startWithPackages and startForTarget, because those read the fields stored
     * here. The icon is also written to preferences. With startNow, an IN_APP start runs
     * immediately with no package list and no target.
     */
    public final void init(String apiKey, Context context, int notificationIcon, MessagingType messagingType, boolean startNow) {
        int i2 = stateCounter + 61;
        callCounter = i2 % 128;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            VpnCore.init(context);
        }
        SmiManager.getInstance().setAppContext(context);
        this.context = context;
        this.apiKey = apiKey;
        this.notificationIcon = notificationIcon;
        this.messagingType = messagingType;
        PreferenceStore.putInt(decode(593, '\uf5ae', 6).intern(), notificationIcon);
        if (startNow) {
            int i3 = stateCounter + 53;
            callCounter = i3 % 128;
            startInternal(apiKey, context, notificationIcon, messagingType, null, null, VpnType.IN_APP);
        }
        int i4 = callCounter + 35;
        stateCounter = i4 % 128;
    }

    /** Loads the backend config in the calling process (the VPN service's). */
    public static void init() {
        // Uses the context stored on the singleton, which is still null if neither the instance
        // init nor initialize has run in this process.
        SdSession.init(getInstance().context);
    }

    /**
     * The preference key is a fixed name prefixed with targetPackage, so each target package keeps
     * its own status. getStatus and clearState rely on this same key.
     */
    public final void setStatus(int statusCode) {
        int i2 = stateCounter + 39;
        callCounter = i2 % 128;
        if (i2 % 2 == 0) {
            PreferenceStore.putInt(PreferenceStore.prefixKey(decode(275, '\u7d1a', 91).intern(), targetPackage), statusCode);
        } else {
            PreferenceStore.putInt(PreferenceStore.prefixKey(decode(599, '\u7d1a', 16).intern(), targetPackage), statusCode);
        }
    }

    /**
     * Returns -1 when no status was stored for the current targetPackage.
     */
    public final int getStatus() {
        int i = stateCounter + 11;
        callCounter = i % 128;
        if (i % 2 == 0) {
            return PreferenceStore.getInt(PreferenceStore.prefixKey(decode(17346, '\u7d1a', 87).intern(), targetPackage), -1);
        }
        return PreferenceStore.getInt(PreferenceStore.prefixKey(decode(599, '\u7d1a', 16).intern(), targetPackage), -1);
    }

    /**
     * Removes only the status stored for the current targetPackage; entries for other targets
     * stay.
     */
    public final void clearState() {
        int i = stateCounter + 37;
        callCounter = i % 128;
        PreferenceStore.remove(PreferenceStore.prefixKey(decode(599, '\u7d1a', 16).intern(), targetPackage));
        int i2 = callCounter + 25;
        stateCounter = i2 % 128;
    }

    /**
     * On Android versions before 5.1, listeners receive SD_NOT_AVAILABLE with
     * ANDROID_VERSION_NOT_SUPPORTED and nothing is initialized. Otherwise initialize receives the
     * application context rather than the caller's context.
     */
    private void startInternal(String apiKey, Context context, int notificationIcon, MessagingType messagingType, List<String> packageList, String targetPackage, VpnType vpnType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            SmiResult smiResult = new SmiResult();
            smiResult.setSdState(SdState.SD_NOT_AVAILABLE);
            smiResult.setSdReason(SdReason.SD_NOT_AVAILABLE_ANDROID_VERSION_NOT_SUPPORTED);
            notifyListeners(context, smiResult);
            Log.i(LOG_TAG, decode(370, '\0', 27).intern());
            return;
        }
        int i2 = stateCounter + 81;
        callCounter = i2 % 128;
        boolean even = i2 % 2 == 0;
        initialize(apiKey, context.getApplicationContext(), notificationIcon, messagingType, packageList, targetPackage, vpnType);
        if (!even) {
            int i3 = callCounter + 61;
            stateCounter = i3 % 128;
            if (i3 % 2 == 0) {
                return;
            }
            throw null;
        }
        throw null;
    }

    /**
     * Returns without changing anything when the context is null or a stop has left checkingVpn
     * set. Otherwise it overwrites every session field, including setting packageList and
     * targetPackage to null when the caller passes null.
     */
    private void initialize(String apiKey, Context applicationContext, int notificationIcon, MessagingType messagingType, List<String> packageList, String targetPackage, VpnType vpnType) {
        int i2 = stateCounter + 19;
        callCounter = i2 % 128;
        if (i2 % 2 == 0) {
            throw null;
        }
        if (applicationContext == null) {
            return;
        }
        if (checkingVpn) {
            decode(0, '\0', 23).intern();
            String str3 = decode(23, '\0', 17).intern();
            ErrorReporter.report(ErrorReporter.tag(ErrorReporter.Component.CONTROLLER),
                    ErrorReporter.level(ErrorReporter.Level.INFO), str3, -1);
            return;
        }
        context = applicationContext;
        this.vpnType = vpnType;
        sessionApiKey = apiKey;
        this.packageList = packageList;
        this.targetPackage = targetPackage;
        pendingMessagingType = messagingType;
        // Any messaging type other than NONE marks SmiManager connected and forwards the icon
        // unless it is -1.
        if (messagingType != MessagingType.NONE) {
            decode(40, '\0', 7).intern();
            decode(47, '\0', 6).intern();
            readOwnProcessFile();
            SmiManager.getInstance().markConnected();
            if (notificationIcon != -1) {
                SmiManager.getInstance().setNotificationIcon(notificationIcon);
            }
        }
        registerLifecycle();
        String str4 = sessionApiKey;
        // The connection thread is launched only with a non-empty key, and only outside the
        // process whose line contains "openvpn". The thread carries the target package stored just
        // above.
        if (str4 != null && !str4.isEmpty()) {
            int i3 = stateCounter + 91;
            callCounter = i3 % 128;
            if (!readOwnProcessFile().contains("openvpn")) {
                String str5 = this.targetPackage;
                VpnMonitor.getInstance();
                new VpnConnectThread(sessionApiKey, context, str5).start();
            }
        }
    }

    /**
     * Registers the shared tracker only when the stored context is an Application, no earlier
     * registration is recorded, and the process line lacks "openvpn". Contexts that are not an
     * Application are ignored.
     */
    public final void registerLifecycle() {
        int i = callCounter + 45;
        int i2 = stateCounter = i % 128;
        if (!lifecycleRegistered && context instanceof Application) {
            callCounter = (i2 + 1) % 128;
            if (!readOwnProcessFile().contains("openvpn")) {
                int i3 = stateCounter + 47;
                callCounter = i3 % 128;
                if (i3 % 2 == 0) {
                    lifecycleRegistered = false;
                } else {
                    lifecycleRegistered = true;
                }
                ((Application) context).registerActivityLifecycleCallbacks(lifecycleCallbacks);
            }
        }
    }

    /**
     * Reports the message as an SDK_HANDLER error only when SdSession reports targetPackage as
     * available; otherwise nothing is sent.
     */
    public final void sendMessage(String message) {
        int i = callCounter + 21;
        stateCounter = i % 128;
        if (SdSession.isPackageAvailable(targetPackage)) {
            ErrorReporter.report(ErrorReporter.tag(ErrorReporter.Component.SDK_HANDLER),
                    ErrorReporter.level(ErrorReporter.Level.ERROR), message, -1);
        }
        int i2 = callCounter + 37;
        stateCounter = i2 % 128;
        if (i2 % 2 == 0) {
            return;
        }
        throw null;
    }

    /**
     * Returns the state as of the last applyState call, not the latest setSdState value.
     */
    public final SdState getSdState() {
        int i = stateCounter + 119;
        callCounter = i % 128;
        if (i % 2 != 0) {
            return currentState;
        }
        throw null;
    }

    public final SdState getPendingSdState() {
        int i = callCounter + 125;
        int i2 = stateCounter = i % 128;
        SdState sdState2 = sdState;
        callCounter = (i2 + 3) % 128;
        return sdState2;
    }

    /**
     * Promotes the pending state to current. Callers such as fail and stop run this before setting
     * the new pending value, so the current state lags one step behind.
     */
    public final synchronized void applyState() {
        int i = callCounter + 101;
        stateCounter = i % 128;
        if (i % 2 == 0) {
            currentState = sdState;
            return;
        }
        currentState = sdState;
        throw null;
    }

    /**
     * Synchronized with stopVpn and applyState. It is skipped while checkingVpn is set, and
     * otherwise needs a non-empty session key and a stored context before it launches a thread for
     * targetPackage.
     */
    public final synchronized void startOpenVpn() {
        if (checkingVpn) {
            decode(308, '\0', 26).intern();
            String str = decode(334, '\0', 25).intern();
            ErrorReporter.report(ErrorReporter.tag(ErrorReporter.Component.CONTROLLER),
                    ErrorReporter.level(ErrorReporter.Level.INFO), str, -1);
            int i = callCounter + 25;
            stateCounter = i % 128;
            if (i % 2 == 0) {
                return;
            }
            throw null;
        }
        if (!readOwnProcessFile().contains("openvpn")) {
            int i = stateCounter + 45;
            callCounter = i % 128;
            String str2 = sessionApiKey;
            if (str2 != null && !str2.isEmpty()) {
                int i2 = stateCounter + 73;
                callCounter = i2 % 128;
                if (i2 % 2 == 0) {
                    throw null;
                }
                if (context != null) {
                    String str3 = decode(359, '\u3014', 11).intern();
                    ErrorReporter.report(ErrorReporter.tag(ErrorReporter.Component.CONTROLLER),
                            ErrorReporter.level(ErrorReporter.Level.INFO), str3, -1);
                    String str4 = targetPackage;
                    VpnMonitor.getInstance();
                    new VpnConnectThread(sessionApiKey, context, str4).start();
                    // Cleared only after a thread is launched, so isStopRequested keeps its old
                    // value when any precondition fails.
                    stopRequested = false;
                }
            }
        }
    }

    public final boolean isStopRequested() {
        int i = callCounter + 71;
        stateCounter = i % 128;
        if (i % 2 == 0) {
            return stopRequested;
        }
        throw null;
    }

    /**
     * VpnService.prepare returns null once the user has granted VPN consent to this app, so true
     * means no consent dialog is needed. The result is false without a stored context.
     */
    public final boolean isVpnPrepared() {
        int i = callCounter + 9;
        stateCounter = i % 128;
        Context context2 = context;
        if (context2 == null) {
            return false;
        }
        if (VpnService.prepare(context2) == null) {
            int i2 = stateCounter + 75;
            callCounter = i2 % 128;
            if (i2 % 2 != 0) {
                return true;
            }
            throw null;
        }
        int i3 = stateCounter + 9;
        callCounter = i3 % 128;
        return false;
    }

    public final void startProxy() {
        int i = stateCounter + 51;
        callCounter = i % 128;
        try {
            SmiManager instance = SmiManager.getInstance();
            Context context2 = context;
            // Initializes SmiManager with this app's own package. Any exception, including one
            // raised because no context is stored, is absorbed and only ends the method.
            instance.initialize(context2, notificationIcon, false, context2.getPackageName());
        } catch (Exception e) {
            decode(698, '\uaa14', 21).intern();
            return;
        }
        int i2 = callCounter + 93;
        stateCounter = i2 % 128;
    }

    public final SmiResult getLastResult() {
        int i = callCounter;
        int i2 = i + 119;
        stateCounter = i2 % 128;
        SmiResult smiResult = lastResult;
        if (i2 % 2 != 0) {
            throw new ArithmeticException("/ by zero");
        }
        i += 117;
        stateCounter = i % 128;
        if (i % 2 != 0) {
            throw new ArithmeticException("/ by zero");
        }
        return smiResult;
    }

    public final int getNotificationIcon() {
        int i = stateCounter;
        int i2 = i + 79;
        callCounter = i2 % 128;
        int icon = notificationIcon;
        if (i2 % 2 == 0) {
            throw new ArithmeticException("/ by zero");
        }
        i += 73;
        callCounter = i % 128;
        if (i % 2 != 0) {
            return icon;
        }
        throw null;
    }

    /**
     * Returns pendingMessagingType, the value most recently passed to initialize, not the one
     * stored by init.
     */
    public final MessagingType getMessagingType() {
        int i = callCounter;
        int i2 = i + 55;
        stateCounter = i2 % 128;
        if (i2 % 2 == 0) {
            MessagingType messagingType2 = pendingMessagingType;
            i += 85;
            stateCounter = i % 128;
            if (i % 2 == 0) {
                return messagingType2;
            }
            throw new ArithmeticException("/ by zero");
        }
        throw null;
    }

    /**
     * Hands the activity to the shared tracker that registerLifecycle registers.
     */
    public final void trackActivity(Activity activity) {
        int i = callCounter + 99;
        stateCounter = i % 128;
        if (i % 2 == 0) {
            lifecycleCallbacks.setActivity(activity);
            int i2 = callCounter + 121;
            stateCounter = i2 % 128;
            if (i2 % 2 == 0) {
                return;
            }
            throw new ArithmeticException("/ by zero");
        }
        lifecycleCallbacks.setActivity(activity);
        throw null;
    }

    /**
     * Records only the pending state. getSdState does not reflect it until applyState runs.
     */
    public final synchronized void setSdState(SdState sdState) {
        int i = callCounter;
        stateCounter = (i + 31) % 128;
        this.sdState = sdState;
        stateCounter = (i + 115) % 128;
    }

    /**
     * Duplicates, as judged by the listener's equals, are ignored. Listeners stay registered for
     * the life of the process because nothing here removes them.
     */
    public static void addListener(SdStateChangeListener sdStateChangeListener) {
        int i = callCounter + 91;
        stateCounter = i % 128;
        if (!listeners.contains(sdStateChangeListener)) {
            int i2 = stateCounter + 95;
            callCounter = i2 % 128;
            listeners.add(sdStateChangeListener);
        }
        int i3 = stateCounter + 93;
        callCounter = i3 % 128;
    }

    /**
     * A context that implements the listener interface is told first, then every registered
     * listener in turn. Iterating a copy lets a listener call addListener during its callback
     * without disturbing this loop.
     */
    public static void notifyListeners(Context context, SmiResult smiResult) {
        if (context instanceof SdStateChangeListener) {
            int i = callCounter + 81;
            stateCounter = i % 128;
            boolean odd = i % 2 != 0;
            ((SdStateChangeListener) context).onChange(smiResult);
            if (odd) {
                throw new ArithmeticException("/ by zero");
            }
        }
        Iterator<SdStateChangeListener> it = new ArrayList<>(listeners).iterator();
        while (it.hasNext()) {
            int i = stateCounter + 25;
            callCounter = i % 128;
            it.next().onChange(smiResult);
            if (i % 2 == 0) {
                throw new ArithmeticException("/ by zero");
            }
            int i2 = callCounter + 69;
            stateCounter = i2 % 128;
        }
        int i3 = stateCounter + 71;
        callCounter = i3 % 128;
        if (i3 % 2 != 0) {
            return;
        }
        throw null;
    }

    /**
     * Reads and trims the first line of a per-process file whose path contains this process id. An
     * IOException yields an empty string, which never contains "openvpn", so callers then take the
     * non-OpenVPN path.
     */
    private static String readOwnProcessFile() {
        File file = new File(decode(53, '\u9a06', 6).intern() + android.os.Process.myPid() + decode(59, '\0', 8).intern());
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            try {
                // try-with-resources style cleanup: if reading fails, close is still attempted, a
                // close failure is attached as suppressed, and the original error is rethrown.
                String trim = bufferedReader.readLine().trim();
                bufferedReader.close();
                return trim;
            } catch (Throwable th) {
                try {
                    bufferedReader.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized SmiController getInstance() {
        int i = callCounter + 49;
        stateCounter = i % 128;
        if (instance == null) {
            instance = new SmiController();
            int i2 = callCounter + 91;
            stateCounter = i2 % 128;
        }
        return instance;
    }

    /**
     * On Android 10 (API 29) and below, it maps the telephony network type to one of four labels.
     * GPRS, EDGE, CDMA, 1xRTT and iDEN share one label; the UMTS, EVDO, HSPA and eHRPD family
     * share a second; LTE has a third; anything else gets the default. Above Android 10 the
     * default label is always returned.
     */
    public static String getNetworkTypeName() {
        int i = stateCounter + 125;
        callCounter = i % 128;
        String str;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            switch (((TelephonyManager) SmiManager.getInstance().getAppContext()
                    .getSystemService(decode(622, '\u083a', 5).intern())).getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    str = decode(627, '\0', 2);
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    str = decode(629, '\u0ba1', 2);
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE: {
                    String str2 = decode(631, '\0', 2).intern();
                    int i2 = stateCounter + 105;
                    callCounter = i2 % 128;
                    if (i2 % 2 != 0) {
                        return str2;
                    }
                    throw null;
                }
                default:
                    str = decode(615, '\0', 7);
                    break;
            }
        } else {
            str = decode(615, '\0', 7);
        }
        return str.intern();
    }

    /**
     * Uses the singleton's stored context. The text is enlarged 1.35 times over its whole length,
     * and the toast is centred with no offset.
     */
    public static void showToast(String text, int duration) {
        Context context = getInstance().context;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        spannableStringBuilder.setSpan(new RelativeSizeSpan(1.35f), 0, text.length(), 0);
        Toast toast = Toast.makeText(context, spannableStringBuilder, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        int i2 = stateCounter + 113;
        callCounter = i2 % 128;
    }

    /**
     * Logs and returns the VpnMonitor state code; no mapping is applied here.
     */
    public static int getVpnStateCode() {
        int stateCode = VpnMonitor.getInstance().getStateCode();
        Log.i(LOG_TAG, decode(665, '\0', 30).intern() + stateCode);
        int i = callCounter + 67;
        stateCounter = i % 128;
        if (i % 2 == 0) {
            return stateCode;
        }
        throw null;
    }

    /**
     * Starts the SmiManager service again; no state in this class changes.
     */
    public static void requestReAuth() {
        int i = callCounter + 19;
        stateCounter = i % 128;
        SmiManager.getInstance().startService();
        int i2 = stateCounter + 47;
        callCounter = i2 % 128;
    }

    public static void logSessionNotReady() {
        int i = callCounter + 123;
        stateCounter = i % 128;
        boolean even = i % 2 == 0;
        SmiManager.getInstance();
        // Picks one of two decoded messages by counter parity and sends it to SmiManager's message
        // log.
        SmiManager.logMessage((even ? decode(695, '\ue88a', 3) : decode(22548, '\ue88a', 2)).intern());
        int i2 = stateCounter + 117;
        callCounter = i2 % 128;
        if (i2 % 2 == 0) {
            throw new ArithmeticException("/ by zero");
        }
    }

    /**
     * Reports the caller's text at INFO level under the CONTROLLER component, with -1 as the final
     * report argument, as in the other controller reports.
     */
    public static void logInfo(String message) {
        int i = stateCounter + 25;
        callCounter = i % 128;
        ErrorReporter.report(ErrorReporter.tag(ErrorReporter.Component.CONTROLLER),
                ErrorReporter.level(ErrorReporter.Level.INFO), message, -1);
        int i2 = callCounter + 53;
        stateCounter = i2 % 128;
    }

    /**
     * Same report as logInfo but at ERROR level. Both parity branches send the identical report.
     */
    public static void logError(String message) {
        int i = stateCounter + 123;
        callCounter = i % 128;
        if (i % 2 != 0) {
            ErrorReporter.report(ErrorReporter.tag(ErrorReporter.Component.CONTROLLER),
                    ErrorReporter.level(ErrorReporter.Level.ERROR), message, -1);
            int i2 = stateCounter + 15;
            callCounter = i2 % 128;
            if (i2 % 2 != 0) {
                return;
            }
            throw new ArithmeticException("/ by zero");
        }
        ErrorReporter.report(ErrorReporter.tag(ErrorReporter.Component.CONTROLLER),
                ErrorReporter.level(ErrorReporter.Level.ERROR), message, -1);
        throw null;
    }

    public static void setAccessKey(String accessKey) {
        int i = callCounter + 103;
        stateCounter = i % 128;
        SmiManager.getInstance().setAccessKey(accessKey);
        if (i % 2 != 0) {
            throw new ArithmeticException("/ by zero");
        }
        int i2 = stateCounter + 41;
        callCounter = i2 % 128;
        if (i2 % 2 != 0) {
            return;
        }
        throw null;
    }

    /**
     * Clears the usage-log flag held by UsageLogFlag; nothing in this class sets it back.
     */
    public static void disableSdk() {
        int i = callCounter + 9;
        stateCounter = i % 128;
        UsageLogFlag.getInstance().setFlag(false);
    }

    public static void registerVpnListeners() {
        int i = callCounter + 15;
        stateCounter = i % 128;
        ActivityLifecycleTracker.registerVpnListeners();
        int i2 = callCounter + 57;
        stateCounter = i2 % 128;
        if (i2 % 2 != 0) {
            throw new ArithmeticException("/ by zero");
        }
    }

    /**
     * Relies on erasure: the unchecked cast to T is not checked at runtime, so any Throwable,
     * including a checked one, is thrown without a throws clause for checked exceptions.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
