package com.lordatra.smi.carrier;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.config.SdSession;
import com.lordatra.smi.net.SmiHttpClient;
import com.lordatra.smi.net.RequestMode;
import com.lordatra.smi.upload.ErrorReporter;
import com.lordatra.smi.usage.ParamCollector;
import com.lordatra.smi.util.PreferenceStore;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the SIM carrier information to the configured endpoint and stores
 * the settings returned by the server.
 */
public final class CarrierSyncThread extends Thread {

    private final Context context;

    /**
     * Result code of the last failed request, -2 while none is known.
     * Stored by reportResult().
     */
    private int resultCode = -2;

    public CarrierSyncThread(Context context) {
        this.context = context;
    }

    /**
     * Returns true when cached settings have not yet expired, meaning a fresh
     * sync is not required. Returns false when no positive expiry is stored
     * or when the cached settings have expired.
     */
    public static boolean isCacheValid() {
        String key = PreferenceStore.prefixKey(decodeString(69, '\0', 17), com.lordatra.smi.SmiManager.getInstance().getPackageName());
        long expiry = PreferenceStore.getLong(key, -1L);
        boolean valid = expiry > 0 && System.currentTimeMillis() < expiry;
        {decodeString(4, '\uc263', 20); decodeString(86, '\0', 13);}
        return valid;
    }


    @Override
    public final void run() {
        long requestStart = 0;
        long requestEnd = 0;

        String TAG = decodeString(4, '\uc263', 20);
        SdSession.active = false;
        Log.i(TAG, decodeString(113, '\0', 10));
        requestStart = System.currentTimeMillis();
        try {
            JSONObject body = buildRequestBody();
            if (body == null) return;

            String url = decodeString(123, '\u3b70', 49);
            boolean enableHsts = false;
            if (com.lordatra.smi.carrier.ProvisionThread.settings != null) {
                url = com.lordatra.smi.carrier.ProvisionThread.settings.resolveUrl(decodeString(123, '\u3b70', 49));
                enableHsts = com.lordatra.smi.carrier.ProvisionThread.settings.isHstsEnabled();
            }

            String baseUrl = url;
            // throws MalformedURLException for an invalid URL
            new URL(baseUrl);
            {decodeString(172, '\0', 21); decodeString(193, '\0', 12);}

            JSONObject response = SmiHttpClient.executePost(context, baseUrl, body.toString(), enableHsts, RequestMode.current);

            requestEnd = System.currentTimeMillis();
            int phase1ResponseStatusCode = SmiHttpClient.getLastStatusCode();
            {decodeString(205, '\u2a85', 28); decodeString(233, '\0', 19);}
            if (HttpURLConnection.HTTP_OK == phase1ResponseStatusCode) {
                Log.i(TAG, decodeString(252, '\0', 12));

                ProvisionThread.clearStoredSettings(
                        SmiManager.getInstance().getPackageName());

                // Parse the response and persist the provisioned settings
                parseAndStoreSettings(response);
            } else {
                com.lordatra.smi.carrier.ProvisionThread.status = 0;//failed
                Log.i(TAG, decodeString(284, '\u370e', 22) + phase1ResponseStatusCode);

                int statusCode = SmiHttpClient.getLastStatusCode();
                if (HttpURLConnection.HTTP_OK != statusCode) {
                    resultCode = statusCode;
                    reportResult("");
                    String errorMessage = null;
                    try {
                        if (response.has(decodeString(334, '\0', 4))) {
                            resultCode = response.getInt(decodeString(334, '\0', 4));
                            Log.i(decodeString(4, '\uc263', 20), decodeString(338, '\0', 10) + resultCode);
                        }
                        if (response.has(decodeString(348, '\ub714', 5))) {
                            errorMessage = response.getString(decodeString(348, '\ub714', 5));
                        }
                    } catch (JSONException e) {
                        decodeString(4, '\uc263', 20);
                        decodeString(353, '\u54a6', 43);
                    }
                    reportResult(errorMessage);
                    // report the failed response
                    ErrorReporter.report(ErrorReporter.tag(ErrorReporter.LogTag.CARRIER), ErrorReporter.category(ErrorReporter.Category.ERROR), response.toString(), statusCode);
                }
            }

        } catch (Exception e) {
            com.lordatra.smi.carrier.ProvisionThread.status = 0;//failed
            decodeString(306, '\u9ef0', 28);
        }
        {long elapsedTime = requestEnd - requestStart; if (elapsedTime > 0) ParamCollector.getInstance().addElapsedTime(elapsedTime);}
    }

