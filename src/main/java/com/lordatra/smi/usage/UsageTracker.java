/*
 * Keeps running usage statistics that survive restarts by writing them through PreferenceStore: a
 * total of elapsed seconds, a total of pending seconds, a count of short sessions, and three text
 * logs held in a UsageLog. The constructor reloads whatever was saved, and recordUsage or
 * recordUsageIfDue turn a millisecond duration into whole seconds and route it to addPending,
 * addElapsed or incrementCounter. The static seedCounter and indexCounter are shared by all
 * instances and rewritten by most methods, and their parity decides whether a call returns
 * normally or throws, so the outcome of a call depends on earlier calls.
 */
package com.lordatra.smi.usage;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.carrier.UsageLogFlag;
import com.lordatra.smi.config.SdSession;
import com.lordatra.smi.util.PreferenceStore;

import java.util.ArrayList;

import org.json.JSONObject;

public final class UsageTracker {
    private volatile long elapsedTotal;
    private volatile long pendingTotal;
    /**
     * Number of durations that fell below the session threshold, saved under the key decoded from
     * (28, '\0', 60).
     */
    private volatile int count = 0;
    /**
     * These two static counters start at 1 and 0 and are read modulo 2 across methods to pick
     * branches; for example getCount at the starting state computes 0 + 99 = 99, which is odd, so
     * it returns normally.
     */
    private static int seedCounter = 1;
    private static int indexCounter = 0;
    private static long cipherKey = -1779398680377154320L;
    private static char[] cipherData = new char[430];
    /**
     * Holds the elapsed, pending and hours logs, and is replaced by an empty UsageLog on reset.
     */
    private UsageLog store;

    /**
     * Each value is loaded only when its key exists, so a missing key leaves 0 or null in place;
     * the UsageLog may therefore be built from null strings.
     */
    public UsageTracker() {
        if (0 == elapsedTotal) {
            if (PreferenceStore.contains(decode(30, '\u64e5', 0).intern())) {
                elapsedTotal = PreferenceStore.getLong(decode(30, '\u64e5', 0).intern(), 0L);
            }
        }

        if (0 == pendingTotal) {
            if (PreferenceStore.contains(decode(30, '\ue8a3', 30).intern())) {
                pendingTotal = PreferenceStore.getLong(decode(30, '\ue8a3', 30).intern(), 0L);
            }
        }

        if (0 == count) {
            if (PreferenceStore.contains(decode(28, '\0', 60).intern())) {
                count = PreferenceStore.getInt(decode(28, '\0', 60).intern(), 0);
            }
        }

        if (store == null) {
            String elapsedTimes = null;
            String pendingTimes = null;
            String hours = null;

            if (PreferenceStore.contains(decode(26, '\0', 88).intern())) {
                elapsedTimes = PreferenceStore.getString(decode(26, '\0', 88).intern(), null);
            }
            if (PreferenceStore.contains(decode(26, '\0', 114).intern())) {
                pendingTimes = PreferenceStore.getString(decode(26, '\0', 114).intern(), null);
            }
            if (PreferenceStore.contains(decode(27, '\0', 140).intern())) {
                hours = PreferenceStore.getString(decode(27, '\0', 140).intern(), null);
            }
            store = new UsageLog(elapsedTimes, pendingTimes, hours);
        }  else {
            decode(20, '\uf5cf', 167).intern();
            decode(37, '\uc6dd', 187).intern();
        }
    }

    /**
     * Adds one short session and saves the new count before the parity check, so the stored count
     * is already updated when the even case of k ends in an ArithmeticException.
     */
    private void incrementCounter() {
        int j = indexCounter + 9;
        seedCounter = j % 128;
        int checkMod = j % 2;

        count++;
        PreferenceStore.putInt(decode(28, '\0', 60).intern(), count);

        decode(20, '\uf5cf', 167).intern();
        decode(29, '\ub922', 331).intern();

        int k = indexCounter + 11;
        seedCounter = k % 128;
        if (k % 2 == 0) {
            int trap = 73 / 0;
        }
    }

