/*
 * Keeps one elapsed-realtime deadline for uploading a usage payload and arms an AlarmManager alarm
 * that starts the send service at that deadline. The deadline, a pending-payload entry and a
 * last-sync value persist in PreferenceStore, and the constructor restores them before arming the
 * alarm. When the alarm fires, syncData builds and posts a payload: on HTTP 200 it advances the
 * deadline, otherwise it stores the payload for resendPending to retry. syncData and resendPending
 * are synchronized on the instance, while the static counters are shared by all instances.
 */
package com.lordatra.smi.usage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.lordatra.smi.SmiIntentService;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.config.SdSession;
import com.lordatra.smi.net.SmiHttpClient;
import com.lordatra.smi.net.RequestMode;
import com.lordatra.smi.carrier.ProvisioningSettings;
import com.lordatra.smi.carrier.ProvisionThread;
import com.lordatra.smi.util.PreferenceStore;

import java.net.HttpURLConnection;

/**
 * Manages the schedule for sending analytics data to the server.
 */
public final class SendScheduler {

    /**
     * decodeString combines this value with entries of the table below to build the preference
     * keys and messages used by this class.
     */
    private static long decodeMultiplier = 396380419141201691L;
    private static char[] encodedChars = new char[392];
    // Control-flow counters; some of their states raise deliberate faults below.
    private static int controlToken = 1;
    private static int controlCounter;

    /**
     * Fetched lazily by scheduleAlarm on first use and reused afterwards.
     */
    private AlarmManager alarmManager;
    /**
     * Measured on the SystemClock.elapsedRealtime clock to match the ELAPSED_REALTIME alarm. That
     * clock restarts at boot, so a value persisted before a reboot can lie far ahead of the
     * current time.
     */
    private long nextRunTime;
    /**
     * Mirrors whether the pending-payload key is present in PreferenceStore. It is set when a
     * failed payload is saved and cleared after a successful resend.
     */
    private boolean payloadPending;
    /**
     * Starts as a wall-clock timestamp when nothing is stored. After each sync attempt it holds
     * the current time minus the tracker's last update.
     */
    private long lastSyncDuration;

    public SendScheduler() {
        com.lordatra.smi.config.SdkSettings readerConfig = com.lordatra.smi.config.SessionTracker.getSdkSettings();
        // For example, a 15-minute interval adds 15 * 60 * 1000 = 900000 ms to the current elapsed
        // time.
        long defaultNextRun = SystemClock.elapsedRealtime() + readerConfig.getSendIntervalMinutes() * 60 * 1000;

        String pendingPayloadKey = decodeString(20, (char)49893, 33).intern();
        // Only the presence of the key is checked here, not whether the stored payload is empty.
        this.payloadPending=PreferenceStore.contains(pendingPayloadKey);
        long fallbackNextRun = defaultNextRun;
        // On a first run nothing is stored, so the first send falls one interval after
        // construction.
        this.nextRunTime=PreferenceStore.getLong(decodeString(18, (char)0, 53).intern(), fallbackNextRun);

        this.lastSyncDuration = PreferenceStore.getLong(decodeString(22, (char)33218, 71).intern(),
                System.currentTimeMillis());

        // Arms the alarm at once so that a restored deadline still fires without waiting for a
        // sync.
        this.scheduleAlarm();
    }

    private boolean isDue() {
        // A deadline of zero or below is never due, and a positive one is due only once elapsed
        // time has passed it.
        if (this.nextRunTime > 0L) {
            controlToken = (controlCounter + 113) % 128;
            if (SystemClock.elapsedRealtime() > this.nextRunTime) {
                controlToken = (controlCounter + 45) % 128;
                decodeString(11, (char)0, 5).intern();
                decodeString(19, (char)48668, 121).intern();
                return true;
            }
        }
        controlCounter = (controlToken + 71) % 128;
        decodeString(11, (char)0, 5).intern();
        decodeString(19, (char)48668, 121).intern();
        return false;
    }

    /**
     * Builds a string of length characters from table entries offset through offset + length - 1.
     * Each entry is XORed with i times the multiplier and with saltKey, then cut to 16 bits. For
     * example, length 20 at offset 33 reads entries 33 to 52. offset + length must not exceed 392,
     * or the array read throws.
     */
    private static String decodeString(int length, char saltKey, int offset) {
        controlToken = (controlCounter + 83) % 128;
        char[] charArray = new char[length];
        for (int i = 0; i < length; i++) {
            charArray[i] = (char) (int) (encodedChars[offset + i] ^ i * decodeMultiplier ^ saltKey);
            controlCounter = (controlToken + 117) % 128;
        }

        String str = new String(charArray);
        controlToken = (controlCounter + 89) % 128;
        return str;
    }

