/*
 * Builds a JSON analytics payload from usage timing and event counts held by one shared tracker.
 * getInstance lazily creates the single SessionTracker, which owns a UsageTotals, a
 * UsageTimeRecorder, a UsageCounter and a SendScheduler. updateState, setUsageEnabled and
 * applyEnabled pass enable and disable changes to these under the instance lock. buildPayload
 * reads the counters, the pending and elapsed time lists, an optional last location and version
 * data into nested JSON, while flush clears the counter and recorder stats. JSON keys are built by
 * decodeString from a table set up in the static initializer.
 */
package com.lordatra.smi.usage;

import android.content.Context;
import android.text.TextUtils;

import com.lordatra.smi.SmiIntentService;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.carrier.ProvisionThread;
import com.lordatra.smi.carrier.StringConstants;
import com.lordatra.smi.config.SdSession;
import com.lordatra.smi.util.LastLocationProvider;
import com.lordatra.smi.util.SmiLocation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session tracker responsible for recording different type of usages
 */
public class SessionTracker {

    /**
     * Lazily created singleton; it is only read and assigned inside getInstance's class-level
     * lock.
     */
    private static SessionTracker instance = null;
    /**
     * These four helpers are created once in the private constructor and never reassigned here, so
     * the getters always return the same objects.
     */
    private UsageTotals usageTotals = null;
    private UsageTimeRecorder timeRecorder = null;
    private UsageCounter eventCounter = null;
    private SendScheduler sendScheduler = null;
    /**
     * Multiplied by the character index inside decodeString to vary the per-character key.
     */
    private static long decodeKey;
    /**
     * decodeString reads entries pos to pos+length-1, so every call must stay inside this
     * 238-entry array or it throws ArrayIndexOutOfBoundsException.
     */
    private static char[] encodedChars;

    static {
        // Runs at class initialization, so the table exists before any static method calls
        // decodeString.
        initKeys();
    }

    private SessionTracker() {
        usageTotals = new UsageTotals();
        timeRecorder = new UsageTimeRecorder();
        eventCounter = new UsageCounter();
        sendScheduler = new SendScheduler();
    }

    /**
     * Immutable pair of a sum and an entry count, as returned by parseTotals.
     */
    public static final class Totals {
        private long total;
        private int count;

        public Totals(long total, int count) {
            this.total = total;
            this.count = count;
        }

        public final long getTotal() {
            return total;
        }

        public final int getCount() {
            return count;
        }
    }

    // Sums a separator-terminated list of numbers and counts its entries.
    private static Totals parseTotals(String totals) {
        int count = 0;
        long sum = 0;

        if (totals != null) {

            // A null or empty list yields Totals(0, 0) without parsing.
            if ((totals.isEmpty() ? '<' : '0') != '<') {
                decodeString(21, '\u7d73', 1).intern();
                decodeString(15, '\u7848', 186).intern();

                StringBuilder stringBuilder = new StringBuilder(totals);

                // The list ends with a separator, so the last one is removed before splitting; if
                // there is no separator, lastIndexOf gives -1 and deleteCharAt throws
                // StringIndexOutOfBoundsException.
                int lastSeparator = stringBuilder.lastIndexOf(decodeString(1, '\u11fc', 201).intern());
                stringBuilder.deleteCharAt(lastSeparator);
                // With separator s, the input 3s5s becomes 3s5 and splits into 3 and 5, giving
                // total 8 and count 2.
                String[] entries = TextUtils.split(stringBuilder.toString(), decodeString(1, '\u11fc', 201).intern());
                for (String entry : entries) {
                    // A non-numeric entry, or an empty one from two adjacent separators, makes
                    // Long.valueOf throw NumberFormatException.
                    sum += Long.valueOf(entry);
                    count++;
                }

            } else {
                decodeString(21, '\u7d73', 1).intern();
                decodeString(24, '\uee1e', 202).intern();
            }
        } else {
            decodeString(21, '\u7d73', 1).intern();
            decodeString(24, '\uee1e', 202).intern();
        }
        return new Totals(sum, count);
    }

    /**
     * get session tracker instance.
     *
     * @return the SessionTracker instance
     */
    public static SessionTracker getInstance() {
        // The class lock means only one instance is created even when threads call this at the
        // same time.
        synchronized (SessionTracker.class) {
            if (instance == null) {
                instance = new SessionTracker();
            }
            return instance;
        }
    }

    /**
     * Sets the key and allocates the table that decodeString indexes; the static initializer calls
     * this.
     */
    public static void initKeys(){
        decodeKey = -7104335403381984565L;
        encodedChars = new char[238];
    }

    // Decodes a string from the encoded character table.
    private static String decodeString(int length, char startKey, int pos){
        int i = 0;
        char[] nameChars = new char[length];

        while((i < length? true: false)){
            // Each output character is the table entry XORed with startKey XOR (i * decodeKey),
            // cast to char, so only the low 16 bits of that value matter.
            nameChars[i] = (char) (encodedChars[pos + i] ^ (char)(startKey ^ (i * decodeKey)));
            i++;
        }
        return new String(nameChars);
    }

