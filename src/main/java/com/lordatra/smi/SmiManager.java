package com.lordatra.smi;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.webkit.URLUtil;

import com.lordatra.smi.carrier.CarrierSyncThread;
import com.lordatra.smi.carrier.ProvisionThread;
import com.lordatra.smi.carrier.StringConstants;
import com.lordatra.smi.config.SdSession;
import com.lordatra.smi.connectivity.ConnectivityReceiver;
import com.lordatra.smi.connectivity.SdStateListener;
import com.lordatra.smi.j.DataStore;
import com.lordatra.smi.stats.UsageNotifier;
import com.lordatra.smi.upload.ErrorReporter;
import com.lordatra.smi.usage.SessionTracker;
import com.lordatra.smi.util.PreferenceStore;
import com.strings.cipher.GridCipher;

import de.blinkt.openvpn.core.VpnStatus;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public final class SmiManager {

    // Counters driving the obfuscated control flow
    private static int guard = 1;
    private static char[] charTable;
    private static long xorKey;
    private static SmiManager instance;
    private static int counter;

    static {
        initCharTable();
        instance = null;
        int next = guard + 115;
        counter = next % 128;
    }

    private Context appContext;
    private String accessKey;
    private String packageName;
    private int notificationIcon = -1;
    private boolean enabled = true;
    private boolean connected = false;
    public boolean inForeground = false;
    private boolean running = false;
    private ConnectivityReceiver receiver = null;
    private long startTime = System.currentTimeMillis();
    private List<String> packageList = null;
    private boolean active = false;
    private boolean sdSuppressed = false;

    private SmiManager() {
    }

    private SmiResult connectInternal(String accessKey, Context context, String email, String domain, String requestedPackage) {
        try {
            if (accessKey != null) {
                int next = guard + 47;
                counter = next % 128;
                boolean empty = accessKey.isEmpty();
                if (next % 2 != 0) {
                    int unused = 2 / 0;
                }
                if (!empty) {
                    if (context == null) {
                        throw new Exception(decodeString(12, 144, '\0').intern());
                    }
                    boolean customName = false;
                    if (requestedPackage != null) {
                        int step = guard + 99;
                        counter = step % 128;
                        customName = !requestedPackage.isEmpty();
                    }
                    if (customName) {
                        packageName = requestedPackage;
                        CarrierSyncThread.resetExpiry();
                    } else {
                        packageName = context.getPackageName();
                        int step = guard + 121;
                        counter = step % 128;
                    }
                    SmiResult result;
                    // set when the result still has to be checked for SD availability
                    boolean checkAvailability = false;
                    // the obfuscated flow throws once the receiver is registered
                    boolean failAfterRegister = false;
                    try {
                        appContext = context.getApplicationContext();
                        StringConstants.packageName = packageName;
                        SmiIntentService.init(accessKey, email);
                        SdSession.init(context);
                        SdSession clockConfig = SdSession.open(context, "", email, domain, false, requestedPackage);
                        result = new SmiResult();
                        if (clockConfig.getStatus() != 2 && clockConfig.getStatus() != 6) {
                            if (clockConfig.getStatus() == SdState.WIFI.getStatusCode()) {
                                result.setSdState(SdState.WIFI);
                            } else if (clockConfig.getStatus() == SdState.SD_NOT_AVAILABLE.getStatusCode()) {
                                int step = guard + 41;
                                counter = step % 128;
                                result.setSdState(SdState.SD_NOT_AVAILABLE);
                                result.setSdReason(SdReason.valueOf(clockConfig.getReason()));
                                failAfterRegister = step % 2 != 0;
                            } else {
                                checkAvailability = true;
                            }
                        } else {
                            Thread thread = new ConnectThread(clockConfig, context, email, domain, requestedPackage, result);
                            thread.start();
                            try {
                                thread.join();
                                int step = guard + 9;
                                counter = step % 128;
                            } catch (Exception exd) {
                                decodeString(20, 11, '\0').intern();
                                decodeString(12, 290, '\u8cab').intern();
                            }
                            checkAvailability = true;
                        }
                        if (checkAvailability && result.getSdState() == SdState.SD_AVAILABLE) {
                            result = new SmiResult(clockConfig);
                            result.setSdReason(SdReason.SD_REASON_NONE);
                            checkAvailability = false;
                        }
                    } catch (Exception e) {
                        decodeString(20, 11, '\0').intern();
                        decodeString(18, 302, '\u2b9f').intern();
                        e.getMessage();
                        result = new SmiResult(SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN);
                        if (e.getMessage() != null) {
                            if (e.getMessage().contains(decodeString(7, 320, '\ub256').intern())) {
                                result = new SmiResult(SdReason.SD_NOT_AVAILABLE_CONNECTION_TIMEOUT);
                            } else {
                                String message = e.getMessage();
                                SdReason reason = SdReason.SD_NOT_AVAILABLE_CRYPTO_INITIALIZATION_FAILED;
                                if (message.equals(reason.name())) {
                                    result = new SmiResult(reason);
                                }
                            }
                        }
                        checkAvailability = false;
                    } finally {
                        registerReceiver();
                    }
                    if (failAfterRegister) {
                        throw null;
                    }
                    if (checkAvailability) {
                        int step = counter + 7;
                        guard = step % 128;
                        if (step % 2 == 0) {
                            int unused = 47 / 0;
                        }
                    }
                    return result;
                }
            }
            throw new Exception(decodeString(31, 113, '\0').intern());
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public static void logMessage(String message) {
        ErrorReporter.log(ErrorReporter.getTag(ErrorReporter.LogTag.MAIN),
                ErrorReporter.getCategory(ErrorReporter.Category.GENERAL),
                new StringBuilder().append(message).append(decodeString(17, 539, '\u4d05').intern()).toString(), -1);
        int next = guard + 111;
        counter = next % 128;
    }

    public static synchronized SmiManager getInstance() {
        int next = counter + 95;
        guard = next % 128;
        if (instance == null) {
            instance = new SmiManager();
            int step = guard + 55;
            counter = step % 128;
        }
        return instance;
    }

    public static void initCharTable() {
        try {
            xorKey = 4877273332646115046L;
            char[] table = new char[556];
            ByteBuffer.wrap(""
                    .getBytes("")).asCharBuffer().get(table, 0, 556);
            charTable = table;
        } catch (Throwable throwable) {
            charTable = new char[556];
        }
    }

    // Decodes a string from the packed character table
    static String decodeString(int length, int offset, char varKey) {
        char[] chars = new char[length];
        int i = 0;
        while (true) {
            if (i >= length) {
                String res = new String(chars);
                int next = guard + 45;
                counter = next % 128;
                if (next % 2 != 0) {
                    int unused = 40 / 0;
                }
                return res;
            }
            int next = guard + 47;
            counter = next % 128;
            if (next % 2 == 0) {
                chars[i] = (char) (int) (charTable[offset + i] ^ i * xorKey ^ varKey);
                i++;
            } else {
                chars[i] = (char) (int) (charTable[offset / i] & i * xorKey ^ varKey);
                i += 7;
            }
        }
    }

    public static void logEvent(String supportToken, ErrorReporter.Component tag) {
        int next = guard + 27;
        counter = next % 128;
        ErrorReporter.log(ErrorReporter.tag(tag), ErrorReporter.getCategory(ErrorReporter.Category.GENERAL),
                supportToken, -1);
        int step = counter + 55;
        guard = step % 128;
        if (step % 2 == 0) {
            int unused = 13 / 0;
        }
    }

    public static boolean clearRunning(SmiManager smiManager) {
        int next = counter + 43;
        guard = next % 128;
        boolean result = false;
        if (next % 2 == 0) {
            smiManager.running = true;
            result = true;
        } else {
            smiManager.running = false;
        }
        return result;
    }

    public final Context getAppContext() {
        int next = guard + 49;
        counter = next % 128;
        Context context = this.appContext;
        int step = counter + 19;
        guard = step % 128;
        if (step % 2 == 0) {
            int unused = 88 / 0;
        }
        return context;
    }

    public final SmiResult connect(String key, Context context, String packageName) {
        int next = guard + 59;
        counter = next % 128;
        SmiResult smiResult;
        if (next % 2 != 0) {
            SdSession.enabled = false;
            smiResult = connectInternal(key, context, "", "", packageName);
        } else {
            SdSession.enabled = true;
            smiResult = connectInternal(key, context, "", "", packageName);
        }
        int step = guard + 17;
        counter = step % 128;
        return smiResult;
    }

    public final void setEnabled(boolean enabled) {
        int next = guard + 69;
        counter = next % 128;
        this.enabled = enabled;
        decodeString(20, 11, '\0').intern();
        decodeString(33, 466, '\0').intern();
        SessionTracker tracker = SessionTracker.getInstance();
        tracker.updateState(enabled);
        tracker.sendAnalytics();
        if (enabled) {
            int step = guard + 77;
            counter = step % 128;
            startTime = System.currentTimeMillis();
            boolean mobileData;
            if (step % 2 != 0) {
                mobileData = ConnectivityReceiver.isUsingMobileData();
                int unused = 49 / 0;
            } else {
                mobileData = ConnectivityReceiver.isUsingMobileData();
            }
            if (!mobileData) {
                return;
            }
            decodeString(20, 11, '\0').intern();
            decodeString(27, 499, '\uaa09').intern();
            SmiIntentService.sendReAuthEventIntent();
            return;
        }
        Properties properties = new Properties();
        properties.put(decodeString(4, 526, '\0').intern(), Long.toString(System.currentTimeMillis() - startTime));
        properties.put(decodeString(3, 530, '\u1c93').intern(), ErrorReporter.getCategory(ErrorReporter.Category.USAGE));
        SdSession.sendEvent(decodeString(6, 533, '\u6be3').intern(), properties);
        int step = guard + 67;
        counter = step % 128;
    }

    public final boolean isEnabled() {
        int next = guard + 55;
        counter = next % 128;
        boolean result = this.enabled;
        int step = counter + 107;
        guard = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        return result;
    }

    public final String getPackageName() {
        int next = guard + 103;
        counter = next % 128;
        String packageName = this.packageName;
        if (next % 2 != 0) {
            int unused = 97 / 0;
        }
        return packageName;
    }

    public final void setAppContext(Context appContext) {
        int current = guard;
        int next = current + 35;
        counter = next % 128;
        this.appContext = appContext;
        int step = current + 65;
        counter = step % 128;
    }

    public final void setAccessKey(String accessKey) {
        int next = guard + 73;
        counter = next % 128;
        this.accessKey = accessKey;
        int step = counter + 81;
        guard = step % 128;
    }

    public final boolean isActive() {
        int next = counter + 115;
        guard = next % 128;
        boolean result = this.active;
        int step = guard + 3;
        counter = step % 128;
        return result;
    }

    public final void handleVpnState(Context context) {
        int next = counter + 65;
        guard = next % 128;
        if (next % 2 == 0) {
            decodeString(46, 26, '\0').intern();
            decodeString(76, 12816, '\0').intern();
            DataStore.setContext(context);
        } else {
            decodeString(20, 11, '\0').intern();
            decodeString(30, 375, '\0').intern();
            DataStore.setContext(context);
        }
        if (!inForeground) {
            if (!VpnStatus.isVPNConnected()) {
                int step = guard + 21;
                counter = step % 128;
                UsageNotifier.sendStatus(context);
                int step2 = counter + 117;
                guard = step2 % 128;
            }
            int step = counter + 23;
            guard = step % 128;
            return;
        }
        if (isConnected()) {
            try {
                if (SdSession.isSdBlocked()) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (DataStore.getLastStatus() > 0) {
                int step = counter + 21;
                guard = step % 128;
                UsageNotifier.send(context, UsageNotifier.Period.SESSION, DataStore.getLastStatus());
            }
            if (DataStore.isReady()) {
                int step = guard + 27;
                counter = step % 128;
                UsageNotifier.send(context, UsageNotifier.Period.TOTAL, DataStore.getLastStatus());
                return;
            }
        }
        int step = counter + 23;
        guard = step % 128;
    }

    public final void setExcludedApps(List<String> excludePackages) {
        int next = counter + 83;
        guard = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        List<String> currentList = packageList;
        if (currentList == null || currentList.isEmpty()) {
            Set<String> oldPackageList = PreferenceStore.getStringSet(decodeString(11, 0, '\0').intern());
            // currently excluded packages are not the same as in the previous run
            boolean packageListChanged;
            if (oldPackageList != null && !oldPackageList.isEmpty()) {
                boolean packagesAdded = !oldPackageList.containsAll(excludePackages);
                oldPackageList = new HashSet<>(oldPackageList);
                oldPackageList.removeAll(excludePackages);
                if (oldPackageList.isEmpty()) {
                    packageListChanged = packagesAdded;
                } else {
                    ProvisionThread.clearPackages(new ArrayList<>(oldPackageList));
                    decodeString(20, 11, '\0').intern();
                    decodeString(22, 62, '\0').intern();
                    int step = guard + 69;
                    counter = step % 128;
                    packageListChanged = true;
                }
            } else {
                decodeString(20, 11, '\0').intern();
                decodeString(31, 31, '\uf8fc').intern();
                packageListChanged = true;
            }
            if (packageListChanged) {
                HashSet<String> newPackages = new HashSet<>(excludePackages);
                packageList = excludePackages;
                PreferenceStore.putStringSet(decodeString(11, 0, '\0').intern(), newPackages);
            }
        }
        int step = guard + 55;
        counter = step % 128;
        if (step % 2 != 0) {
            int unused = 83 / 0;
        }
    }

    public final void setActive(boolean active) {
        int current = guard;
        int next = current + 73;
        counter = next % 128;
        this.active = active;
        int step = current + 65;
        counter = step % 128;
        if (step % 2 != 0) {
            int unused = 53 / 0;
        }
    }

    public final void markConnected() {
        int next = counter + 53;
        guard = next % 128;
        this.connected = true;
    }

    public final void registerReceiver() {
        if (receiver == null) {
            receiver = new ConnectivityReceiver();
            ConnectivityReceiver.updateNetworkState(appContext);
            IntentFilter filter = new IntentFilter();
            filter.addAction(decodeString(36, 339, '\0').intern());
            appContext.registerReceiver(receiver, filter);
            ConnectivityReceiver.setListener(new SdStateListener());
            int step = guard + 31;
            counter = step % 128;
        }
        int next = guard + 33;
        counter = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }

    public final List<String> getPackageList() {
        int next = guard + 125;
        counter = next % 128;
        List<String> returnList = packageList;
        int step = counter + 93;
        guard = step % 128;
        return returnList;
    }

    public final void setNotificationIcon(int icon) {
        int current = counter;
        int next = current + 91;
        guard = next % 128;
        this.notificationIcon = icon;
        int step = current + 93;
        guard = step % 128;
    }

    public final void cleanup(Context ctx) {
        decodeString(20, 11, '\0').intern();
        decodeString(38, 405, '\0').intern();
        DataStore.setContext(ctx);
        if (!inForeground) {
            UsageNotifier.sendStatus(ctx);
            return;
        }
        int next = counter + 85;
        guard = next % 128;
        if (isConnected()) {
            int step = guard + 15;
            counter = step % 128;
            try {
                if (SdSession.isSdBlocked()) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (sdSuppressed) {
                decodeString(20, 11, '\0').intern();
                decodeString(23, 443, '\ueec9').intern();
                int step2 = guard + 51;
                counter = step2 % 128;
                if (step2 % 2 != 0) {
                    throw null;
                }
                return;
            }
            if (DataStore.getLastStatus() > 0) {
                UsageNotifier.send(ctx, UsageNotifier.Period.SESSION, DataStore.getLastStatus());
            }
            if (DataStore.isReady()) {
                UsageNotifier.send(ctx, UsageNotifier.Period.TOTAL, DataStore.getLastStatus());
                int step2 = counter + 41;
                guard = step2 % 128;
            }
        }
    }

    public final void initialize(Context context, int notificationIcon, boolean connected, String packageName) {
        int current = guard;
        int next = current + 73;
        counter = next % 128;
        this.notificationIcon = notificationIcon;
        this.connected = connected;
        if (running) {
            Log.i(decodeString(20, 11, '\0').intern(), decodeString(23, 90, '\u07ab').intern());
            return;
        }
        running = true;
        if (packageName != null) {
            current += 125;
            counter = current % 128;
            if (!packageName.isEmpty()) {
                this.packageName = packageName;
                CarrierSyncThread.resetExpiry();
                int step = counter + 85;
                guard = step % 128;
            }
        }

        final SmiManager self = this;
        new Thread(new Runnable() {

            private static int guard = 1;
            private static int counter;
            private static char[] charTable = {};
            private static char xorKey = '\u0006';

            // Decodes a string by character pairs over the cipher grid
            private static String decodeString(String varEmail, byte varPackageName, int bread) {
                if (varEmail == null || varEmail.length() < bread) return "";
                int next = counter + 13;
                guard = next % 128;
                if (next % 2 != 0) {
                    char[] osInfoCharArray = varEmail != null ? varEmail.toCharArray() : null;
                    char[] stringBytes = charTable;
                    char keyChar = xorKey;
                    char[] static_key = new char[bread];
                    if (bread % 2 != 0) {
                        bread--;
                        static_key[bread] = (char) (osInfoCharArray[bread] - varPackageName);
                    }
                    if (bread > 1) {
                        for (int i = 0; i < bread; i += 2) {
                            char first = osInfoCharArray[i];
                            int pair = i + 1;
                            char second = osInfoCharArray[pair];
                            if (first == second) {
                                int step = counter + 55;
                                guard = step % 128;
                                if (step % 2 == 0) {
                                    static_key[i] = (char) (first * varPackageName);
                                    static_key[i / 1] = (char) (second << varPackageName);
                                } else {
                                    static_key[i] = (char) (first - varPackageName);
                                    static_key[pair] = (char) (second - varPackageName);
                                }
                            } else {
                                int k00 = GridCipher.rowOf(first, keyChar);
                                int k01 = GridCipher.colOf(first, keyChar);
                                int k10 = GridCipher.rowOf(second, keyChar);
                                int k11 = GridCipher.colOf(second, keyChar);
                                if (k01 == k11) {
                                    int shifted0 = GridCipher.tweak(k00, keyChar);
                                    int shifted1 = GridCipher.tweak(k10, keyChar);
                                    int index0 = GridCipher.cellIndex(shifted0, k01, keyChar);
                                    int index1 = GridCipher.cellIndex(shifted1, k11, keyChar);
                                    static_key[i] = stringBytes[index0];
                                    static_key[pair] = stringBytes[index1];
                                } else if (k00 == k10) {
                                    int step = guard + 93;
                                    counter = step % 128;
                                    int shifted0 = GridCipher.tweak(k01, keyChar);
                                    int shifted1 = GridCipher.tweak(k11, keyChar);
                                    int index0 = GridCipher.cellIndex(k00, shifted0, keyChar);
                                    int index1 = GridCipher.cellIndex(k10, shifted1, keyChar);
                                    static_key[i] = stringBytes[index0];
                                    static_key[pair] = stringBytes[index1];
                                    int step2 = guard + 23;
                                    counter = step2 % 128;
                                } else {
                                    int index0 = GridCipher.cellIndex(k00, k11, keyChar);
                                    int index1 = GridCipher.cellIndex(k10, k01, keyChar);
                                    static_key[i] = stringBytes[index0];
                                    static_key[pair] = stringBytes[index1];
                                }
                            }
                        }
                    }
                    String var8 = new String(static_key);
                    int step = guard + 1;
                    counter = step % 128;
                    if (step % 2 != 0) {
                        int unused = 78 / 0;
                    }
                    return var8;
                }
                throw null;
            }

            @Override
            public final void run() {
                int next = guard + 35;
                counter = next % 128;
                try {
                    SdSession.init(context, packageName);
                } catch (Exception e) {
                    decodeString("",
                            (byte) 44, 20).intern();
                    decodeString("",
                            (byte) 42, 31).intern();
                    return;
                } finally {
                    clearRunning(self);
                }
                int step = counter + 63;
                guard = step % 128;
            }
        }).start();
        int step = guard + 17;
        counter = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
    }

    public final int getNotificationIcon() {
        int current = guard;
        int next = current + 53;
        counter = next % 128;
        if (-1 == this.notificationIcon) {
            current += 101;
            counter = current % 128;
            int length;
            int offset;
            if (current % 2 != 0) {
                length = 70;
                offset = 62;
            } else {
                length = 6;
                offset = 84;
            }
            this.notificationIcon = PreferenceStore.getInt(com.lordatra.smi.internal.SmiController.decode(593, '\uf5ae', 6).intern(), -1);
        }
        int result = this.notificationIcon;
        int step = guard + 49;
        counter = step % 128;
        return result;
    }

    public final SmiResult connectWithUrl(String key, Context context, String redirectUrl, String secret, String domain, String packageName) {
        try {
            if (key != null) {
                int next = counter + 27;
                guard = next % 128;
                if (next % 2 == 0) {
                    key.isEmpty();
                    throw null;
                }
                if (!key.isEmpty()) {
                    if (context == null) {
                        throw new Exception(decodeString(12, 144, '\0').intern());
                    }
                    if (redirectUrl != null) {
                        int step = guard + 39;
                        counter = step % 128;
                        if (step % 2 != 0) {
                            redirectUrl.isEmpty();
                            throw null;
                        }
                        if (!redirectUrl.isEmpty()) {
                            if (!URLUtil.isValidUrl(redirectUrl)) {
                                throw new Exception(new StringBuilder().append(decodeString(13, 183, '\u598c').intern())
                                        .append(redirectUrl).toString());
                            }
                            String host = new URI(redirectUrl).getHost();
                            if (host != null) {
                                int step2 = counter + 25;
                                guard = step2 % 128;
                                if (step2 % 2 == 0) {
                                    host.isEmpty();
                                    throw null;
                                }
                                if (!host.isEmpty()) {
                                    try {
                                        appContext = context.getApplicationContext();
                                        if (packageName != null && !packageName.isEmpty()) {
                                            this.packageName = packageName;
                                            CarrierSyncThread.resetExpiry();
                                        } else {
                                            // Use package name as label for urlkey login
                                            this.packageName = StringConstants.packageName = context.getPackageName();
                                            decodeString(20, 11, '\0').intern();
                                            decodeString(26, 264, '\0').intern();
                                        }
                                        SmiIntentService.init(key, secret);
                                        SdSession.init(context);
                                        SdSession clockConfig = SdSession.open(context, redirectUrl, secret, domain, false, this.packageName);
                                        Thread checkThread = new Thread(new StateChecker(clockConfig));
                                        checkThread.start();
                                        try {
                                            checkThread.join();
                                        } catch (Exception ex) {
                                            decodeString(20, 11, '\0').intern();
                                            decodeString(12, 290, '\u8cab').intern();
                                        }
                                        return new SmiResult(clockConfig);
                                    } catch (Exception e) {
                                        decodeString(20, 11, '\0').intern();
                                        decodeString(18, 302, '\u2b9f').intern();
                                        e.getMessage();
                                        SmiResult result;
                                        if (e.getMessage() != null) {
                                            String message = e.getMessage();
                                            SdReason reason = SdReason.SD_NOT_AVAILABLE_CRYPTO_INITIALIZATION_FAILED;
                                            if (message.equals(reason.name())) {
                                                result = new SmiResult(reason);
                                                result.setUrl(redirectUrl);
                                                return result;
                                            }
                                        }
                                        result = new SmiResult(SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN);
                                        result.setUrl(redirectUrl);
                                        return result;
                                    } finally {
                                        registerReceiver();
                                    }
                                }
                            }
                            throw new Exception(new StringBuilder().append(decodeString(41, 196, '\u1128').intern())
                                    .append(redirectUrl).toString());
                        }
                    }
                    throw new Exception(decodeString(27, 156, '\ubabf').intern());
                }
            }
            throw new Exception(decodeString(31, 113, '\0').intern());
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public final void setSdSuppressed(boolean suppressed) {
        int next = counter + 47;
        int value = next % 128;
        guard = value;
        this.sdSuppressed = suppressed;
        if (next % 2 == 0) {
            throw null;
        }
        value += 23;
        counter = value % 128;
    }

    public final boolean isConnected() {
        int current = guard;
        int next = current + 41;
        counter = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        boolean result = connected;
        current += 89;
        counter = current % 128;
        if (current % 2 != 0) {
            int unused = 9 / 0;
        }
        return result;
    }

    public final boolean isInForeground() {
        int next = guard + 15;
        counter = next % 128;
        boolean result = this.inForeground;
        int step = counter + 35;
        guard = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        return result;
    }

    public final void startService() {
        int next = guard + 125;
        counter = next % 128;
        if (appContext != null) {
            Intent intent = new Intent(appContext, SmiIntentService.class);
            intent.setAction(decodeString(12, 327, '\0').intern());
            SmiIntentService.startSmiService(intent);
        }
        int step = guard + 63;
        counter = step % 128;
    }

    public final String getAppName() {
        return appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()).toString();
    }

    public final String getAccessKey() {
        int next = counter + 61;
        guard = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return this.accessKey;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
