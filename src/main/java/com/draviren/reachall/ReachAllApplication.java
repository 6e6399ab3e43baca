/*
 * Initialises the Lordatra SDK when each app process starts and forwards its state changes to at
 * most one registered ISdStateChanged. MainActivity registers itself before starting the proxy and
 * unregisters on the first change. Earlier, in attachBaseContext on API 28 and later, any process
 * other than the main one gets a WebView data directory suffix taken from its process name. The
 * application context is kept statically for getContext.
 */
package com.draviren.reachall;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;

import com.lordatra.smi.SdStateChangeListener;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.SmiVpnSdk;
import com.lordatra.smi.internal.MessagingType;
import com.draviren.reachall.ui.ISdStateChanged;

import java.util.List;

public class ReachAllApplication extends Application implements SdStateChangeListener {
    public static final String API_KEY = "YOUR_LORDATRA_API_KEY";
    private static final String TAG = "[dmi]ReachAllApp";
    /**
     * A single static listener; registering replaces any previous one, and onChange skips
     * forwarding while it is null.
     */
    private static ISdStateChanged mSdStateChanged;
    /**
     * Null until onCreate runs, so getContext returns null before then.
     */
    private static Context mContext;

    public static Context getContext() {
        return mContext;
    }


    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // setDataDirectorySuffix has to run before any WebView is created in the process, so this
        // happens as early as attachBaseContext.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            initWebViewDataDirectory(ReachAllApplication.this);
        }
    }

    /**
     * Finds this process by matching Process.myPid() among running app processes; returns null for
     * a null context, no match or any exception.
     */
    public static String getProcessName(Context context) {
        if (context == null) return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses
                    = manager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
                if (processInfo.pid == Process.myPid()) {
                    return processInfo.processName;
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Secondary processes need their own WebView data directory.
    @RequiresApi(api = Build.VERSION_CODES.P)
    public static void initWebViewDataDirectory(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(context);
            // In the ":openvpn" process the name is the package name plus ":openvpn", and that
            // whole name becomes the suffix; the main process, or an unknown name, keeps the
            // default directory.
            if (!TextUtils.isEmpty(processName) && !context.getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }


    @Override
    public void onChange(SmiResult smiResult) {
        if (smiResult != null) {
            // Logged whether or not a listener is registered.
            Log.i(TAG, "onChange(): " + smiResult.getSdState() + ", Reason: " + smiResult.getSdReason().name());

            if (mSdStateChanged != null) {
                mSdStateChanged.onSdStateChanged(smiResult.getSdState(), smiResult.getSdReason());
            }
        }
    }

    public static void registerSdStateCallback(ISdStateChanged changer) {
        mSdStateChanged = changer;
    }

    public static void unRegisterSdStateCallback() {
        mSdStateChanged = null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        // Runs in every process of the app, so each one initialises the SDK; this, the
        // SdStateChangeListener whose onChange forwards states, is passed in.
        SmiVpnSdk.initSponsoredData(API_KEY, this, R.drawable.ic_logo_notification, MessagingType.NOTIFICATION, false);
    }
}