    public static boolean isWithinOneDay(long seconds){
        boolean withinDay = true;
        // Only values strictly above 86400 seconds return false, so 86400 counts as within a day
        // and 86401 does not.
        if (seconds > 60*60*24) {
            withinDay = false;
        }
        return withinDay;
    }

    private static String buildAppVersion(){
        String appVersion = "";

        // Falls back to the carrier version string unless both the device info and the info hash
        // are non-null and non-empty.
        if (ProvisionThread.getDeviceInfo() == null || ProvisionThread.getDeviceInfo().isEmpty() || ProvisionThread.getInfoHash() == null || ProvisionThread.getInfoHash().isEmpty()) {
            String carrierVersion = StringConstants.carrierVersion;
            try {
                // The first three characters become major and the rest minor; for example, 123045
                // gives major 123 and minor 45, because parseInt drops the leading zero.
                int minor = Integer.parseInt(carrierVersion.substring(3));
                int major = Integer.parseInt(carrierVersion.substring(0, 3));
                appVersion = major + decodeString(1, '\ue074', 0).intern() + minor;
            } catch (NumberFormatException e) {
                decodeString(21, '\u7d73', 1).intern();
                decodeString(23, '\0', 22).intern();
            }

        } else {
            // Otherwise device info and info hash are joined with the same one-character
            // separator.
            appVersion = ProvisionThread.getDeviceInfo() + decodeString(1, '\ue074', 0).intern() + ProvisionThread.getInfoHash();
        }

        return appVersion;
    }

    public final UsageTotals getUsageTotals() {
        return usageTotals;
    }

    public final synchronized void updateState(boolean enabled) {
        // The recorder and totals see every change, but the event counter is only bumped when
        // usage becomes enabled.
        timeRecorder.recordUsage(enabled);
        UsageTotals.reportUsage(enabled);
        if (enabled) {
            eventCounter.recordUsage();
        }
    }

    public final void flush() {
        // Clears the event counter and the recorder's usage and time stats, which are the same
        // sources buildPayload reads.
        eventCounter.reset();
        timeRecorder.getUsageStats().resetUsage();
        timeRecorder.getTimeStats().reset();
    }

    public final SendScheduler getSendScheduler() {
        return sendScheduler;
    }

    public final synchronized void applyEnabled(boolean enabled){
        UsageTotals.updateUsage(enabled);
    }

    public final synchronized void setUsageEnabled(boolean enabled){
        timeRecorder.recordSession(enabled);
    }

    public final UsageTimeRecorder getTimeRecorder() {
        return timeRecorder;
    }

    public final synchronized void reset() {
        // Elapsed time is flushed into the recorder before UsageTotals sends its report.
        timeRecorder.flushElapsed();
        SmiManager.getInstance().isEnabled();
        UsageTotals.sendReport();
    }

    public final void sendAnalytics() {
        Context context = SmiManager.getInstance().getAppContext();
        try {
            // Both conditions must hold; any exception from the check or the intent is caught
            // here, so the caller never sees a failure.
            if (sendScheduler.isPayloadPending() && SdSession.canSendAnalytics(context)) {
                SmiIntentService.sendOldBAnalyticsIntent();
            }
        } catch (Exception e) {
            decodeString(21, '\u7d73', 1).intern();
            decodeString(12, '\u7476', 226).intern();
        }
    }

