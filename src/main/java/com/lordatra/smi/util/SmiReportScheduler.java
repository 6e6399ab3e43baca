/*
 * Queues incoming report intents and drives their upload on the shared SdSession executor through
 * two timers: a fixed-delay periodic UploadTask and a delayed one-shot SyncTask. handleIntent
 * turns the extras into an ErrorReporter stamped by formatUtcTime. A boolean extra decides whether
 * the reporter goes to SdSession.uploadQueue or SdSession.syncQueue, and each queue is capped by
 * evicting its head. The periodic branch calls schedulePeriodic; the other branch schedules a
 * SyncTask after the configured delay when one-shot runs are allowed. The two static futures keep
 * timers from stacking, and cancelPeriodic clears the periodic one so it can be started again.
 */
package com.lordatra.smi.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lordatra.smi.config.SdSession;
import com.lordatra.smi.config.SessionTracker;
import com.lordatra.smi.upload.ErrorReporter;
import com.lordatra.smi.upload.SyncTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class SmiReportScheduler {
    /**
     * A non-null value means a periodic upload timer is active and schedulePeriodic will not
     * create another.
     */
    private static ScheduledFuture periodicFuture = null;
    /**
     * Replaced only once the previous one-shot is null, cancelled or done.
     */
    private static ScheduledFuture oneShotFuture = null;

    static {
        initConstants();
        decodeString(359, '\uf67e', 5).intern();
    }

    public static void cancelPeriodic() {
        if (periodicFuture == null) {
            return;
        }
        decodeString(179, '\0', 17).intern();
        decodeString(310, '\0', 25).intern();
        // cancel(false) lets an upload already running finish and stops only later runs; nulling
        // the field afterwards lets schedulePeriodic start a fresh timer.
        periodicFuture.cancel(false);
        periodicFuture = null;
    }

    public static void schedulePeriodic(Context context) {
        // The interval is both the initial delay and the gap between runs, measured from the end
        // of one run to the start of the next; for example, 15 gives a first run 15 minutes after
        // scheduling, then each run 15 minutes after the previous one finishes.
        int interval = SessionTracker.getSdkSettings().getUploadIntervalMinutes();
        if (!SdSession.isSyncAllowed() || !SdSession.isEnabled() || periodicFuture != null) {
            return;
        }
        decodeString(179, '\0', 17).intern();
        decodeString(233, '\u4f0f', 32).intern();
        decodeString(228, '\0', 5).intern();
        periodicFuture = SdSession.executor.scheduleWithFixedDelay(
            new com.lordatra.smi.upload.UploadTask(context),
            interval,
            interval,
            TimeUnit.MINUTES);
    }

    public static String formatUtcTime() {
        // A new SimpleDateFormat is built on every call because that class is not thread-safe; the
        // result is formatted in the decoded time zone, then one decoded character is replaced by
        // another.
        DateFormat formatter = new SimpleDateFormat(decodeString(335, '\0', 19).intern());
        formatter.setTimeZone(
                TimeZone.getTimeZone(decodeString(354, '\uea4c', 3).intern()));
        String formatted = formatter.format(new Date());
        formatted =
                formatted.replace(decodeString(357, '\u87a4', 1).intern(), decodeString(358, '\uc1c4', 1).intern());
        return formatted;
    }

    public static void handleIntent(Intent intent, Context context) {
        Bundle bundle = intent.getExtras();
        // Read without a containsKey check, so the group id is null when the extra is absent.
        String groupId = bundle.getString(decodeString(0, '\0', 9).intern());
        HashMap payload;
        if (bundle.containsKey(decodeString(9, '\0', 12).intern())) {
            Object obj = bundle.get(decodeString(9, '\0', 12).intern());
            // The cast is unchecked; a value under this key that is not a HashMap throws
            // ClassCastException here.
            payload = (HashMap) obj;
        } else {
            payload = null;
        }
        String sender;
        if (bundle.containsKey(decodeString(21, '\0', 5).intern())) {
            sender = bundle.getString(decodeString(21, '\0', 5).intern());
        } else {
            // When their extras are missing, the defaults are: sender "", acknowledgement flag
            // true and periodic flag false.
            sender = "";
        }
        if (bundle.containsKey(decodeString(26, '\0', 11).intern())) {
            bundle.getString(decodeString(26, '\0', 11).intern());
        }
        boolean needAck;
        if (bundle.containsKey(decodeString(37, '\0', 4).intern())) {
            needAck = bundle.getBoolean(decodeString(37, '\0', 4).intern());
        } else {
            needAck = true;
        }

        boolean periodicUpload;
        if (bundle.containsKey(decodeString(41, '\0', 3).intern())) {
            periodicUpload = bundle.getBoolean(decodeString(41, '\0', 3).intern());
        } else {
            periodicUpload = false;
        }
        decodeString(44, '\0', 16).intern();
        decodeString(60, '\0', 14).intern();
        decodeString(74, '\ub4a1', 7).intern();
        decodeString(81, '\uad45', 13).intern();
        decodeString(94, '\u6ce4', 15).intern();
        decodeString(109, '\u4d0e', 8).intern();
        // The timestamp is taken when the intent arrives, not when the report is later uploaded.
        ErrorReporter reporter = new ErrorReporter(formatUtcTime(), groupId, payload, sender, needAck);
        if ((periodicUpload ? 'h' : 'R') == 'h') {
            // Holding the queue's monitor makes the size check, eviction and offer one step, so
            // two concurrent handleIntent calls cannot push the queue past 1000.
            synchronized (SdSession.uploadQueue) {
                // Drop the oldest entry once the queue holds 1000 items
                if ((SdSession.uploadQueue.size()==1000 ? 'a' : '\'') == 'a') {
                    decodeString(117, '\0', 20).intern();
                    decodeString(158, '\0', 21).intern();
                    // At exactly 1000 items, poll then offer leaves the size at 1000, so the queue
                    // holds the newest 1000 reports.
                    SdSession.uploadQueue.poll();
                }
                SdSession.uploadQueue.offer(reporter);
            }
            // Called after every periodic report; it does nothing while the timer already exists
            // or while syncing or the session is disabled.
            schedulePeriodic(context);
        } else {
            synchronized (SdSession.syncQueue) {
                // Drop the oldest entry once the queue holds 1000 items
                if ((SdSession.syncQueue.size()==1000 ? 'A' : ' ') == 'A') {
                    decodeString(117, '\0', 20).intern();
                    decodeString(137, '\0', 21).intern();
                    SdSession.syncQueue.poll();
                }
                SdSession.syncQueue.offer(reporter);
            }
            int delayMinutes = SessionTracker.getSdkSettings().getSyncDelayMinutes();
            boolean oneShotAllowed=SdSession.isOneShotAllowed();
            // While a scheduled SyncTask is still pending, later reports are only queued and no
            // new timer is created.
            if ((oneShotAllowed ? 'N' : 'c') != 'c') {
                if ((oneShotFuture==null) || (oneShotFuture.isCancelled()) || (oneShotFuture.isDone())) {
                    decodeString(179, '\0', 17).intern();
                    decodeString(196, '\0', 32).intern();
                    decodeString(228, '\0', 5).intern();
                    oneShotFuture = SdSession.executor.schedule(
                        new SyncTask(context),
                        delayMinutes,
                        TimeUnit.MINUTES);
                }
            }
        }
    }

    // Schedules a single upload run 20 seconds from now
    public static void scheduleOneShot(Context context) {
        // This run is independent of periodicFuture and its future is not kept, so it can overlap
        // periodic runs and cannot be cancelled through this class.
        if ((SdSession.isSyncAllowed() ? ' ' : '>') == ' ' ) {
            if (SdSession.isEnabled()) {
                decodeString(179, '\0', 17).intern();
                decodeString(265, '\0', 45).intern();
                SdSession.executor.schedule(
                        new com.lordatra.smi.upload.UploadTask(context),
                        20, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * Sets the XOR key and character table read by decodeString; the static block calls it before
     * any decoding.
     */
    public static void initConstants() {
        key = 9163955822983386088L;
        encodedChars = new char[]{};
    }

    // Decodes a string from the encoded character table
    private static String decodeString(int start, char mask, int length) {
        if (start + length > encodedChars.length) return ""; // blank table: decode nothing
        char[] chars = new char[length];
        int index=0;
        while (index < length) {
            chars[index] = (char)(encodedChars[start + index] ^ ((index*key) ^ mask));
            index += 1;
        }
        return new String(chars);
    }

    private static long key;
    private static char[] encodedChars;

}
