package com.lordatra.smi.config;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;

import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.carrier.CarrierSyncThread;
import com.lordatra.smi.carrier.ProvisionThread;
import com.lordatra.smi.carrier.SdkState;
import com.lordatra.smi.internal.SmiController;
import com.lordatra.smi.j.DataStore;
import com.lordatra.smi.upload.ErrorReporter;
import com.lordatra.smi.util.SmiReportScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The SDK's session and settings hub. {@link #open} opens the sponsored-data session through the carrier
 * provisioning (ProvisionThread, whose server address is held there); an instance is that session's status,
 * reason and VPN credentials. The statics hold the feature flags, the shared scheduler, the two upload queues and
 * the per-package state.
 */
public final class SdSession {

    public enum SessionState { UNKNOWN, PENDING, OK }

    /** Set false when a carrier sync starts. */
    public static volatile boolean active;
    public static volatile boolean debug;
    /** Requests use the short connect timeout and are not retried. */
    public static volatile boolean expired;
    public static volatile boolean hostCheck;
    /** Sponsored data is switched on (SmiManager.connect). */
    public static volatile boolean enabled;
    public static String tag = "";
    public static volatile String networkType;

    public static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /** Records for SyncTask and for the periodic upload task; pendingSync/pendingUpload are the same queues. */
    public static final Queue<ErrorReporter> syncQueue = new LinkedList<>();
    public static final Queue<ErrorReporter> uploadQueue = new LinkedList<>();
    public static final Queue<ErrorReporter> pendingSync = syncQueue;
    public static final Queue<ErrorReporter> pendingUpload = uploadQueue;

    private static final List<String> primaryList = Collections.synchronizedList(new ArrayList<String>());
    private static final List<String> secondaryList = Collections.synchronizedList(new ArrayList<String>());
    /** Last session status per package, and the packages that reached their data limit. */
    private static final HashMap<String, Integer> packageStatus = new HashMap<>();
    private static final Set<String> limited = new HashSet<>();

    private static volatile SessionState state = SessionState.UNKNOWN;
    private static volatile Context appContext;
    private static volatile String packageName;
    private static volatile boolean roaming;
    private static volatile long startTime;

    private final int status;
    private final String reason;
    private String userName;
    private String password;
    private String vpnSdHost;
    private int vpnSdPort;

    private SdSession(int status, String reason) {
        this.status = status;
        this.reason = reason;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        if (state != SessionState.OK) {
            state = SessionState.PENDING;
        }
    }

    /** Loads the session for the package and tells the app the result (the startProxy path). */
    public static void init(Context context, String pkg) throws Exception {
        init(context);
        SdSession session = open(context, "", "", "", false, pkg);
        notifyResult(context, session.toResult(), null);
    }

    /**
     * Opens the sponsored-data session: runs the carrier provisioning and takes its outcome. The returned
     * session carries no VPN credentials unless the backend gave them.
     */
    public static SdSession open(Context context, String redirectUrl, String email, String domain, boolean bypass,
                                   String pkg) throws Exception {
        appContext = context.getApplicationContext();
        packageName = pkg != null && !pkg.isEmpty() ? pkg : context.getPackageName();
        state = SessionState.PENDING;
        Thread provision = new ProvisionThread(appContext);
        provision.start();
        provision.join();
        if (state == SessionState.PENDING) {
            // provisioning was skipped: the cached settings are still valid
            state = isUpToDate(appContext) ? SessionState.OK : SessionState.UNKNOWN;
        }
        SdSession session = state == SessionState.OK
                ? new SdSession(SdState.SD_AVAILABLE.getStatusCode(), SdReason.SD_REASON_NONE.name())
                : new SdSession(SdState.SD_NOT_AVAILABLE.getStatusCode(),
                        SdReason.SD_NOT_AVAILABLE_GW_CONNECTION_FAILURE.name());
        synchronized (packageStatus) {
            packageStatus.put(packageName, session.status);
        }
        startTime = System.currentTimeMillis();
        SdkState.connected = state == SessionState.OK;
        return session;
    }

    public static SessionState getState() {
        return state;
    }

    /** Called by ProvisionThread once provisioning has run: status 1 with a session means the carrier settings are in place. */
    public static void refresh() {
        state = ProvisionThread.status == 1 && ProvisionThread.session != null ? SessionState.OK : SessionState.UNKNOWN;
    }

    public static void reset() {
        state = SessionState.UNKNOWN;
        SdkState.connected = false;
    }

    public static boolean isDisabled() {
        return appContext == null;
    }

    public static boolean isUpToDate(Context context) {
        return ProvisionThread.session != null && CarrierSyncThread.isCacheValid();
    }

    public static boolean isReady() {
        return state == SessionState.OK;
    }

