package com.lordatra.smi.usage;

import android.os.SystemClock;

import com.cipher.util.CipherTables;
import com.lordatra.smi.config.SdSession;

public final class UsageTimeRecorder
{
    private static char cipherKey;
    private static char[] cipherTable;
    // Control-flow guard counters; their parity selects the normal path in each method.
    private static int controlParity = 1;
    private static volatile long lastElapsed;
    private static volatile long lastRealtime;
    private static int controlCounter;
    private UsageStats usageStats;
    private UsageTracker timeStats;

    static {
        initCipher();
        lastElapsed = 0L;
        lastRealtime = 0L;
        int guard = controlParity + 3;
        controlCounter = guard % 128;
    }

    public UsageTimeRecorder() {
        if (this.usageStats == null) {
            this.usageStats = new UsageStats();
        }
        if (this.timeStats == null) {
            this.timeStats = new UsageTracker();
        }
    }

    // Decodes an obfuscated string constant using a two-character table cipher.
    private static String decode(byte shift, int length, String encoded) {
        if (encoded.isEmpty()) return "";
        Object source = encoded;
        if (encoded != null) {
            int guard = controlParity + 87;
            controlCounter = guard % 128;
            if (guard % 2 != 0) {
                encoded.toCharArray();
                throw null;
            }
            source = encoded.toCharArray();
        }
        char[] input = (char[]) source;
        char[] table = cipherTable;
        char key = cipherKey;
        char[] output = new char[length];
        if (length % 2 != 0) {
            int guard = controlParity + 11;
            controlCounter = guard % 128;
            if (guard % 2 != 0) {
                length += 83;
                output[length] = (char) (input[length] + shift);
            } else {
                length--;
                output[length] = (char) (input[length] - shift);
            }
        }
        if (length > 1) {
            int guard = controlCounter + 15;
            int counter = guard % 128;
            controlParity = counter;
            int index;
            if (guard % 2 == 0) {
                index = 1;
            } else {
                index = 0;
            }
            counter += 117;
            controlCounter = counter % 128;
            for (; index < length; index += 2) {
                int loopGuard = controlCounter + 69;
                controlParity = loopGuard % 128;
                char first = input[index];
                int next = index + 1;
                char second = input[next];
                if (first == second) {
                    output[index] = (char) (first - shift);
                    output[next] = (char) (second - shift);
                } else {
                    int firstRow = CipherTables.row(first, key);
                    int firstColumn = CipherTables.column(first, key);
                    int secondRow = CipherTables.row(second, key);
                    int secondColumn = CipherTables.column(second, key);
                    if (firstColumn == secondColumn) {
                        int shiftedFirstRow = CipherTables.next(firstRow, key);
                        int shiftedSecondRow = CipherTables.next(secondRow, key);
                        int firstCell = CipherTables.cell(shiftedFirstRow, firstColumn, key);
                        int secondCell = CipherTables.cell(shiftedSecondRow, secondColumn, key);
                        output[index] = table[firstCell];
                        output[next] = table[secondCell];
                    } else if (firstRow != secondRow) {
                        int firstCell = CipherTables.cell(firstRow, secondColumn, key);
                        int secondCell = CipherTables.cell(secondRow, firstColumn, key);
                        output[index] = table[firstCell];
                        output[next] = table[secondCell];
                    } else {
                        int shiftedFirstColumn = CipherTables.next(firstColumn, key);
                        int shiftedSecondColumn = CipherTables.next(secondColumn, key);
                        int firstCell = CipherTables.cell(firstRow, shiftedFirstColumn, key);
                        int secondCell = CipherTables.cell(secondRow, shiftedSecondColumn, key);
                        output[index] = table[firstCell];
                        output[next] = table[secondCell];
                    }
                }
            }
        }
        return new String(output);
    }

    public static void initCipher() {
        cipherTable = new char[]{};
        cipherKey = '\u0006';
    }

    // Returns the time elapsed since the previous call, or 0 on the first call.
    private static long elapsedSinceLast() {
        int guard = controlParity + 107;
        controlCounter = guard % 128;
        long previous = UsageTimeRecorder.lastElapsed;
        long elapsed = 0L;
        int nextGuard;
        if (previous != 0L) {
            elapsed = (lastRealtime = SystemClock.elapsedRealtime()) - UsageTimeRecorder.lastElapsed;
            UsageTimeRecorder.lastElapsed = lastRealtime;
            nextGuard = controlParity + 53;
        } else {
            UsageTimeRecorder.lastElapsed = SystemClock.elapsedRealtime();
            nextGuard = controlParity + 37;
        }
        controlCounter = nextGuard % 128;
        decode((byte) 74, 16, "").intern();
        decode((byte) 95, 19, "").intern();
        return elapsed;
    }

    public final UsageTracker getTimeStats() {
        int parity = UsageTimeRecorder.controlParity;
        int guard = parity + 33;
        controlCounter = guard % 128;
        UsageTracker stats = this.timeStats;
        int nextGuard = parity + 119;
        controlCounter = nextGuard % 128;
        return stats;
    }

    public final long getTotalMinutes() {
        int guard = controlParity + 103;
        controlCounter = guard % 128;
        long total;
        if (guard % 2 != 0) {
            long elapsed = this.usageStats.getTotalElapsed();
            total = this.timeStats.getTotal() + elapsed;
            if (total > 1L) {
                total /= 60L;
            }
        } else {
            long elapsed = this.usageStats.getTotalElapsed();
            total = this.timeStats.getTotal() + elapsed;
            if (total > 0L) {
                total /= 60L;
            }
        }
        int nextGuard = controlParity + 41;
        controlCounter = nextGuard % 128;
        if (nextGuard % 2 == 0) {
            return total;
        }
        throw null;
    }

    public final UsageStats getUsageStats() {
        int guard = controlCounter + 61;
        int parity = controlParity = guard % 128;
        UsageStats stats = this.usageStats;
        int nextGuard = parity + 5;
        controlCounter = nextGuard % 128;
        if (nextGuard % 2 == 0) {
            return stats;
        }
        throw null;
    }

    public final void recordUsage(boolean enabled) {
        int guard = controlParity + 19;
        controlCounter = guard % 128;
        long elapsed = elapsedSinceLast();
        boolean sponsored = false;
        try {
            sponsored = SdSession.isEnabled();
        } catch (Exception e) {
            decode((byte) 74, 16, "").intern();
            decode((byte) 19, 38, "").intern();
        }
        if (!sponsored) {
            this.usageStats.recordUsage(enabled, elapsed);
            int nextGuard = controlCounter + 43;
            controlParity = nextGuard % 128;
            return;
        }
        this.timeStats.recordUsageIfDue(enabled, elapsed);
    }

    public final void recordSession(boolean enabled) {
        int guard = controlParity + 21;
        controlCounter = guard % 128;
        if (guard % 2 != 0) {
            long elapsed = elapsedSinceLast();
            this.usageStats.recordUsageWithFlags(enabled, elapsed);
            int fault = 73 / 0;
        } else {
            long elapsed = elapsedSinceLast();
            this.usageStats.recordUsageWithFlags(enabled, elapsed);
        }
    }

    public final void flushElapsed() {
        int guard = controlParity + 113;
        controlCounter = guard % 128;
        long elapsed = elapsedSinceLast();
        this.timeStats.recordUsage(elapsed);
        int nextGuard = controlParity + 19;
        controlCounter = nextGuard % 128;
        if (nextGuard % 2 == 0) {
            return;
        }
        int fault = 5 / 0;
    }
}