    private void reportResult(String resultMessage) {
        int statusCode = SmiHttpClient.getLastStatusCode();
        {decodeString(4, '\uc263', 20); decodeString(396, '\0', 34);}
        if (statusCode != HttpURLConnection.HTTP_OK) {
            String packageName = SmiManager.getInstance().getPackageName();
            HashMap<String, Integer> intValues = new HashMap<>();
            intValues.put(PreferenceStore.prefixKey(decodeString(430, '\ua4d9', 9), packageName), statusCode);
            if (-2 != resultCode) intValues.put(PreferenceStore.prefixKey(decodeString(439, '\u2740', 15), packageName), resultCode);
            PreferenceStore.putInts(intValues);
            if (resultMessage != null) PreferenceStore.putString(PreferenceStore.prefixKey(decodeString(454, '\uf350', 13), packageName), resultMessage);

            ProvisionThread.clearStoredSettings(packageName);
            {decodeString(4, '\uc263', 20); decodeString(467, '\0', 49);}
        }
    }

    /**
     * Parse the provision JSON response and store settings locally.
     * A malformed section leaves the values read so far and skips the rest of the parsing.
     */
    private void parseAndStoreSettings(JSONObject response) throws Exception {
        String TAG = decodeString(4, '\uc263', 20);
        long ttlExpiryTimeMillis;
        String sessionId = null;
        String serverRouteAddress = null;
        String apiBaseUrl = null;
        String apiPrefixUrl = null;
        String deviceId = null;
        String proxyEndpoint = null;
        JSONObject settingsObj = null;
        JSONObject infoObject = null;
        int ttlMinutes=-1, carrierGraceTimeMinute=-1;
        boolean dataParsed = true;
        boolean settingsParsed = false;

        try {
            if (response.has(decodeString(516, '\u11ee', 8))) {
                JSONObject data = response.getJSONObject(decodeString(516, '\u11ee', 8));
                if (data.has(decodeString(524, '\u8112', 3)))
                    apiBaseUrl = data.getString(decodeString(524, '\u8112', 3));

                if (data.has(decodeString(527, '\u171b', 4)))
                    sessionId = data.getString(decodeString(527, '\u171b', 4));

                if (data.has(decodeString(531, '\0', 5)))
                    serverRouteAddress = data.getString(decodeString(531, '\0', 5));

                if (data.has(decodeString(536, '\0', 4)))
                    deviceId = data.getString(decodeString(536, '\0', 4));

                if (data.has(decodeString(540, '\u41a8', 9)))
                    apiPrefixUrl = data.getString(decodeString(540, '\u41a8', 9));

            }
        } catch (JSONException e) {
            dataParsed = false;
        }

        if (dataParsed) {
            settingsBlock: {
                try {
                    if (response.has(decodeString(549, '\u2083', 4))) {
                        settingsObj = response.getJSONObject(decodeString(549, '\u2083', 4));
                        ProvisionThread.settings = new ProvisioningSettings(settingsObj);
                    } else {
                        ProvisionThread.settings = new ProvisioningSettings();
                    }

                    ttlMinutes = response.has(decodeString(553, '\0', 2)) ? response.getInt(decodeString(553, '\0', 2)) : 5;
                    ttlExpiryTimeMillis = System.currentTimeMillis() + ttlMinutes * 60L * 1000L;

                    {PreferenceStore.putLong(PreferenceStore.prefixKey(decodeString(69, '\0', 17), com.lordatra.smi.SmiManager.getInstance().getPackageName()), ttlExpiryTimeMillis); decodeString(4, '\uc263', 20); decodeString(99, '\0', 14);}
                    {ttlMinutes = (response.has(decodeString(0, '\0', 4))) ? response.getInt(decodeString(0, '\0', 4)) : -1;}
                } catch (JSONException e) {
                    ttlMinutes = -1;
                    break settingsBlock;
                }

                try {
                    proxyEndpoint = response.has(decodeString(555, '\0', 9)) ? response.getString(decodeString(555, '\0', 9)) : null;
                } catch (JSONException e) {
                    break settingsBlock;
                }

                try {
                    carrierGraceTimeMinute = response.has(decodeString(564, '\0', 7)) ? response.getInt(decodeString(564, '\0', 7)) : -1;
                    if(carrierGraceTimeMinute == -1 || carrierGraceTimeMinute == 0) carrierGraceTimeMinute = ttlMinutes * 3;
                } catch (JSONException e) {
                    carrierGraceTimeMinute = -1;
                    break settingsBlock;
                }

                try {
                    enabled = !response.has(decodeString(571, '\ud2bf', 2)) ? false : response.getJSONObject(decodeString(571, '\ud2bf', 2)).getBoolean(decodeString(527, '\u171b', 4));

                    if (!response.has(decodeString(573, '\0', 3)) || response.isNull(decodeString(573, '\0', 3))) {
                        infoObject = null;
                    } else {
                        infoObject = response.getJSONObject(decodeString(573, '\0', 3));
                        try {
                            int agentId = Integer.parseInt((ProvisionThread.info = new ResponseConfig(infoObject)).getPrimaryValue());
                            loadAndroidId(agentId);
                        } catch (JSONException | NumberFormatException e) {
                            break settingsBlock;
                        }
                    }
                } catch (JSONException e) {
                    infoObject = null;
                    break settingsBlock;
                }
                Log.i(TAG, decodeString(576, '\u0ce6', 19));
                settingsParsed = true;
            }
        }

        if (!settingsParsed) {
            if (ProvisionThread.settings == null) ProvisionThread.settings = new ProvisioningSettings();
            if (ProvisionThread.info == null) ProvisionThread.info = new ResponseConfig();
            {decodeString(4, '\uc263', 20); decodeString(353, '\u54a6', 43);}
        }

        ProvisionThread.session = null;
        ProvisionThread.session = new ServerConfig(sessionId, serverRouteAddress, apiPrefixUrl, proxyEndpoint);

        // Store the expiry times
        String packageName = SmiManager.getInstance().getPackageName();
        String expirationDateKey = PreferenceStore.prefixKey(decodeString(0, '\0', 4), packageName);
        HashMap<String, Long> longValues = new HashMap<>();

        if( ttlMinutes !=-1 ) {
            {expiresAt = ttlMinutes; longValues.put(expirationDateKey, (0L == ttlMinutes) ? (long) ttlMinutes : (expiresAt = (ttlMinutes * 60L * 1000L) + System.currentTimeMillis())); }
        }

        if(carrierGraceTimeMinute>0) {
            long carrierGrace = System.currentTimeMillis() + (carrierGraceTimeMinute * 60L * 1000L);
            longValues.put(PreferenceStore.prefixKey(decodeString(595, '\0', 10), packageName), carrierGrace);
        }

        PreferenceStore.putLongs(longValues);

        HashMap<String, String> stringValues = new HashMap<>();
        try {
            PasswordCipher aesCipher = PasswordCipher.getInstance();
            if (apiBaseUrl != null && apiBaseUrl.length() > 8) {
                stringValues.put(PreferenceStore.prefixKey(decodeString(524, '\u8112', 3), packageName), aesCipher.encrypt(apiBaseUrl.trim()));
            }
            if (sessionId != null && sessionId.length() > 8) {
                stringValues.put(PreferenceStore.prefixKey(decodeString(527, '\u171b', 4), packageName), aesCipher.encrypt(sessionId.trim()));
            }
            if (serverRouteAddress != null && serverRouteAddress.length() > 8) {
                stringValues.put(PreferenceStore.prefixKey(decodeString(531, '\0', 5), packageName), aesCipher.encrypt(serverRouteAddress.trim()));
            }
            if (deviceId != null && deviceId.length() > 8) {
                stringValues.put(PreferenceStore.prefixKey(decodeString(536, '\0', 4), packageName), aesCipher.encrypt(deviceId.trim()));
            }
            if (apiPrefixUrl != null && apiPrefixUrl.length() > 8) {
                UsageLogFlag.getInstance().setFlag(true);
                stringValues.put(PreferenceStore.prefixKey(decodeString(540, '\u41a8', 9), packageName), aesCipher.encrypt(apiPrefixUrl.trim()));
            } else {
                UsageLogFlag.getInstance().setFlag(false);
            }
        } catch (Exception e) {
            {decodeString(4, '\uc263', 20); e.getMessage();}

            ErrorReporter.report(ErrorReporter.tag(ErrorReporter.LogTag.CARRIER), ErrorReporter.category(ErrorReporter.Category.ERROR), decodeString(605, '\0', 16) + e, -1);
        }

        if(proxyEndpoint != null && !proxyEndpoint.isEmpty()) stringValues.put(PreferenceStore.prefixKey(decodeString(555, '\0', 9), packageName), proxyEndpoint);

        if (settingsObj != null) stringValues.put(PreferenceStore.prefixKey(decodeString(549, '\u2083', 4), packageName), settingsObj.toString());
        if (infoObject != null) stringValues.put(PreferenceStore.prefixKey(decodeString(573, '\0', 3), packageName), infoObject.toString());

        PreferenceStore.putStrings(stringValues);

        // Remove any stored error status codes since setup succeeded
        String errorKey = PreferenceStore.prefixKey(decodeString(430, '\ua4d9', 9), packageName);
        if (PreferenceStore.contains(errorKey)) PreferenceStore.remove(errorKey);
        String resultCodeKey = PreferenceStore.prefixKey(decodeString(439, '\u2740', 15), packageName);
        if (PreferenceStore.contains(resultCodeKey)) PreferenceStore.remove(resultCodeKey);

        Log.i(TAG, decodeString(621, '\0', 10));
        ProvisionThread.status = 1; // finished
        ErrorReporter.report(ErrorReporter.tag(ErrorReporter.LogTag.CARRIER), ErrorReporter.category(ErrorReporter.Category.SUCCESS), decodeString(264, '\u5766', 7), -1);

        Log.i(TAG, decodeString(271, '\0', 13));
    }

