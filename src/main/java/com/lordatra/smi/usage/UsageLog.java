/*
 * Keeps three text logs as StringBuilders (pending seconds, elapsed seconds and hour-of-day
 * marks), with each entry followed by a separator string produced by decode. addElapsedTime
 * appends to the elapsed and hour logs in the same call, so the two grow side by side, while
 * addPendingTime touches only the pending log. toJson splits the elapsed and hour logs with
 * splitEntries and packs them as two integer arrays in one JSONObject. The static counters and
 * cipherKey are shared by every instance and rewritten by most methods.
 */
package com.lordatra.smi.usage;

import android.text.TextUtils;

import com.cipher.util.StringCipher;
import com.lordatra.smi.config.SessionTracker;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UsageLog {
    // Control-flow guard counters; their parity selects the normal path in each method.
    private static int controlCounter;
    /**
     * Passed to StringCipher.decrypt with each encoded constant, then mixed again into every
     * character from index 4 onward in decode.
     */
    private static long cipherKey = 9119877523124931174L;
    private static int controlParity = 1;
    /**
     * Appends happen inside synchronized methods, but the getters and toJson read these builders
     * without taking the lock.
     */
    private volatile StringBuilder pendingTimes;
    private volatile StringBuilder elapsedTimes;
    private volatile StringBuilder hours;

    public UsageLog() {
        this.pendingTimes = new StringBuilder();
        this.elapsedTimes = new StringBuilder();
        this.hours = new StringBuilder();
    }

    /**
     * The parameter order is elapsed, pending, hours, which differs from the field order. A null
     * or empty argument yields an empty builder, so later appends and toString never meet null.
     */
    public UsageLog(String elapsedText, String pendingText, String hoursText) {
        if (elapsedText != null && !elapsedText.isEmpty()) {
            this.elapsedTimes = new StringBuilder(elapsedText);
        } else {
            this.elapsedTimes = new StringBuilder();
        }

        if (pendingText != null && !pendingText.isEmpty()) {
            this.pendingTimes = new StringBuilder(pendingText);
        } else {
            this.pendingTimes = new StringBuilder();
        }

        if (hoursText != null && !hoursText.isEmpty()) {
            this.hours = new StringBuilder(hoursText);
        } else {
            this.hours = new StringBuilder();
        }
    }

    // Drops the trailing separator and splits the log into its entries.
    private static String[] splitEntries(String text) {
        StringBuilder builder = new StringBuilder(text);
        // lastIndexOf returns -1 if the text has no separator, and deleteCharAt(-1) then throws
        // StringIndexOutOfBoundsException. Only one character is removed, so this trims the
        // trailing separator fully only when it is a single character.
        builder.deleteCharAt(builder.lastIndexOf(decode("").intern()));
        // TextUtils.split treats the separator as a regular expression. Writing the separator as
        // S, "30S45S" is trimmed to "30S45" and split into ["30", "45"].
        String[] entries = TextUtils.split(builder.toString(), decode("").intern());
        int guard = controlParity + 115;
        controlCounter = guard % 128;
        if (guard % 2 == 0) {
            return entries;
        }
        throw null;
    }

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        if (encoded.isEmpty()) return "";
        Object source = encoded;
        if (encoded != null) {
            int guard = controlCounter + 9;
            controlParity = guard % 128;
            if (guard % 2 == 0) {
                encoded.toCharArray();
                throw null;
            }
            source = encoded.toCharArray();
        }
        // The first four decrypted characters act as per-string key material; they are mixed into
        // the rest and then left out of the returned string.
        char[] chars = StringCipher.decrypt(cipherKey, (char[]) source);
        int index = 4;
        while (index < chars.length) {
            int guard = controlCounter + 15;
            controlParity = guard % 128;
            if (guard % 2 == 0) {
                long mixed = chars[index] | chars[index << 4];
                chars[index] = (char) (int) ((index >>> 2) + cipherKey + mixed);
                index += 124;
                continue;
            }
            // For example, index 5 is XORed with chars[1] and with 1 * cipherKey, and the result
            // is truncated to a char.
            chars[index] = (char) (int) (chars[index] ^ chars[index % 4] ^ (index - 4) * cipherKey);
            index++;
        }
        return new String(chars, 4, chars.length - 4);
    }

    public final JSONObject toJson() {
        try {
            String elapsedText = this.elapsedTimes.toString();
            String hourText = this.hours.toString();
            // Both the elapsed and hour logs must be non-empty; otherwise the method falls through
            // and returns null.
            if (elapsedText != null && elapsedText.length() > 0) {
                int counter = controlCounter;
                int guard = counter + 79;
                controlParity = guard % 128;
                if (hourText != null) {
                    counter += 79;
                    controlParity = counter % 128;
                    if (hourText.length() > 0) {
                        JSONObject json = new JSONObject();
                        JSONArray hourArray = new JSONArray();
                        JSONArray elapsedArray = new JSONArray();
                        // Integer.valueOf throws NumberFormatException on any non-numeric entry;
                        // it is caught below and rethrown unchanged.
                        String[] hourEntries = splitEntries(hourText);
                        int hourCount = hourEntries.length;
                        int index = 0;
                        for (int hourIndex = 0; hourIndex < hourCount; hourIndex++) {
                            hourArray.put(Integer.valueOf(hourEntries[hourIndex]));
                        }
                        String[] elapsedEntries = splitEntries(elapsedText);
                        int elapsedCount = elapsedEntries.length;
                        while (index < elapsedCount) {
                            int loopGuard = controlParity + 19;
                            controlCounter = loopGuard % 128;
                            if (loopGuard % 2 != 0) {
                                elapsedArray.put(Integer.valueOf(elapsedEntries[index]));
                                index += 111;
                                continue;
                            }
                            elapsedArray.put(Integer.valueOf(elapsedEntries[index]));
                            index++;
                        }
                        // The hour array and the elapsed array go under two different decoded
                        // keys. Their lengths match only if every entry was written through
                        // addElapsedTime, since the constructor can supply logs of unequal length.
                        json.put(decode("").intern(), hourArray);
                        json.put(decode("").intern(), elapsedArray);
                        decode("").intern();
                        decode("").intern();
                        return json;
                    }
                }
            }
            decode("").intern();
            decode("").intern();
            return null;
        } catch (Throwable thrown) {
            // JSONException from put is a checked exception; sneakyThrow lets it leave this method
            // without a throws clause.
            throw sneakyThrow(thrown);
        }
    }

    public final String getElapsedTimes() {
        int guard = controlParity + 3;
        controlCounter = guard % 128;
        if (guard % 2 == 0) {
            return this.elapsedTimes.toString();
        }
        this.elapsedTimes.toString();
        throw null;
    }

    /**
     * Being synchronized keeps the elapsed entry and its hour entry from interleaving with another
     * thread's pair.
     */
    public final synchronized void addElapsedTime(long seconds) {
        this.elapsedTimes.append(new StringBuilder().append(seconds).append(decode("").intern()).toString());
        StringBuilder hourLog = this.hours;
        StringBuilder entry = new StringBuilder();
        Calendar calendar = new GregorianCalendar();
        // The hour comes from the current time shifted back by this value in the default time
        // zone. With an offset of 3,600,000 ms at 14:30 local time, the recorded hour is 13.
        long offset = SessionTracker.getInstance().getLastUpdate();
        calendar.setTimeInMillis(System.currentTimeMillis() - offset);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        decode("").intern();
        decode("").intern();
        hourLog.append(entry.append(hour).append(decode("").intern()).toString());
        int guard = controlParity + 69;
        controlCounter = guard % 128;
        if (guard % 2 == 0) {
            return;
        }
        throw null;
    }

    public final String getPendingTimes() {
        int guard = controlParity + 73;
        controlCounter = guard % 128;
        if (guard % 2 == 0) {
            String value = this.pendingTimes.toString();
            int nextGuard = controlCounter + 17;
            controlParity = nextGuard % 128;
            return value;
        }
        this.pendingTimes.toString();
        throw null;
    }

    public final String getHours() {
        int guard = controlParity + 9;
        controlCounter = guard % 128;
        String value;
        if (guard % 2 == 0) {
            value = this.hours.toString();
        } else {
            value = this.hours.toString();
            int fault = 56 / 0;
        }
        int nextGuard = controlParity + 7;
        controlCounter = nextGuard % 128;
        if (nextGuard % 2 == 0) {
            return value;
        }
        int fault = 20 / 0;
        return value;
    }

    /**
     * Only the pending log grows here, so these values never appear in toJson.
     */
    public final synchronized void addPendingTime(long seconds) {
        this.pendingTimes.append(new StringBuilder().append(seconds).append(decode("").intern()).toString());
        int guard = controlParity + 39;
        controlCounter = guard % 128;
        if (guard % 2 == 0) {
            return;
        }
        throw null;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown as is. The
        // RuntimeException return type lets callers write throw sneakyThrow(...) to satisfy flow
        // analysis.
        throw (T) thrown;
    }
}
