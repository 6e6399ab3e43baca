/*
 * Keeps the SDK manager's foreground and enabled state in step with the host app's activities. On
 * resume it records the resumed activity, registers VPN listeners when the manager is inactive,
 * launches a pending VPN permission screen, marks the manager as in the foreground, cancels
 * pending tasks and re-enables the manager. On pause (manager inactive) and destroy (manager
 * active), handleActivityLeft schedules an ActivityCheckTask, which marks the app as in the
 * background and hands the activity to handleVpnState, and a DelayedStopTask, which disables the
 * manager after 2000 ms. A resume that arrives before those delays end cancels both tasks.
 * resumedActivity and pendingPermissionRequest are static, so every tracker instance shares them.
 */
package com.lordatra.smi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.lordatra.smi.config.SdSession;
import com.lordatra.smi.internal.SdStateMonitor;
import com.lordatra.smi.internal.SmiController;
import com.lordatra.smi.internal.SmiFallbackHandler;
import com.lordatra.smi.j.DataStore;
import com.lordatra.smi.j.EventSender;
import com.lordatra.smi.ui.VpnPermissionActivity;

import de.blinkt.openvpn.core.VpnStatus;

/**
 * A simple Activity Lifecycle callback tracker.
 */
public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Key mixed into every character by decodeText; the static initializer sets it before any
     * callback can decode.
     */
    private static long xorKeyLong;
    /**
     * Activity currently between onResume and onPause; null while none is resumed, and getActivity
     * prefers it over the instance field.
     */
    private static Activity resumedActivity;
    private static int counterC;
    /**
     * Set from outside; the next onActivityResumed clears it and opens the VPN permission screen
     * once.
     */
    public static boolean pendingPermissionRequest = false;
    private static int counterD = 1;
    /**
     * Fallback returned by getActivity when no activity is resumed; only setActivity writes it.
     */
    private Activity activity;

    /**
     * Both handlers use the no-argument constructor, so they post to the Looper of the thread that
     * builds this tracker.
     */
    private Handler stopHandler = new Handler();
    private Handler checkHandler = new Handler();
    /**
     * Most recently posted stop task, kept so a later resume or leave can cancel it before it
     * runs.
     */
    private DelayedStopTask delayedStopTask;
    /**
     * Most recently posted check task, kept for the same cancellation.
     */
    private ActivityCheckTask activityCheckTask;

    static {
        // Must run before decodeText is ever called, since the static initializer is the only
        // guaranteed first step.
        initXorKey();
        int i = counterC + 73;
        counterD = i % 128;
        if (i % 2 == 0) {
            int i1 = 20 / 0;
        }
    }


    /**
     * Returns "" for null or empty input; otherwise the first character acts as a per-string seed
     * and each later character at index i is XORed with i times the seed and then with the key.
     * The output is one character shorter than the input, so a one-character input gives "".
     */
    private static String decodeText(String encrypted) {
        if (encrypted == null || encrypted.isEmpty()) return "";
        Object value = encrypted;
        if (encrypted != null) {
            int i = counterC + 93;
            counterD = i % 128;
            int i1 = i % 2 == 0 ? 73 : 48;
            value = encrypted.toCharArray();
            if (i1 == 73) {
                int i2 = 86 / 0;
            }
        }
        char[] chars = (char[]) value;
        // Safe to index because the check above returns early on empty input.
        char c = chars[0];
        char[] chars2 = new char[chars.length - 1];
        for (int i = 1; i < chars.length; i++) {
            int i2 = counterC + 63;
            counterD = i2 % 128;
            int i3 = i2 % 2;
            // XOR with a long widens the value to long; the char cast keeps only the low 16 bits.
            chars2[i - 1] = (char) (((chars[i] ^ (i * c)) ^ xorKeyLong));
        }
        return new String(chars2);
    }


    /**
     * Registers the same listener pair that onActivityResumed adds when the manager is inactive,
     * letting callers do it without waiting for a resume.
     */
    public static void registerVpnListeners() {
        int i = counterC + 85;
        counterD = i % 128;
        int i2 = i % 2;
        VpnStatus.addStateListener(SmiFallbackHandler.getStateListener());
        VpnStatus.addLogListener(SdStateMonitor.getInstance());
        int i3 = counterD + 105;
        counterC = i3 % 128;
        int i4 = i3 % 2;
    }




    /**
     * Called when an Activity is created.
     */
    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        int i = counterC + 113;
        counterD = i % 128;
        int i1 = i % 2;
        decodeText("").intern();
        decodeText("").intern();
        // Only reports when the manager is inactive and the session config is valid; the result is
        // built with code 100008.
        if (!SmiManager.getInstance().isActive() && SdSession.isConfigValid()) {
            SmiResult smiResult = SdSession.buildResult(100008);
            try {
                String logTag = decodeText("").intern();
                String message = decodeText("").intern();
                Log.i(logTag, message);
                SmiController.getInstance();
                EventSender.sendResult(smiResult);
                EventSender.sendActivity(activity);
                SdSession.reportResult(activity, smiResult, null);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            int i2 = counterD + 15;
            counterC = i2 % 128;
            int i3 = i2 % 2;
        }
    }






    /**
     * Called when an Activity is destroyed.
     */
    @Override
    public final void onActivityDestroyed(Activity activity) {
        decodeText("").intern();
        decodeText("").intern();
        // Destroy only matters while the manager is active; the activity event is sent only when
        // the config is also valid.
        if (SmiManager.getInstance().isActive()) {
            int i = counterC + 39;
            counterD = i % 128;
            boolean configValid = SdSession.isConfigValid();
            if (i % 2 == 0) {
                int i1 = 36 / 0;
            }
            if (configValid) {
                int i2 = counterD + 31;
                counterC = i2 % 128;
                int i3 = i2 % 2;
                EventSender.sendActivity(activity);
                if (i3 != 0) {
                    throw null;
                }
            }
            handleActivityLeft(activity);
        }
    }


    /**
     * Replaces any pending check and stop tasks with fresh ones, so at most one of each is queued
     * at a time.
     */
    private void handleActivityLeft(Activity activity) {
        int i = counterD + 85;
        counterC = i % 128;
        if (!(i % 2 == 0)) {
            decodeText("").intern();
            decodeText("").intern();
            throw null;
        } else {
            decodeText("").intern();
            decodeText("").intern();
        }
        if (this.activityCheckTask != null) {
            checkHandler.removeCallbacks(this.activityCheckTask);
        }
        this.activityCheckTask = new ActivityCheckTask(activity);
        // With the manager active, the check runs immediately and only when no activity is
        // resumed. With it inactive, the check waits 200 ms, giving a following onActivityResumed
        // time to cancel it during a switch between activities.
        if (SmiManager.getInstance().isActive()) {
            if (resumedActivity == null) {
                checkHandler.postDelayed(this.activityCheckTask, 0);
            }
        } else {
            checkHandler.postDelayed(this.activityCheckTask, 200);
            int i2 = counterD + 9;
            counterC = i2 % 128;
            int i3 = i2 % 2;
        }
        DelayedStopTask stopTask = this.delayedStopTask;
        if ((stopTask != null ? '8' : 'T') == '8') {
            int i4 = counterC + 25;
            counterD = i4 % 128;
            char c = i4 % 2 == 0 ? '*' : '\\';
            stopHandler.removeCallbacks(stopTask);
            if (c != '\\') {
                int i7 = 28 / 0;
            }
        }
        this.delayedStopTask = new DelayedStopTask();
        // The manager is disabled 2000 ms after leaving unless a resume cancels this task first.
        stopHandler.postDelayed(this.delayedStopTask, 2000);
        int i5 = counterD + 93;
        counterC = i5 % 128;
        if ((i5 % 2 != 0 ? 26 : 20) != 20) {
            int i6 = 90 / 0;
        }
    }


    @Override
    public final void onActivityPaused(Activity activity) {
        decodeText("").intern();
        decodeText("").intern();
        // Cleared before anything else, so getActivity falls back to the field set by setActivity.
        resumedActivity = null;
        // True only when the manager is inactive; while it is active, pausing schedules nothing
        // and destroy handles the leave instead.
        if ((!SmiManager.getInstance().isActive() ? 27 : '2') != '2') {
            int i = counterC + 99;
            counterD = i % 128;
            int i2 = i % 2;
            handleActivityLeft(activity);
            int i3 = counterC + 109;
            counterD = i3 % 128;
            int i4 = i3 % 2;
        }
        int i5 = counterD + 103;
        counterC = i5 % 128;
        if (!(i5 % 2 == 0)) {
            throw null;
        }
    }


    @Override
    public final void onActivityResumed(Activity activity) {
        int i = counterD + 57;
        counterC = i % 128;
        if (i % 2 == 0) {
            decodeText("").intern();
            decodeText("").intern();
        } else {
            decodeText("").intern();
            decodeText("").intern();
        }

        resumedActivity = activity;
        // Listeners are added only while the manager is inactive.
        if (!((SmiManager.getInstance().isActive() ? 'a' : 28) == 'a')) {
            VpnStatus.addStateListener(SmiFallbackHandler.getStateListener());
            VpnStatus.addLogListener(SdStateMonitor.getInstance());
        }
        if (pendingPermissionRequest) {
            // Cleared before starting the screen, so the request fires once even if this activity
            // resumes again.
            pendingPermissionRequest = false;
            Intent intent = new Intent(activity, VpnPermissionActivity.class);
            // NEW_TASK and CLEAR_TOP make the permission screen start in a task and drop any
            // activities above an existing copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
        SmiManager.getInstance().inForeground = true;

        SmiManager.getInstance().cleanup(activity);

        // Cancelling both tasks means a leave followed by a resume within 200 or 2000 ms never
        // marks the app as in the background or disables the manager.
        if ((this.delayedStopTask != null ? 15 : 'T') == 15) {
            stopHandler.removeCallbacks(this.delayedStopTask);
        }
        if (this.activityCheckTask != null) {
            checkHandler.removeCallbacks(this.activityCheckTask);
        }
        // Undoes a DelayedStopTask that already ran while the app was away.
        if (!SmiManager.getInstance().isEnabled()) {
            int i2 = counterC + 79;
            counterD = i2 % 128;
            SmiManager.getInstance().setEnabled(true);
        }
        // The resumed activity becomes the context the data store uses.
        DataStore.setContext(activity);
        int i3 = counterD + 51;
        counterC = i3 % 128;
        if ((i3 % 2 != 0 ? ' ' : '1') != '1') {
            int i4 = 92 / 0;
        }
    }


    /**
     * Called when an Activity is started.
     */
    @Override
    public final void onActivityStarted(Activity activity) {
        int i = counterC + 77;
        counterD = i % 128;
        if (i % 2 == 0) {
            throw null;
        }

    }


    /**
     * Called when an Activity is stopped.
     */
    @Override
    public final void onActivityStopped(Activity activity) {

        int i = counterC + 97;
        counterD = i % 128;
        int i2 = i % 2;
    }


    /**
     * Called when an Activity saves its instance state.
     */
    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        int i = counterD + 75;
        counterC = i % 128;
        int i2 = i % 2;
    }


    public static void initXorKey() {
        xorKeyLong = 7702103118594521330L;
    }

    /**
     * Carries the activity captured when it was left, because resumedActivity may already be null
     * or different when this runs.
     */
    public final class ActivityCheckTask implements Runnable {

        private Activity activity;

        public ActivityCheckTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        public final void run() {
            // Marks the app as in the background before the VPN state handler sees the activity.
            SmiManager.getInstance().inForeground = false;
            SmiManager.getInstance().handleVpnState(this.activity);
        }

    }

    /**
     * Disables the manager; posted by handleActivityLeft and cancelled by onActivityResumed.
     */
    public final class DelayedStopTask implements Runnable {

        @Override
        public final void run() {
            SmiManager.getInstance().setEnabled(false);
        }

    }


    /**
     * Returns the resumed activity if one exists, else the one given to setActivity; null when
     * neither has been set.
     */
    public final Activity getActivity() {
        Activity current = resumedActivity;
        if (!(current != null)) {
            current = this.activity;
            int i = counterC + 45;
            counterD = i % 128;
            int i2 = i % 2;
        } else {
            int i5 = counterD + 25;
            counterC = i5 % 128;
            int i6 = i5 % 2;
        }
        return current;
    }


    public final void setActivity(Activity activity) {
        int i = counterC + 13;
        counterD = i % 128;
        int i1 = i % 2;
        this.activity = activity;

        int i2 = counterD + 41;
        counterC = i2 % 128;
        int i3 = i2 % 2;
    }

}
