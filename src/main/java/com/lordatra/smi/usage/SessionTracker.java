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

    private static SessionTracker instance = null;
    private UsageTotals stateHolder = null;
    private UsageTracker3 usageStats = null;
    private UsageCounter eventCounter = null;
    private SendScheduler timeTracker = null;
    private static long decodeKey;
    private static char[] encodedChars;

    static {
        initKeys();
    }

    private SessionTracker() {
        stateHolder = new UsageTotals();
        usageStats = new UsageTracker3();
        eventCounter = new UsageCounter();
        timeTracker = new SendScheduler();
    }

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

            if ((totals.isEmpty() ? '<' : '0') != '<') {
                decodeString(21, '\u7d73', 1).intern();
                decodeString(15, '\u7848', 186).intern();

                StringBuilder stringBuilder = new StringBuilder(totals);

                int lastIndexOfSM = stringBuilder.lastIndexOf(decodeString(1, '\u11fc', 201).intern());
                stringBuilder.deleteCharAt(lastIndexOfSM);
                String[] simpleVals = TextUtils.split(stringBuilder.toString(), decodeString(1, '\u11fc', 201).intern());
                for (String simpleVal : simpleVals) {
                    sum += Long.valueOf(simpleVal);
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
        synchronized (SessionTracker.class) {
            if (instance == null) {
                instance = new SessionTracker();
            }
            return instance;
        }
    }

    public static void initKeys(){
        decodeKey = -7104335403381984565L;
        encodedChars = new char[238];
    }

    // Decodes a string from the encoded character table.
    private static String decodeString(int length, char startKey, int pos){
        int i = 0;
        char[] nameChars = new char[length];

        while((i < length? true: false)){
            nameChars[i] = (char) (encodedChars[pos + i] ^ (char)(startKey ^ (i * decodeKey)));
            i++;
        }
        return new String(nameChars);
    }

    public static boolean isWithinOneDay(long seconds){
        boolean withinDay = true;
        if (seconds > 60*60*24) {
            withinDay = false;
        }
        return withinDay;
    }

    private static String buildAppVersion(){
        String appVersion = "";

        if (ProvisionThread.getDeviceInfo() == null || ProvisionThread.getDeviceInfo().isEmpty() || ProvisionThread.getInfoHash() == null || ProvisionThread.getInfoHash().isEmpty()) {
            String carrierVersion = StringConstants.carrierVersion;
            try {
                int uat = Integer.parseInt(carrierVersion.substring(3));
                int uid = Integer.parseInt(carrierVersion.substring(0, 3));
                appVersion = uid + decodeString(1, '\ue074', 0).intern() + uat;
            } catch (NumberFormatException e) {
                decodeString(21, '\u7d73', 1).intern();
                decodeString(23, '\0', 22).intern();
            }

        } else {
            appVersion = ProvisionThread.getDeviceInfo() + decodeString(1, '\ue074', 0).intern() + ProvisionThread.getInfoHash();
        }

        return appVersion;
    }

    public final UsageTotals getStateHolder() {
        return stateHolder;
    }

    public final synchronized void updateState(boolean enabled) {
        usageStats.recordUsage(enabled);
        UsageTotals.reportUsage(enabled);
        if (enabled) {
            eventCounter.recordUsage();
        }
    }

    public final void flush() {
        eventCounter.reset();
        usageStats.getUsageStats().resetUsage();
        usageStats.getTimeStats().reset();
    }

    public final SendScheduler getTimeTracker() {
        return timeTracker;
    }

    public final synchronized void applyEnabled(boolean enabled){
        UsageTotals.updateUsage(enabled);
    }

    public final synchronized void setUsageEnabled(boolean enabled){
        usageStats.recordSession(enabled);
    }

    public final UsageTracker3 getUsageStats() {
        return usageStats;
    }

    public final synchronized void reset() {
        usageStats.flushElapsed();
        SmiManager.getInstance().isEnabled();
        UsageTotals.sendReport();
    }

    public final void sendAnalytics() {
        Context context = SmiManager.getInstance().getAppContext();
        try {
            if (timeTracker.isConfigured() && SdSession.canSendAnalytics(context)) {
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

            String infoToken = ProvisionThread.getInfoToken();
            if (infoToken == null || infoToken.isEmpty()) {
                infoToken = StringConstants.defaultInfoToken;
            }
            headers.put(decodeString(2, '\0', 45).intern(), infoToken);

            headers.put(decodeString(6, '\0', 47).intern(), buildAppVersion());
            int ec1Count = eventCounter.getSecondaryCount();
            int ec2Count = eventCounter.getPrimaryCount();

            if((ec1Count > 0 ? 'K' : 'b') != 'b') {
                headers.put(decodeString(3, '\ue366', 53).intern(), ec1Count);
            }
            if((ec2Count > 0 ?'+': 'V') != 'V') {
                headers.put(decodeString(3, '\0', 56).intern(), ec2Count);
            }
            long latency = timeTracker.getLastSyncDuration();
            headers.put(decodeString(2, '\u5e69', 59).intern(), latency / 1000);
            headers.put(decodeString(10, '\u6771', 61).intern(), System.currentTimeMillis());
            // geo location - lat, long
            if (com.lordatra.smi.config.SessionTracker.getSdkSettings().isLocationEnabled()) {
                SmiLocation location = LastLocationProvider.getLastLocation(SmiManager.getInstance().getAppContext());
                if ((location != null ? '\b': 'N')=='\b') {
                    headers.put(decodeString(3, '\ub80b', 71).intern(), location.getLatitude());
                    headers.put(decodeString(4, '\u5e81', 74).intern(), location.getLongitude());
                }
            }
            Totals totalWifi1B = parseTotals(usageStats.getTimeStats().getAltStoredValue());
            Totals totalWifi2B = parseTotals(usageStats.getUsageStats().getDailyId());
            Totals totalWifi3B = parseTotals(usageStats.getUsageStats().getMonthlyId());
            if((totalWifi1B.getTotal() > 0 ? 'D': 'i') != 'i') {
                headers.put(decodeString(5, '\0', 78).intern(), totalWifi1B.getTotal());
                headers.put(decodeString(5, '\u672f', 83).intern(), totalWifi1B.getCount());
            }
            if (totalWifi2B.getTotal() > 0) {
                headers.put(decodeString(5, '\0', 88).intern(), totalWifi2B.getTotal());
                headers.put(decodeString(5, '\0', 93).intern(), totalWifi2B.getCount());
            }
            if ((totalWifi3B.getTotal() > 0)) {
                headers.put(decodeString(6, '\0', 98).intern(), totalWifi3B.getTotal());
                headers.put(decodeString(6, '\u48fc', 104).intern(), totalWifi3B.getCount());
            }

            Totals totalRoaming1B = parseTotals(usageStats.getTimeStats().getStoredValue());
            Totals totalRoaming2B = parseTotals(usageStats.getUsageStats().getDailyKey());
            Totals totalRoaming3B = parseTotals(usageStats.getUsageStats().getMonthlyKey());

            if((totalRoaming1B.getTotal() > 0 ? 'O': 'F') != 'F') {
                headers.put(decodeString(5, '\0', 110).intern(), totalRoaming1B.getTotal());
                headers.put(decodeString(5, '\u844d', 115).intern(), totalRoaming1B.getCount());
            }
            if((totalRoaming2B.getTotal() > 0 ? '.': 'Y') != 'Y') {
                headers.put(decodeString(5, '\0', 120).intern(), totalRoaming2B.getTotal());
                headers.put(decodeString(5, '\0', 125).intern(), totalRoaming2B.getCount());
            }
            if (totalRoaming3B.getTotal() > 0) {
                headers.put(decodeString(6, '\0', 130).intern(), totalRoaming3B.getTotal());
                headers.put(decodeString(6, '\ub07b', 136).intern(), totalRoaming3B.getCount());
            }

            int msg1 = usageStats.getTimeStats().getCount();
            int msg2 = usageStats.getUsageStats().getSessionCount();
            int msg3 = usageStats.getUsageStats().getEventCount();

            if((msg1 > 0 ? 'G': 'F') != 'F' ) {
                headers.put(decodeString(3, '\u4002', 142).intern(), msg1);
            }

            if((msg2 > 0 ? 'U': 'M') != 'M' ) {
                headers.put(decodeString(3, '\u42ca', 145).intern(), msg2);
            }

            if (msg3 > 0) {
                headers.put(decodeString(4, '\ua9bf', 148).intern(), msg3);
            }

            JSONObject jsonWifiStats = usageStats.getTimeStats().getJsonState();
            JSONObject jsonRoamingStats = usageStats.getUsageStats().getDailyJson();
            JSONObject jsonMsgStats = usageStats.getUsageStats().getMonthlyJson();
            if ((jsonWifiStats != null )) {
                headers.put(decodeString(3, '\u763e', 152).intern(), jsonWifiStats);
            }
            if (jsonRoamingStats != null) {
                headers.put(decodeString(3, '\u381d', 155).intern(), jsonRoamingStats);
            }
            if (jsonMsgStats != null) {
                headers.put(decodeString(4, '\u4987', 158).intern(), jsonMsgStats);
            }

            json.put(decodeString(2, '\0', 162).intern(), headers);

            decodeString(21, '\u7d73', 1).intern();
            decodeString(22, '\0', 164).intern();
            return json.toString();
        } catch (JSONException e) {
            throw SessionTracker.<RuntimeException>sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
