package com.lordatra.smi.carrier;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.usage.ParamCollector;
import com.lordatra.smi.upload.ErrorReporter;
import com.lordatra.smi.net.SmiHttpClient;
import com.lordatra.smi.net.RequestMode;
import com.lordatra.smi.util.PreferenceStore;

public final class DeviceInfoReporter extends Thread {

    private static char[] decodeTable;
    private static int decodeSeed;
    private static long decodeKey;
    private static String lastToken;
    private static int stateSeed;
    private int serverCode = -2;
    private String endpoint;
    private final Context context;

    static {
        stateSeed = 1;
        initTables();
        lastToken = "";
        stateSeed = (decodeSeed + 29) % 128;
    }

    public DeviceInfoReporter(String apiUrl, Context context) {
        this.endpoint = new String(apiUrl);
        if (ProvisionThread.settings != null) {
            this.endpoint = (ProvisionThread.settings.getSettings().isValid() ? ProvisionThread.settings.getSettings().getToken() : ProvisioningSettings.resolveUrl(apiUrl));
        }
        this.context = context;
    }

    public static void initTables() {
        decodeKey = 6324898692520442385L;
        decodeTable = new char[]{};
    }

    public static synchronized void setLastToken(String token) {
        int next = decodeSeed + 57;
        stateSeed = next % 128;
        if (next % 2 != 0) {
            lastToken = token;
            return;
        }
        lastToken = token;
        throw new NullPointerException();
    }