    /**
     * Zero and negative durations are ignored because c becomes 82 and matches d; a positive value
     * gives 40 and is added.
     */
    private void addPending(int actualDuration) {
        int a = seedCounter + 111;
        indexCounter = a % 128;
        int b = a % 2;

        boolean positive = (actualDuration > 0);
        int c = (positive ? 40 : 82);
        int d = 82;
        if (c != d) {
            int e = indexCounter + 17;
            seedCounter = e % 128;
            int f = e % 2;

            pendingTotal = pendingTotal + actualDuration;
            PreferenceStore.putLong(decode(30, '\ue8a3', 30).intern(), pendingTotal);

            decode(20, '\uf5cf', 167).intern();
            decode(22, '\ub5bf', 287).intern();

            // The per-entry pending log is appended and saved only while the UsageLogFlag flag is
            // set, whereas pendingTotal is always updated.
            boolean rw = UsageLogFlag.getInstance().getFlag();
            boolean g = (rw);
            int h = g ? 0 : 1;

            if (h == 0) {
                store.addPendingTime(actualDuration);
                PreferenceStore.putString(decode(26, '\0', 114).intern(), store.getPendingTimes());

                decode(20, '\uf5cf', 167).intern();
                decode(22, '\u2ff2', 309).intern();
                String pendingTimes = store.getPendingTimes();
            }
        }
    }

    // Decodes an obfuscated string from cipherData.
    private static String decode(int length, char mask, int offset) {
        int seed = seedCounter;
        int a = seed + 5;
        indexCounter = a % 128;
        int b = a % 2;
        int index = 0;
        char[] chars = new char[length];
        seed += 85;
        indexCounter = seed % 128;
        int c = seed % 2;
        for (; index < length; index++) {
            // Each output char is cipherData[offset + index] XOR index * cipherKey XOR mask, cut
            // down to 16 bits by the cast, so reading starts at offset and covers length entries.
            chars[index] = (char) (int) (cipherData[offset + index] ^ index * cipherKey ^ mask);
        }
        return new String(chars);
    }

    /**
     * A duration is added to elapsedTotal only if it is positive and SessionTracker.isWithinOneDay
     * accepts it; when (seedCounter + 7) is odd the method throws instead.
     */
    private void addElapsed(int actualDuration) {
        if (actualDuration > 0) {
            int i = seedCounter + 7;
            indexCounter = i % 128;
            int j = i % 2;

            SessionTracker.getInstance();
            if (j != 0) {
                SessionTracker.isWithinOneDay(actualDuration);
                throw null;
            }

            long duration = actualDuration;
            boolean k = SessionTracker.isWithinOneDay(duration);
            int l = (k ? 84 : 93);
            if (l == 84) {
                int m = seedCounter + 83;
                indexCounter = m % 128;
                int o = m % 2;

                elapsedTotal = elapsedTotal + duration;
                PreferenceStore.putLong(decode(30, '\u64e5', 0).intern(), elapsedTotal);

                decode(20, '\uf5cf', 167).intern();
                decode(22, '\0', 224).intern();

                boolean p = UsageLogFlag.getInstance().getFlag();
                int q = p ? 1 : 0;

                // The elapsed log and the derived hours string are saved only while the
                // UsageLogFlag flag is set, and both strings are written after the same
                // addElapsedTime call.
                if (q == 1) {
                    int r = seedCounter + 53;
                    indexCounter = r % 128;
                    int s = r % 2;

                    store.addElapsedTime(duration);
                    PreferenceStore.putString(decode(26, '\0', 88).intern(), store.getElapsedTimes());
                    PreferenceStore.putString(decode(27, '\0', 140).intern(), store.getHours());

                    decode(20, '\uf5cf', 167).intern();
                    decode(22, '\u10dc', 246).intern();
                    String elapsedTimes = store.getElapsedTimes();

                    decode(20, '\uf5cf', 167).intern();
                    decode(19, '\u436f', 268).intern();
                    String hours = store.getHours();
                }
            }
        }
    }