    private void saveAndReschedule(String resendPayload) {
        controlCounter = (controlToken + 115) % 128;
        // A null or empty payload changes nothing: no payload is stored and the deadline is not
        // advanced.
        if (resendPayload != null && !resendPayload.isEmpty()) {
            controlToken = (controlCounter + 49) % 128;
            decodeString(11, (char)0, 5).intern();
            decodeString(25, (char)47966, 367).intern();
            // Stored under the same key that the constructor and resendPending read.
            PreferenceStore.putString(decodeString(20, (char)49893, 33).intern(),
                    resendPayload);
            this.payloadPending = true;
            // Flushing the tracker and advancing the deadline makes the next regular sync wait a
            // full interval, while the stored payload waits for resendPending.
            SessionTracker.getInstance().flush();
            this.updateNextRunTime();
        }
    }

    /**
     * Sets and persists the deadline one interval from now, but does not re-arm the alarm. Callers
     * must follow it with scheduleAlarm, which syncData does in its finally block.
     */
    private void updateNextRunTime() {
        controlCounter = (controlToken + 75) % 128;
        com.lordatra.smi.config.SdkSettings readerConfig = com.lordatra.smi.config.SessionTracker.getSdkSettings();

        this.nextRunTime = SystemClock.elapsedRealtime() + readerConfig.getSendIntervalMinutes() * 60 * 1000;
        PreferenceStore.putLong(decodeString(18, (char)0, 53).intern(), this.nextRunTime);

        decodeString(11, (char)0, 5).intern();
        decodeString(28, (char)11327, 93).intern();

        controlToken = (controlCounter + 117) % 128;
    }