    // XOR-decodes a slice of the string table
    private static String decode(int offset, char key, int length) {
        if (offset + length > decodeTable.length) return ""; // blank table: decode nothing
        decodeSeed = (stateSeed + 53) % 128;
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            decodeSeed = (stateSeed + 85) % 128;
            chars[i] = (char) (decodeTable[offset + i] ^ i * decodeKey ^ key);
        }
        return new String(chars);
    }

    public static synchronized String getLastToken() {
        int seed = decodeSeed;
        stateSeed = (seed + 33) % 128;
        String token = lastToken;
        int next = seed + 75;
        stateSeed = next % 128;
        if (next % 2 != 0) {
            return token;
        }
        throw new NullPointerException();
    }

    @Override
    public final void run() {
        String tag = decode(0, '\0', 17).intern();
        long startTime = System.currentTimeMillis();
        Log.i(tag, decode(17, '\0', 12).intern());
        // stays 0 when the request itself fails, so no latency is recorded then
        long endTime = 0L;
        try {
            ProvisioningSettings.Mode mode = ProvisioningSettings.Mode.DEFAULT;
            boolean isConnected;
            boolean hasSavedToken;
            ProvisioningSettings settings = ProvisionThread.settings;
            if (settings == null) {
                isConnected = false;
                hasSavedToken = false;
            } else {
                decodeSeed = (stateSeed + 83) % 128;
                isConnected = settings.isConnected();
                ProvisionThread.settings.refresh();
                String savedToken = ProvisionThread.settings.getSettings().getToken();
                hasSavedToken = ProvisionThread.settings.getSettings().isValid() && savedToken != null && !savedToken.isEmpty();
            }

            JSONObject params = new JSONObject();
            params.put(decode(29, '\u5610', 4).intern(), Build.MANUFACTURER);
            params.put(decode(33, '\0', 5).intern(), Build.MODEL);
            params.put(decode(38, '\0', 2).intern(), System.currentTimeMillis());
            params.put(decode(40, '\0', 6).intern(), SdkState.getPackageList());
            params.put(decode(46, '\u07b9', 3).intern(), SdkState.connected);
            params.put(decode(49, '\u6aa9', 5).intern(), SmiManager.getInstance().getPackageName());
            decode(54, '\ua178', 9).intern();
            decode(63, '\0', 14).intern();

            JSONObject response;
            if (hasSavedToken) {
                response = SmiHttpClient.executeGet(this.context, this.endpoint, isConnected);
            } else {
                response = SmiHttpClient.executePost(this.context, this.endpoint, params.toString(), isConnected, RequestMode.defaults);
            }
            endTime = System.currentTimeMillis();

            decode(77, '\ud441', 14).intern();
            if (HttpURLConnection.HTTP_OK == SmiHttpClient.getLastStatusCode()) {
                Log.i(tag, decode(91, '\0', 14).intern());
                SdkState.profileId = 1;
                try {
                    if (response.has(decode(156, '\ude4f', 4).intern())) {
                        lastToken = response.getString(decode(156, '\ude4f', 4).intern());
                        decode(0, '\0', 17).intern();
                        decode(160, '\0', 20).intern();
                    }
                } catch (Exception e) {
                    if (e.getMessage() != null) {
                        decode(0, '\0', 17).intern();
                    }
                    String category = ErrorReporter.sourceName(ErrorReporter.Source.DEVICE_INFO);
                    String outcome = ErrorReporter.outcomeName(ErrorReporter.Outcome.FAILURE);
                    String message;
                    if (e.getMessage() != null) {
                        message = e.getMessage();
                        stateSeed = (decodeSeed + 89) % 128;
                    } else {
                        message = e.getClass().getSimpleName();
                    }
                    ErrorReporter.report(category, outcome, message, -1);
                }

                // persist the received token and clear stored failure details
                String packageName = SmiManager.getInstance().getPackageName();
                try {
                    PasswordCipher cipher = PasswordCipher.getInstance();
                    String token = lastToken;
                    if (token != null && !token.isEmpty()) {
                        PreferenceStore.putString(PreferenceStore.prefixKey(decode(156, '\ude4f', 4).intern(), packageName), cipher.encrypt(lastToken));
                    } else if (token == null) {
                        decodeSeed = (stateSeed + 11) % 128;
                    }
                } catch (Exception e) {
                    decode(0, '\0', 17).intern();
                    e.getMessage();
                }
                String statusKey = PreferenceStore.prefixKey(decode(180, '\u9003', 9).intern(), packageName);
                if (PreferenceStore.contains(statusKey)) {
                    PreferenceStore.remove(statusKey);
                }
                String serverCodeKey = PreferenceStore.prefixKey(decode(189, '\0', 15).intern(), packageName);
                if (PreferenceStore.contains(serverCodeKey)) {
                    PreferenceStore.remove(serverCodeKey);
                }
                Log.i(decode(0, '\0', 17).intern(), decode(204, '\0', 12).intern());
                ErrorReporter.report(ErrorReporter.sourceName(ErrorReporter.Source.DEVICE_INFO),
                        ErrorReporter.outcomeName(ErrorReporter.Outcome.SUCCESS),
                        decode(105, '\u1189', 7).intern(), -1);
                Log.i(tag, decode(112, '\ubb9f', 15).intern());
            } else {
                Log.i(tag, decode(127, '\ub5ed', 11).intern());
                SdkState.profileId = 0;
                String errorCode;
                try {
                    if (response.has(decode(216, '\u395e', 4).intern())) {
                        this.serverCode = response.getInt(decode(216, '\u395e', 4).intern());
                        Log.i(decode(0, '\0', 17).intern(), new StringBuilder().append(decode(220, '\u443d', 12).intern()).append(this.serverCode).toString());
                    } else if (HttpURLConnection.HTTP_OK != SmiHttpClient.getLastStatusCode()) {
                        this.serverCode = SmiHttpClient.getLastStatusCode();
                    }
                    if (!response.has(decode(232, '\u01ea', 13).intern())) {
                        errorCode = null;
                    } else {
                        int next = decodeSeed + 89;
                        stateSeed = next % 128;
                        errorCode = response.getString(next % 2 == 0
                                ? decode(22339, '\u01ea', 72).intern()
                                : decode(232, '\u01ea', 13).intern());
                    }
                } catch (JSONException e) {
                    if (e.getMessage() != null) {
                        decode(0, '\0', 17).intern();
                    }
                    errorCode = null;
                }

                // remember the failure details for this package
                int status = SmiHttpClient.getLastStatusCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    String packageName = SmiManager.getInstance().getPackageName();
                    String statusKey = PreferenceStore.prefixKey(decode(180, '\u9003', 9).intern(), packageName);
                    HashMap<String, Object> map = new HashMap<>();
                    map.put(statusKey, status);
                    if (-2 != this.serverCode) {
                        map.put(PreferenceStore.prefixKey(decode(189, '\0', 15).intern(), packageName), this.serverCode);
                    }
                    if (errorCode != null) {
                        decodeSeed = (stateSeed + 101) % 128;
                        map.put(PreferenceStore.prefixKey(decode(232, '\u01ea', 13).intern(), packageName), errorCode);
                    }
                    PreferenceStore.putAll(map);
                    PreferenceStore.remove(PreferenceStore.prefixKey(decode(156, '\ude4f', 4).intern(), packageName));
                }
                ErrorReporter.report(ErrorReporter.sourceName(ErrorReporter.Source.DEVICE_INFO),
                        ErrorReporter.outcomeName(ErrorReporter.Outcome.HTTP_ERROR),
                        response.toString(), SmiHttpClient.getLastStatusCode());
            }
        } catch (Exception e) {
            ErrorReporter.report(ErrorReporter.sourceName(ErrorReporter.Source.DEVICE_INFO),
                    ErrorReporter.outcomeName(ErrorReporter.Outcome.FAILURE),
                    e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName(), -1);
            decode(138, '\0', 18).intern();
        }
        long elapsed = endTime - startTime;
        if (elapsed > 0L) {
            ParamCollector.getInstance().addElapsedTime(elapsed);
        }
    }
}
