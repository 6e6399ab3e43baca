/*
 * Tracks usage time in whole seconds and persists it as it changes. recordUsage and
 * recordUsageWithFlags turn a millisecond delta into seconds and, based on SdSession sync state or
 * SmiManager enablement and a threshold, route it to one of four private adders or to the session
 * and event counters. Each adder raises a shared running total (totalElapsed or pendingElapsed).
 * Only while UsageLogFlag is set does it also append to the daily or monthly UsageLog, writing
 * each changed value to PreferenceStore at once. The constructor reloads this state, and
 * resetUsage clears the logs and counters.
 */
package com.lordatra.smi.usage;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.carrier.UsageLogFlag;
import com.lordatra.smi.config.SdSession;
import com.lordatra.smi.util.PreferenceStore;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Accumulates elapsed and pending usage time and keeps daily and monthly usage logs,
 * all persisted through {@link PreferenceStore}.
 */
public final class UsageStats {

    // =========================================================================
    // String decoding
    // =========================================================================

    private static final long XOR_KEY = -8956682712490193669L;
    /**
     * Filled once by the static initializer below; decodeString reads slices of it to build the
     * preference key constants.
     */
    private static char[] encodedChars;

    static {
        try {
            final int totalLen = 863;
            char[] table = new char[totalLen];

            String packed = "";

            ByteBuffer buf = ByteBuffer.wrap(packed.getBytes("ISO-8859-1"));
            CharBuffer cb = buf.asCharBuffer();
            // ISO-8859-1 maps each char of the packed string to one byte, and the char view pairs
            // those bytes big-endian, so two bytes make one table char. At most totalLen chars are
            // copied; any slots past the available data stay zero.
            cb.get(table, 0, Math.min(totalLen, cb.remaining()));
            encodedChars = table;
        } catch (Throwable ex) {
            // The helper throws itself, so this throw statement only satisfies the compiler's flow
            // analysis for the initializer.
            throw rethrow(ex);
        }
    }

    /**
     * XORs {@code length} chars of the encoded table, starting at {@code offset},
     * with a position-dependent key.
     */
    private static String decodeString(int length, char key, int offset) {
        char[] out = new char[length];
        int i = 0;
        while (i < length) {
            // The long product i * XOR_KEY is XORed with the table char and key, then cast to
            // char, keeping its low 16 bits. At i = 0 the product is 0, so the first output char
            // is just the table char XOR key.
            out[i] = (char) (encodedChars[offset + i] ^ i * XOR_KEY ^ key);
            i += 1;
        }
        return new String(out);
    }

    /**
     * The cast to T is erased at runtime, so any Throwable, checked or not, propagates unchanged
     * without being wrapped.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * These constants are declared after the static block, so encodedChars is already filled when
     * each decodeString call runs; moving them above the block would read a null table.
     */
    private static final String PREF_TOTAL_ELAPSED = decodeString(32, '\u9310', 0).intern();
    private static final String PREF_PENDING_ELAPSED = decodeString(32, '\0', 32).intern();
    private static final String PREF_DAILY_HOURS = decodeString(28, '\u6e70', 149).intern();
    private static final String PREF_DAILY_PENDING = decodeString(28, '\0', 177).intern();
    private static final String PREF_DAILY_ELAPSED = decodeString(25, '\0', 205).intern();
    private static final String PREF_MONTHLY_HOURS = decodeString(29, '\u02e8', 294).intern();
    private static final String PREF_MONTHLY_PENDING = decodeString(29, '\u2e94', 323).intern();
    private static final String PREF_MONTHLY_ELAPSED = decodeString(26, '\0', 352).intern();
    private static final String PREF_SESSION_COUNT = decodeString(42, '\u41e0', 64).intern();
    private static final String PREF_EVENT_COUNT = decodeString(43, '\0', 106).intern();

    /**
     * Volatile so a read on another thread sees the latest written value; the two longs are
     * running totals kept outside the daily and monthly logs.
     */
    private volatile long totalElapsed;
    private volatile long pendingElapsed;
    private volatile int sessionCount;
    private volatile int eventCount;
    private UsageLog dailyUsage;
    private UsageLog monthlyUsage;