    public static boolean isSessionInvalid() {
        return state != SessionState.OK;
    }

    public static boolean isConfigValid() {
        return state == SessionState.OK;
    }

    public static boolean isServiceStartDeferred() {
        return state != SessionState.OK;
    }

    public static boolean isRunning() {
        return state == SessionState.OK && enabled;
    }

    public static boolean isSynced() {
        return state == SessionState.OK;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /** No uploads while roaming. */
    public static boolean isSyncAllowed() {
        return !roaming;
    }

    public static boolean isOneShotAllowed() {
        return isSyncAllowed() && enabled;
    }

    public static boolean canSendAnalytics(Context context) {
        return context != null && isSyncAllowed();
    }

    public static void onHome() {
        roaming = false;
    }

    public static void onRoaming() {
        roaming = true;
    }

    public static boolean isLegacy() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /** The device has a secure lock screen. */
    public static boolean isSecure() {
        Context context = appContext;
        KeyguardManager keyguard = context != null ? context.getSystemService(KeyguardManager.class) : null;
        return keyguard != null && keyguard.isKeyguardSecure();
    }

    public static String toNetworkName(int networkType) {
        return Integer.toString(networkType);
    }

    /** The upload endpoint of the session. */
    public static String getEndpoint() {
        return SessionTracker.getInstance().getEndpoint();
    }

    public static long getStartTime() {
        return startTime;
    }

    public static int getThreshold() {
        return SessionTracker.getSdkSettings().getSessionThresholdSeconds();
    }

    public static int getSessionThresholdSeconds() {
        return SessionTracker.getSdkSettings().getSessionThresholdSeconds();
    }

    /** The status code of the package's session, used for the data-limit event. */
    public static int getPackageStatus() {
        synchronized (packageStatus) {
            Integer code = packageStatus.get(packageName);
            return code != null ? code : SdState.SD_NOT_AVAILABLE.getStatusCode();
        }
    }

    public static List<String> getPrimaryList() {
        return primaryList;
    }

    public static List<String> getSecondaryList() {
        return secondaryList;
    }

    /** The package has used up its data limit. */
    public static void setLimitReached(String pkg) {
        synchronized (packageStatus) {
            limited.add(pkg);
        }
    }

    public static void clearPackage(String pkg) {
        synchronized (packageStatus) {
            packageStatus.remove(pkg);
            limited.remove(pkg);
        }
    }

    public static boolean isPackageAvailable(String pkg) {
        synchronized (packageStatus) {
            return packageStatus.containsKey(pkg);
        }
    }

    /** The package has a session that proceeds and has not reached its limit. */
    public static boolean isPackageValid(String pkg) {
        synchronized (packageStatus) {
            Integer code = packageStatus.get(pkg);
            return code != null && SdState.valueOf(code) == SdState.SD_AVAILABLE && !limited.contains(pkg);
        }
    }

    public static boolean isSdBlocked() {
        synchronized (packageStatus) {
            return limited.contains(packageName);
        }
    }

    public static SmiResult buildResult(int code) {
        SmiResult result = new SmiResult();
        result.setSdState(SdState.SD_NOT_AVAILABLE);
        result.setSdReason(SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN);
        result.setUrl(DataStore.getUrl(code));
        return result;
    }

    public static void notifyResult(Context context, SmiResult result, Object extra) {
        SmiController.notifyListeners(context, result);
    }

    public static void reportResult(Activity activity, SmiResult result, Object extra) {
        notifyResult(activity, result, extra);
    }

    /** Queues an analytics event for the periodic upload. */
    public static void sendEvent(String name, Properties properties) {
        HashMap<String, String> payload = new HashMap<>();
        for (String key : properties.stringPropertyNames()) {
            payload.put(key, properties.getProperty(key));
        }
        saveParams(name, payload);
    }

    /** Queues collected parameters as a record for the periodic upload. */
    public static void saveParams(String group, HashMap<String, String> params) {
        ErrorReporter record = new ErrorReporter(SmiReportScheduler.formatUtcTime(), group, params, "", false);
        synchronized (uploadQueue) {
            if (uploadQueue.size() == 1000) {
                uploadQueue.poll();
            }
            uploadQueue.offer(record);
        }
    }

    public int getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getVpnSdHost() {
        return vpnSdHost;
    }

    public int getVpnSdPort() {
        return vpnSdPort;
    }

    private SmiResult toResult() {
        if (status == SdState.SD_AVAILABLE.getStatusCode()) {
            return new SmiResult(this);
        }
        SmiResult result = new SmiResult(SdReason.valueOf(reason));
        result.setSdState(SdState.SD_NOT_AVAILABLE);
        return result;
    }
}