    public final String buildPayload() {

        try {
            JSONObject json = new JSONObject();

            JSONObject headers = new JSONObject();

            // Info token, version, latency and timestamp are always written; every other key is
            // optional.
            String infoToken = ProvisionThread.getInfoToken();
            // A null or empty token falls back to the default constant.
            if (infoToken == null || infoToken.isEmpty()) {
                infoToken = StringConstants.defaultInfoToken;
            }
            headers.put(decodeString(2, '\0', 45).intern(), infoToken);

            headers.put(decodeString(6, '\0', 47).intern(), buildAppVersion());
            int secondaryCount = eventCounter.getSecondaryCount();
            int primaryCount = eventCounter.getPrimaryCount();

            // Each count is written only when positive, so zero counts are left out of the
            // headers.
            if((secondaryCount > 0 ? 'K' : 'b') != 'b') {
                headers.put(decodeString(3, '\ue366', 53).intern(), secondaryCount);
            }
            if((primaryCount > 0 ?'+': 'V') != 'V') {
                headers.put(decodeString(3, '\0', 56).intern(), primaryCount);
            }
            long latency = sendScheduler.getLastSyncDuration();
            // Integer division truncates; for example, a duration of 2500 is written as 2.
            headers.put(decodeString(2, '\u5e69', 59).intern(), latency / 1000);
            headers.put(decodeString(10, '\u6771', 61).intern(), System.currentTimeMillis());
            // geo location - lat, long
            if (com.lordatra.smi.config.SessionTracker.getSdkSettings().isLocationEnabled()) {
                SmiLocation location = LastLocationProvider.getLastLocation(SmiManager.getInstance().getAppContext());
                // Latitude and longitude are added only when location is enabled and a last
                // location exists.
                if ((location != null ? '\b': 'N')=='\b') {
                    headers.put(decodeString(3, '\ub80b', 71).intern(), location.getLatitude());
                    headers.put(decodeString(4, '\u5e81', 74).intern(), location.getLongitude());
                }
            }
            // Each pending list is parsed into a sum and a count; a pair is written only when the
            // sum is positive, so a list of zeros is omitted even if it has entries.
            Totals trackerPending = parseTotals(timeRecorder.getTimeStats().getPendingTimes());
            Totals dailyPending = parseTotals(timeRecorder.getUsageStats().getDailyPendingTimes());
            Totals monthlyPending = parseTotals(timeRecorder.getUsageStats().getMonthlyPendingTimes());
            if((trackerPending.getTotal() > 0 ? 'D': 'i') != 'i') {
                headers.put(decodeString(5, '\0', 78).intern(), trackerPending.getTotal());
                headers.put(decodeString(5, '\u672f', 83).intern(), trackerPending.getCount());
            }
            if (dailyPending.getTotal() > 0) {
                headers.put(decodeString(5, '\0', 88).intern(), dailyPending.getTotal());
                headers.put(decodeString(5, '\0', 93).intern(), dailyPending.getCount());
            }
            if ((monthlyPending.getTotal() > 0)) {
                headers.put(decodeString(6, '\0', 98).intern(), monthlyPending.getTotal());
                headers.put(decodeString(6, '\u48fc', 104).intern(), monthlyPending.getCount());
            }

            // Elapsed times and the daily and monthly hours follow the same rule: both values are
            // written only when the sum is positive.
            Totals trackerElapsed = parseTotals(timeRecorder.getTimeStats().getElapsedTimes());
            Totals dailyHours = parseTotals(timeRecorder.getUsageStats().getDailyHours());
            Totals monthlyHours = parseTotals(timeRecorder.getUsageStats().getMonthlyHours());

            if((trackerElapsed.getTotal() > 0 ? 'O': 'F') != 'F') {
                headers.put(decodeString(5, '\0', 110).intern(), trackerElapsed.getTotal());
                headers.put(decodeString(5, '\u844d', 115).intern(), trackerElapsed.getCount());
            }
            if((dailyHours.getTotal() > 0 ? '.': 'Y') != 'Y') {
                headers.put(decodeString(5, '\0', 120).intern(), dailyHours.getTotal());
                headers.put(decodeString(5, '\0', 125).intern(), dailyHours.getCount());
            }
            if (monthlyHours.getTotal() > 0) {
                headers.put(decodeString(6, '\0', 130).intern(), monthlyHours.getTotal());
                headers.put(decodeString(6, '\ub07b', 136).intern(), monthlyHours.getCount());
            }

            int trackerCount = timeRecorder.getTimeStats().getCount();
            int sessionCount = timeRecorder.getUsageStats().getSessionCount();
            int eventCount = timeRecorder.getUsageStats().getEventCount();

            if((trackerCount > 0 ? 'G': 'F') != 'F' ) {
                headers.put(decodeString(3, '\u4002', 142).intern(), trackerCount);
            }

            if((sessionCount > 0 ? 'U': 'M') != 'M' ) {
                headers.put(decodeString(3, '\u42ca', 145).intern(), sessionCount);
            }

            if (eventCount > 0) {
                headers.put(decodeString(4, '\ua9bf', 148).intern(), eventCount);
            }

            // State objects are attached as nested JSON only when non-null.
            JSONObject trackerJson = timeRecorder.getTimeStats().getJsonState();
            JSONObject dailyJson = timeRecorder.getUsageStats().getDailyJson();
            JSONObject monthlyJson = timeRecorder.getUsageStats().getMonthlyJson();
            if ((trackerJson != null )) {
                headers.put(decodeString(3, '\u763e', 152).intern(), trackerJson);
            }
            if (dailyJson != null) {
                headers.put(decodeString(3, '\u381d', 155).intern(), dailyJson);
            }
            if (monthlyJson != null) {
                headers.put(decodeString(4, '\u4987', 158).intern(), monthlyJson);
            }

            // All header fields sit under one top-level key of the outer object.
            json.put(decodeString(2, '\0', 162).intern(), headers);

            decodeString(21, '\u7d73', 1).intern();
            decodeString(22, '\0', 164).intern();
            return json.toString();
        } catch (JSONException e) {
            // sneakyThrow never returns, and its return type only lets this line compile; the
            // JSONException itself reaches callers, unchecked and undeclared.
            throw SessionTracker.<RuntimeException>sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so no ClassCastException occurs and the original
        // throwable propagates unchanged.
        throw (T) thrown;
    }

}