    /**
     * Fields are zero and null here, so each check passes and a persisted value is loaded whenever
     * its key exists; missing keys leave the default.
     */
    public UsageStats() {
        this.sessionCount = 0;
        this.eventCount = 0;

        if (totalElapsed == 0L && PreferenceStore.contains(PREF_TOTAL_ELAPSED)) {
            totalElapsed = PreferenceStore.getLong(PREF_TOTAL_ELAPSED, 0L);
        }
        if (pendingElapsed == 0L && PreferenceStore.contains(PREF_PENDING_ELAPSED)) {
            pendingElapsed = PreferenceStore.getLong(PREF_PENDING_ELAPSED, 0L);
        }
        if (sessionCount == 0 && PreferenceStore.contains(PREF_SESSION_COUNT)) {
            sessionCount = PreferenceStore.getInt(PREF_SESSION_COUNT, 0);
        }
        if (eventCount == 0 && PreferenceStore.contains(PREF_EVENT_COUNT)) {
            eventCount = PreferenceStore.getInt(PREF_EVENT_COUNT, 0);
        }

        if (dailyUsage == null) {
            final String dailyHours = PreferenceStore.contains(PREF_DAILY_HOURS) ? PreferenceStore.getString(PREF_DAILY_HOURS, null) : null;
            final String dailyPending = PreferenceStore.contains(PREF_DAILY_PENDING) ? PreferenceStore.getString(PREF_DAILY_PENDING, null) : null;
            final String dailyElapsed = PreferenceStore.contains(PREF_DAILY_ELAPSED) ? PreferenceStore.getString(PREF_DAILY_ELAPSED, null) : null;
            // UsageLog takes elapsed, pending and hours in that order; an absent key passes null.
            dailyUsage = new UsageLog(dailyElapsed, dailyPending, dailyHours);
        }
        if (monthlyUsage == null) {
            final String monthlyHours = PreferenceStore.contains(PREF_MONTHLY_HOURS) ? PreferenceStore.getString(PREF_MONTHLY_HOURS, null) : null;
            final String monthlyPending = PreferenceStore.contains(PREF_MONTHLY_PENDING) ? PreferenceStore.getString(PREF_MONTHLY_PENDING, null) : null;
            final String monthlyElapsed = PreferenceStore.contains(PREF_MONTHLY_ELAPSED) ? PreferenceStore.getString(PREF_MONTHLY_ELAPSED, null) : null;
            monthlyUsage = new UsageLog(monthlyElapsed, monthlyPending, monthlyHours);
        }
    }

    public final String getDailyHours() {
        return dailyUsage.getHours();
    }

    public final int getEventCount() {
        return eventCount;
    }

    /**
     * Does nothing unless UsageLogFlag is set. totalElapsed and pendingElapsed and their keys are
     * left as they are.
     */
    public final void resetUsage() {
        if (UsageLogFlag.getInstance().getFlag()) {

            final ArrayList<String> remKeys = new ArrayList<>();
            remKeys.add(PREF_DAILY_HOURS);
            remKeys.add(PREF_DAILY_PENDING);
            remKeys.add(PREF_MONTHLY_HOURS);
            remKeys.add(PREF_MONTHLY_PENDING);
            remKeys.add(PREF_DAILY_ELAPSED);
            remKeys.add(PREF_MONTHLY_ELAPSED);
            remKeys.add(PREF_SESSION_COUNT);
            remKeys.add(PREF_EVENT_COUNT);

            // Stored keys are removed before the in-memory logs and counters are replaced.
            PreferenceStore.removeAll(remKeys);

            dailyUsage = new UsageLog();
            monthlyUsage = new UsageLog();
            eventCount = 0;
            sessionCount = 0;
        }
    }

    public final void recordUsage(boolean enabled, long deltaMillis) {
        if (deltaMillis <= 0) {
            return;
        }
        // Integer division drops the remainder: 1999 ms gives 1 s, 999 ms gives 0 s, and the
        // adders ignore 0.
        final long sec = deltaMillis / 1000L;
        if (enabled) {
            // Example: enabled with a synced session and 5000 ms adds 5 s to daily pending;
            // unsynced, it goes to monthly pending.
            if (SdSession.isSynced()) addDailyPending((int) sec);
            else addMonthlyPending((int) sec);
        } else {

            // Deltas at or above the SdSession threshold count as elapsed time. Shorter ones are
            // only counted, as an event when unsynced or a session when synced, and only while
            // UsageLogFlag is set.
            if (sec >= SdSession.getThreshold()) {
                if (SdSession.isSynced()) addDailyElapsed((int) sec);
                else addMonthlyElapsed((int) sec);
            } else if (UsageLogFlag.getInstance().getFlag()) {
                if (!SdSession.isSynced()) {
                    eventCount += 1;
                    PreferenceStore.putInt(PREF_EVENT_COUNT, eventCount);
                } else {
                    incrementSessions();
                }
            }
        }
    }