    private static String decodeString(int offset, char key, int len) {
        char[] chars = new char[len];
        for (int i = 0; i < len; i++) {
            chars[i] = (char) (stringTable[offset + i] ^ (long)i * decodeKey ^ key);
        }
        return new String(chars).intern();
    }

    private static char[] stringTable;
    private static long decodeKey;

    static {
        initStringTable();
    }

    // Loads the encoded string table used by decodeString()
    public static void initStringTable() {
        decodeKey = 4034030661570935177L;
        String encoded = "";
        char[] tmp = new char[748];
        try {
            java.nio.CharBuffer chars = ByteBuffer.wrap(encoded.getBytes("ISO-8859-1")).asCharBuffer(); chars.get(tmp, 0, Math.min(748, chars.remaining())); // blank literal: table stays zero-filled
            stringTable = tmp;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    private static boolean enabled = false;

    private static long expiresAt = -1L;

    public static long getExpiresAt() {
        if (-1L == expiresAt) {
            expiresAt = PreferenceStore.getLong(PreferenceStore.prefixKey(decodeString(0, '\0', 4), SmiManager.getInstance().getPackageName()), -1L);
            {decodeString(4, '\uc263', 20); decodeString(24, '\uad55', 18);}
        }
        return expiresAt;
    }

    private static boolean decoded = false;

    /**
     * For the value 262, scrambles the stored device id once by swapping adjacent
     * characters and hashing the result; for any other value, loads the Android ID
     * from the secure settings.
     *
     * @param countryCode The country code taken from the SIM operator.
     */
    private static void loadAndroidId(int countryCode) {
        if (262 == countryCode) {
            try {
                if (decoded) return;
                String deviceId = ProvisionThread.deviceId;
                char[] temp = deviceId.toCharArray();
                // swap each pair of adjacent characters
                for (int i = 0, l = deviceId.length(); i < l; i += 2) {
                    if (i < l - 1) {
                        char swapped = temp[i]; temp[i] = temp[i + 1]; temp[i + 1] = swapped;
                    }
                }ProvisionThread.deviceId = HashUtil.digest(new String(temp));
                decoded = true;
            } catch (Exception e) {
                {decodeString(4, '\uc263', 20); decodeString(42, '\ue39c', 17);}
                e.getMessage();
            }
        } else {
            ProvisionThread.deviceId = Settings.Secure.getString(SmiManager.getInstance().getAppContext().getContentResolver(), decodeString(59, '\0', 10));
        }
    }


    /**
     * Resets the cached expiry time and removes the stored expiry entry
     * for the given package.
     */
    public static void clearCacheEntry(final String packageName) {
        expiresAt = -1L;
        PreferenceStore.remove(PreferenceStore.prefixKey(decodeString(0, '\0', 4), packageName));
    }

    public static boolean isEnabled() {return enabled;}

    private static boolean isValidString(String value) {
        return null != value && value.length() > 4;
    }

    public static void resetExpiry() {expiresAt = -1L;}

    public final JSONObject buildRequestBody() {
        try {
            TelephonyManager mgr = null;
            String simOperatorName = null;
            String simOperator = null;
            if ((mgr = (TelephonyManager) context.getSystemService(decodeString(631, '\u1f75', 5))) != null) {
                simOperatorName = mgr.getSimOperatorName();
                simOperator = mgr.getSimOperator();
            }
            String mcc = simOperator;
            if (isValidString(mcc)) {
                try {
                    int mnc = Integer.parseInt(mcc.substring(3));
                    int countryCode = Integer.parseInt(mcc.substring(0, 3));
                    mcc = countryCode + decodeString(636, '\0', 1) + mnc;
                    loadAndroidId(countryCode);
                } catch (NumberFormatException e) {
                    {decodeString(4, '\uc263', 20); decodeString(637, '\u3053', 23);}
                }
                String name = simOperatorName.toLowerCase();
                if (name.contains(decodeString(689, '\0', 6))){
                    name = decodeString(689, '\0', 6);
                } else if (name.contains(decodeString(695, '\0', 8))) {
                    name = decodeString(695, '\0', 8);
                } else if (name.contains(decodeString(703, '\0', 4))) {
                    name = decodeString(703, '\0', 4);
                } else if (name.contains(decodeString(707, '\u04d7', 8))) {
                    name = decodeString(707, '\u04d7', 8);
                } else if (name.contains(decodeString(715, '\u4efc', 6))) {
                    name = decodeString(715, '\u4efc', 6);
                } else if (name.contains(decodeString(721, '\0', 6))) {
                    name = decodeString(727, '\0', 10);
                } else if (name.contains(decodeString(737, '\0', 3)) || name.contains(decodeString(740, '\u3196', 4))) {
                    name = decodeString(737, '\0', 3);
                } else if (name.contains(decodeString(744, '\u8398', 4))) {
                    name = decodeString(737, '\0', 3);
                }

                JSONObject json = new JSONObject();
                json.put(decodeString(660, '\0', 2), name);
                json.put(decodeString(662, '\0', 7), mcc);
                json.put(decodeString(669, '\ud53b', 6), SmiManager.getInstance().getPackageName());
                json.put(decodeString(675, '\0', 3), ProvisionThread.deviceId);
                json.put(decodeString(678, '\ucff3', 2), System.currentTimeMillis());

                String reportJson = ProvisionThread.getReport();
                json.put(decodeString(680, '\u6080', 6), (-1L != expiresAt) ? reportJson + decodeString(686, '\0', 1) + decodeString(687, '\u5151', 2) : reportJson);

                return json;
            }
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
}