    /**
     * Returns count only when indexCounter + 99 is odd, meaning indexCounter is even; otherwise it
     * throws a NullPointerException.
     */
    public final int getCount() {
        int a = indexCounter + 99;
        seedCounter = a % 128;
        int b = a % 2;

        int c = (b == 0 ? 64 : 37);
        if (c == 37) {
            int result = count;
            int d = seedCounter + 25;
            indexCounter = d % 128;
            int e = d % 2;
            return result;
        } else {
            throw null;
        }
    }

    /**
     * The return depends on the parity of indexCounter + 93, which is computed from the same
     * indexCounter as the earlier step; with indexCounter 0 it gives 93, which is odd, so
     * elapsedTotal is returned.
     */
    public final long getTotal() {
        int d = indexCounter + 29;
        seedCounter = d % 128;
        int e = d % 2;

        long f = elapsedTotal;

        int g = indexCounter + 93;
        seedCounter = g % 128;
        int h = g % 2;

        int i = (h == 0 ? 79 : 97);
        if (i != 79) {
            return f;
        } else {
            throw null;
        }
    }

    /**
     * Clears state only while the UsageLogFlag flag is set; otherwise the saved values and
     * in-memory totals stay unchanged.
     */
    public final void reset() {
        int j = seedCounter + 7;
        indexCounter = j % 128;
        int k = j % 2;

        UsageLogFlag singleton = UsageLogFlag.getInstance();

        boolean m = singleton.getFlag();
        int n = m ? 1 : 0;

        if (n == 1) {
            ArrayList<String> keysToRemove = new ArrayList<String>();
            keysToRemove.add(decode(26, '\0', 88).intern());
            keysToRemove.add(decode(26, '\0', 114).intern());
            keysToRemove.add(decode(27, '\0', 140).intern());
            keysToRemove.add(decode(30, '\u64e5', 0).intern());
            keysToRemove.add(decode(30, '\ue8a3', 30).intern());
            keysToRemove.add(decode(28, '\0', 60).intern());

            // Removes all six keys in one call and then zeroes the fields, so a later constructor
            // finds no keys and starts from defaults.
            PreferenceStore.removeAll(keysToRemove);

            store = new UsageLog();

            count = 0;
            elapsedTotal = 0;
            pendingTotal = 0;
        }

        int p = seedCounter + 107;
        indexCounter = p % 128;
        int q = p % 2;

        int r = (q != 0 ? 94 : 58);
        if (r != 58) {
            int trap = 83 / 0;
        }
    }

    /**
     * A duration of zero or less returns before any counter is touched in either branch.
     */
    public final void recordUsage(long millis) {
        int s = indexCounter + 53;
        seedCounter = s % 128;
        int t = s % 2;

        if (t == 0) {
            decode(85, '\uf5cf', 30449).intern();
            decode(18, '\0', 23961).intern();
            if (millis <= 0) {
                decode(20, '\uf5cf', 167).intern();
                decode(30, '\u52a2', 379).intern();
                return;
            }
        } else {
            decode(20, '\uf5cf', 167).intern();
            decode(19, '\0', 360).intern();
            if (millis <= 0) {
                decode(20, '\uf5cf', 167).intern();
                decode(30, '\u52a2', 379).intern();
                return;
            }
        }

        int u = seedCounter + 23;
        indexCounter = u % 128;
        int v = u % 2;

        // Integer division truncates, so 2500 ms becomes 2 seconds and 999 ms becomes 0.
        long duration = millis / 1000;
        SmiManager manager = SmiManager.getInstance();

        boolean y = manager.isEnabled();
        int z = (y ? 1 : 0);
        // When SmiManager is disabled the seconds go to addPending; when it is enabled they are
        // measured against the session threshold.
        if (z != 0) {
            int aa = indexCounter + 67;
            seedCounter = aa % 128;
            int bb = aa % 2;

            int cc = (bb == 0 ? 42 : 76);
            if (cc != 42) {
                // Durations at or above the threshold go to addElapsed; shorter ones only increase
                // the count and do not add time to any total.
                boolean overThreshold = duration >= SdSession.getSessionThresholdSeconds();
                int ee = (overThreshold ? 1 : 0);
                if (ee != 0) {
                    addElapsed((int) duration);
                    return;
                }

                int ff = seedCounter + 95;
                indexCounter = ff % 128;
                int gg = ff % 2;

                incrementCounter();

                if (gg == 0) return;
                else {
                    throw null;
                }
            } else {
                SdSession.getSessionThresholdSeconds();
                throw null;
            }
        } else {
            // The (int) cast keeps the low 32 bits, so a seconds value above Integer.MAX_VALUE can
            // turn negative, and addPending then skips it.
            addPending((int) duration);
        }
    }