    /**
     * Same conversion as recordUsage, but routed on SmiManager enablement. Short deltas bump the
     * session count without checking UsageLogFlag.
     */
    public final void recordUsageWithFlags(boolean enabled, long deltaMillis) {
        if (deltaMillis <= 0) {
            return;
        }
        final long sec = deltaMillis / 1000L;

        if (enabled) {
            // An enabled delta goes to monthly elapsed when SmiManager is enabled, otherwise to
            // monthly pending.
            if (!SmiManager.getInstance().isEnabled()) addMonthlyPending((int) sec);
            else addMonthlyElapsed((int) sec);
        } else {
            if (!SmiManager.getInstance().isEnabled()) addDailyPending((int) sec);
            else {
                // Only a disabled delta with SmiManager enabled is compared against the threshold.
                if (sec >= SdSession.getThreshold()) {
                    addDailyElapsed((int) sec);
                } else {
                    incrementSessions();
                }
            }
        }
    }

    public final String getDailyPendingTimes() {
        return dailyUsage.getPendingTimes();
    }

    public final int getSessionCount() {
        return sessionCount;
    }

    public final String getMonthlyPendingTimes() {
        return monthlyUsage.getPendingTimes();
    }

    public final String getMonthlyHours() {
        return monthlyUsage.getHours();
    }

    public final JSONObject getDailyJson() {
        return dailyUsage.toJson();
    }

    public final JSONObject getMonthlyJson() {
        return monthlyUsage.toJson();
    }

    public final long getTotalElapsed() {
        return totalElapsed;
    }

    /**
     * Adds to totalElapsed only when SessionTracker accepts the seconds. The daily log is updated
     * only while UsageLogFlag is set, and both its hours and elapsed strings are re-persisted
     * after each add.
     */
    private void addDailyElapsed(int seconds) {
        if (seconds > 0) {
            if (SessionTracker.getInstance().isWithinOneDay(seconds)) {
                totalElapsed += seconds;
                PreferenceStore.putLong(PREF_TOTAL_ELAPSED, totalElapsed);

                if (UsageLogFlag.getInstance().getFlag()) {
                    dailyUsage.addElapsedTime(seconds);
                    PreferenceStore.putString(PREF_DAILY_HOURS, dailyUsage.getHours());
                    PreferenceStore.putString(PREF_DAILY_ELAPSED, dailyUsage.getElapsedTimes());
                }
            }
        }
    }

    /**
     * Mirrors addDailyElapsed but appends to the monthly log and its keys; both feed the same
     * totalElapsed.
     */
    private void addMonthlyElapsed(int seconds) {
        if (seconds > 0) {
            if (SessionTracker.getInstance().isWithinOneDay(seconds)) {
                totalElapsed = totalElapsed + seconds;
                PreferenceStore.putLong(PREF_TOTAL_ELAPSED, totalElapsed);
                if (UsageLogFlag.getInstance().getFlag()) {
                    monthlyUsage.addElapsedTime(seconds);
                    PreferenceStore.putString(PREF_MONTHLY_HOURS, monthlyUsage.getHours());
                    PreferenceStore.putString(PREF_MONTHLY_ELAPSED, monthlyUsage.getElapsedTimes());
                }
            }
        }
    }

    /**
     * pendingElapsed is raised regardless of UsageLogFlag, and no SessionTracker check applies to
     * pending time.
     */
    private void addDailyPending(int seconds) {
        if (seconds > 0) {
            pendingElapsed += seconds;
            PreferenceStore.putLong(PREF_PENDING_ELAPSED, pendingElapsed);

            if (UsageLogFlag.getInstance().getFlag()) {
                dailyUsage.addPendingTime(seconds);
                PreferenceStore.putString(PREF_DAILY_PENDING, dailyUsage.getPendingTimes());
            }
        }
    }

    private void addMonthlyPending(int seconds) {
        if (seconds > 0) {
            // Shares pendingElapsed with addDailyPending, so the stored total mixes daily and
            // monthly pending seconds.
            pendingElapsed += seconds;
            PreferenceStore.putLong(PREF_PENDING_ELAPSED, pendingElapsed);

            if (UsageLogFlag.getInstance().getFlag()) {
                monthlyUsage.addPendingTime(seconds);
                PreferenceStore.putString(PREF_MONTHLY_PENDING, monthlyUsage.getPendingTimes());
            }
        }
    }

    /**
     * The new count is persisted after every increment so a restart reloads it in the constructor.
     */
    private void incrementSessions() {
        sessionCount++;
        PreferenceStore.putInt(PREF_SESSION_COUNT, sessionCount);
    }

}