    private void scheduleAlarm() {
        controlCounter = (controlToken + 61) % 128;
        com.lordatra.smi.config.SdkSettings readerConfig = com.lordatra.smi.config.SessionTracker.getSdkSettings();
        long timeoutMs = readerConfig.getSendIntervalMinutes() * 60 * 1000;
        long expectedNextRun = SystemClock.elapsedRealtime() + timeoutMs;
        long nextRun = this.nextRunTime;
        if (nextRun > expectedNextRun) {
            controlCounter = (controlToken + 73) % 128;
            // Pull back a scheduled time that lies more than one timeout too far ahead
            if (nextRun - expectedNextRun > timeoutMs) {
                int step = controlCounter + 31;
                controlToken = step % 128;
                this.nextRunTime = expectedNextRun;
                if (step % 2 == 0) {
                    throw new NullPointerException();
                }
            }
        }

        Context appContext = SmiManager.getInstance().getAppContext();
        if (this.alarmManager == null) {
            this.alarmManager = (AlarmManager) appContext
                    .getSystemService(AlarmManager.class);
        }

        Intent sendIntent = SmiIntentService.getBaAnalyticsSendIntent();
        // The same request code and intent give the same PendingIntent each time, so the cancel
        // below removes any alarm set earlier and only one stays armed.
        PendingIntent pendingIntent = PendingIntent.getService(appContext, 0, sendIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        this.alarmManager.cancel(pendingIntent);
        // ELAPSED_REALTIME does not wake the device. A deadline already in the past makes the
        // alarm due immediately.
        this.alarmManager.set(AlarmManager.ELAPSED_REALTIME, this.nextRunTime,
                pendingIntent);

        decodeString(11, (char)0, 5).intern();
        decodeString(17, (char)0, 16).intern();
    }

    public final long getLastSyncDuration() {
        int step = controlToken + 83;
        controlCounter = step % 128;
        if (step % 2 == 0) {
            return this.lastSyncDuration;
        }
        throw new NullPointerException();
    }

    public final synchronized void syncData() {
        int step = controlCounter + 93;
        controlToken = step % 128;
        String resendPayload = null;
        if (step % 2 != 0) {
            // This early return happens before the try, so it is the one exit from syncData that
            // does not re-arm the alarm.
            if (!this.isDue()) {
                decodeString(11, (char)0, 5).intern();
                decodeString(46, (char)0, 140).intern();
                controlCounter = (controlToken + 73) % 128;
                return;
            }

            try {
                String endpoint;
                boolean isRoaming;
                String rawPayload;
                try {
                    endpoint = SdSession.getEndpoint();
                    // With no endpoint, the tracker is flushed and the deadline advanced before
                    // throwing. The catch below then returns.
                    if (endpoint.isEmpty()) {
                        SessionTracker.getInstance().flush();
                        this.updateNextRunTime();
                        throw new Exception(decodeString(36, (char)58319, 186).intern());
                    }

                    ProvisioningSettings carrierSettings = ProvisionThread.settings;
                    // Roaming is reported as false until provisioning settings exist.
                    isRoaming = (carrierSettings != null ? carrierSettings.isRoaming() : false);
                    rawPayload = SessionTracker.getInstance().buildPayload();
                    decodeString(11, (char)0, 5).intern();
                    decodeString(19, (char)0, 222).intern();
                } catch (Exception e) {
                    // resendPayload is still null here, so this call stores nothing.
                    this.saveAndReschedule(resendPayload);
                    decodeString(11, (char)0, 5).intern();
                    decodeString(35, (char)49295, 302).intern();
                    return;
                }

                try {
                    decodeString(11, (char)0, 5).intern();
                    decodeString(19, (char)0, 222).intern();
                    // An empty or null payload throws into the catch below. That leaves nothing to
                    // save and the deadline unchanged, so the alarm re-armed in finally is already
                    // due.
                    if (rawPayload == null || rawPayload.isEmpty()) {
                        throw new Exception(decodeString(42, (char)0, 241).intern());
                    }

                    SmiHttpClient.executePost(SmiManager.getInstance().getAppContext(), endpoint,
                            rawPayload, isRoaming, RequestMode.current);
                    // Only status 200 counts as success. Any other status, including other 2xx
                    // codes, saves the payload for resendPending.
                    if (SmiHttpClient.getLastStatusCode() == HttpURLConnection.HTTP_OK) {
                        SessionTracker.getInstance().flush();
                        this.updateNextRunTime();
                        decodeString(11, (char)0, 5).intern();
                        decodeString(19, (char)0, 222).intern();
                        decodeString(19, (char)0, 283).intern();
                    } else {
                        this.saveAndReschedule(rawPayload);
                    }

                    // Runs after both success and a non-200 status, but is skipped when posting
                    // throws.
                    long lastUpdate = com.lordatra.smi.config.SessionTracker.getInstance().getLastUpdate();
                    this.lastSyncDuration = System.currentTimeMillis() - lastUpdate;
                    PreferenceStore.putLong(decodeString(22, (char)33218, 71).intern(),
                            this.lastSyncDuration);
                    return;
                } catch (Exception ex) {
                    // Keeps the built payload so that the call after the catch stores it for a
                    // later resend.
                    resendPayload = rawPayload;
                }

                this.saveAndReschedule(resendPayload);
                decodeString(11, (char)0, 5).intern();
                decodeString(35, (char)49295, 302).intern();
                return;
            } finally {
                // Runs on every exit after the due check, so the alarm always reflects the latest
                // deadline.
                this.scheduleAlarm();
            }
        }

        this.isDue();
        throw new NullPointerException();
    }

    /**
     * Posts the stored payload, if any. A 200 status removes it and clears the flag, and any other
     * status leaves it stored for another attempt. Exceptions, including the empty-endpoint one,
     * reach the caller through rethrow.
     */
    public final synchronized void resendPending() {
        try {
            String pendingPayloadKey = decodeString(20, (char)49893, 33).intern();
            String payload = PreferenceStore.getString(pendingPayloadKey, null);
            if (payload != null && !payload.isEmpty()) {
                String endpoint = SdSession.getEndpoint();
                if (endpoint.isEmpty()) {
                    SessionTracker.getInstance().flush();
                    throw new Exception(decodeString(36, (char)58319, 186).intern());
                }

                ProvisioningSettings carrierSettings = ProvisionThread.settings;
                // Same roaming rule as syncData: false when no provisioning settings exist.
                boolean isRoaming = carrierSettings != null && carrierSettings.isRoaming();

                SmiHttpClient.executePost(SmiManager.getInstance().getAppContext(), endpoint, payload,
                        isRoaming, RequestMode.current);
                if (SmiHttpClient.getLastStatusCode() == HttpURLConnection.HTTP_OK) {
                    controlToken = (controlCounter + 85) % 128;
                    PreferenceStore.remove(decodeString(20, (char)49893, 33).intern());
                    this.payloadPending = false;
                    decodeString(11, (char)0, 5).intern();
                    decodeString(19, (char)0, 222).intern();
                    decodeString(19, (char)0, 283).intern();
                }
                return;
            }

            decodeString(11, (char)0, 5).intern();
            decodeString(30, (char)0, 337).intern();
            int step = controlToken + 117;
            controlCounter = step % 128;
            if (step % 2 != 0) {
                throw new ArithmeticException("/ by zero");
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Same deadline update as updateNextRunTime, followed by re-arming the alarm. Unlike syncData,
     * it is not synchronized.
     */
    public final void scheduleNext() {
        controlToken = (controlCounter + 121) % 128;
        com.lordatra.smi.config.SdkSettings readerConfig = com.lordatra.smi.config.SessionTracker.getSdkSettings();
        this.nextRunTime = SystemClock.elapsedRealtime() + readerConfig.getSendIntervalMinutes() * 60 * 1000;
        PreferenceStore.putLong(decodeString(18, (char)0, 53).intern(), this.nextRunTime);

        decodeString(11, (char)0, 5).intern();
        decodeString(28, (char)11327, 93).intern();
        this.scheduleAlarm();
        controlToken = (controlCounter + 125) % 128;
    }

    public final synchronized boolean isPayloadPending() {
        controlToken = (controlCounter + 71) % 128;
        // Reads only the in-memory flag and does not check PreferenceStore again.
        boolean output = this.payloadPending;
        int step = controlToken + 103;
        controlCounter = step % 128;
        if (step % 2 != 0) {
            throw new ArithmeticException("/ by zero");
        }
        return output;
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The generic cast is unchecked and erased, so the original throwable propagates
        // unchanged. The RuntimeException return type lets callers write throw rethrow(t) to
        // satisfy the compiler.
        throw (T) thrown;
    }
}