    /**
     * Routes the duration the opposite way from recordUsage: a true enabled sends the seconds to
     * addPending, and a false enabled applies the threshold split.
     */
    public final void recordUsageIfDue(boolean enabled, long durationMillis) {
        int a = seedCounter + 59;
        indexCounter = a % 128;
        int b = a % 2;

        if (b != 0) {
            decode(57, '\uf5cf', 5348).intern();
            decode(43, '\u59da', 30910).intern();
            if (durationMillis <= 0) {
                decode(20, '\uf5cf', 167).intern();
                decode(30, '\u52a2', 379).intern();
                return;
            }
        } else {
            decode(20, '\uf5cf', 167).intern();
            decode(21, '\u59da', 409).intern();
            int c = (durationMillis > 0 ? 2 : 22);
            if (c != 2) {
                decode(20, '\uf5cf', 167).intern();
                decode(30, '\u52a2', 379).intern();
                return;
            }
        }

        long durationSeconds = durationMillis / 1000;
        int d = ((enabled) ? 0 : 1);
        if (d != 1) {
            addPending((int) durationSeconds);
            return;
        }

        // For example, with a threshold of 10 seconds a duration of 9 seconds increments the
        // count, while 10 seconds goes to addElapsed.
        if (durationSeconds < SdSession.getSessionThresholdSeconds()) {
            int e = indexCounter + 121;
            seedCounter = e % 128;
            int f = e % 2;

            incrementCounter();

            int g = indexCounter + 23;
            seedCounter = g % 128;
            if (g % 2 == 0) {
                int trap = 32 / 0;
            }
            return;
        } else {
            addElapsed((int) durationSeconds);

            int h = indexCounter + 11;
            seedCounter = h % 128;
            int i = h % 2;

            return;
        }
    }

    /**
     * Returns the UsageLog's JSON form only when indexCounter + 101 is odd.
     */
    public final JSONObject getJsonState() {
        int a = indexCounter + 101;
        seedCounter = a % 128;
        int b = a % 2;

        if ((b == 0)) {
            store.toJson();
            throw null;
        }

        JSONObject json = store.toJson();

        int c = seedCounter + 85;
        indexCounter = c % 128;
        int d = c % 2;

        return json;
    }

    /**
     * Gets the elapsed log only when seedCounter + 109 is even, and returns it only if seedCounter
     * + 15 is also even; the two conditions are checked in turn.
     */
    public final String getElapsedTimes() {
        int a = seedCounter + 109;
        indexCounter = a % 128;
        int b = a % 2;

        if (b != 0) {
            store.getElapsedTimes();
            throw null;
        }

        int c = seedCounter + 15;
        indexCounter = c % 128;
        int d = c % 2;

        String e = store.getElapsedTimes();

        if (d != 0) {
            int trap = 47 / 0;
        }

        return e;
    }

    /**
     * Both branches read the same pending log, but only an even seedCounter + 95 returns it
     * without throwing.
     */
    public final String getPendingTimes() {
        int a = seedCounter + 95;
        indexCounter = a % 128;
        int b = a % 2;

        String result;
        if (b == 0) {
            result = store.getPendingTimes();
        } else {
            result = store.getPendingTimes();
            int trap = 40 / 0;
        }

        return result;
    }
}
