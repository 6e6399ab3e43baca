package com.lordatra.smi.config;

import android.content.Context;
import android.os.Build;

import com.lordatra.smi.SmiIntentService;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.carrier.CarrierSyncThread;
import com.lordatra.smi.carrier.HashUtil;
import com.lordatra.smi.carrier.StringConstants;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import org.json.JSONObject;

/**
 *
 * Client-side connection check whose result is cached for a number of minutes.
 *
 */

public class ConnectionProbe {

    private static char[] encodedChars;
    private static long xorKey;

    private static ConnectionProbe instance = null;

    private int cacheMinutes = 60;
    private long expiresAt = 0;
    private boolean cachedResult = false;
    private boolean enabled = false;
    private boolean paused = false;
    private boolean forced = false;

    static {
        initStrings();
    }

    private ConnectionProbe() { }

    /**
     * Runs the connection check again once the cached result has expired.
     * @return true if the last connection check failed
     */
    private boolean refreshStatus() {
        if (isExpired()) {
            // perform connection check
            boolean resp = performProbe();
            cachedResult = !resp;
            // set time for next check.
            expiresAt = System.currentTimeMillis() + (cacheMinutes * 60000);
        }
        return cachedResult;
    }

    public static ConnectionProbe getInstance() {
        synchronized(ConnectionProbe.class) {
            if (instance == null) {
                instance = new ConnectionProbe();
            }
            return instance;
        }
    }

    // Each character is XORed with its index times the key and with the given char.
    private static String decode(char key, int length, int offset) {
        if (offset + length > encodedChars.length) return ""; // blank table: decode nothing
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            chars[index] = (char) (encodedChars[offset + index] ^ index * xorKey ^ key);
            index++;
        }
        return new String(chars);
    }

    public static void initStrings() {
        xorKey = 7412981421336030173L;
        encodedChars = new char[]{};
    }

    private boolean isExpired() {
        if (forced) {
            forced = false;
            return true;
        }
        return (System.currentTimeMillis() > expiresAt);
    }

    private static boolean performProbe() {
        boolean success = true;
        HttpURLConnection urlConnection = null;
        Writer writer = null;
        Writer osw = null;
        try {
            URL url = new URL(decode('\0', 51, 180).intern());
            urlConnection = (HttpURLConnection)url.openConnection(Proxy.NO_PROXY);

            urlConnection.setReadTimeout(3000);
            urlConnection.setConnectTimeout(3000);
            urlConnection.setInstanceFollowRedirects(false);

            urlConnection.setRequestMethod(decode('\0', 4, 231).intern());
            urlConnection.setRequestProperty(decode('\u8d09', 13, 235).intern(), SmiIntentService.getSdkKey());
            urlConnection.setRequestProperty(decode('\0', 19, 248).intern(), HashUtil.currentTimeToken());
            urlConnection.setRequestProperty(decode('\0', 9, 267).intern(), StringConstants.Labels.combined + Build.VERSION.RELEASE);
            urlConnection.setRequestProperty(decode('\u95ef', 12, 276).intern(), decode('\u3429', 16, 288).intern());

            // Creates JSON body.
            Context context = SmiManager.getInstance().getAppContext();
            JSONObject requestBody = new CarrierSyncThread(context).buildRequestBody();
            OutputStream os = urlConnection.getOutputStream();
            osw = new OutputStreamWriter(os);
            writer = new BufferedWriter(osw);
            writer.write(requestBody.toString());
            writer.flush();

            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_MOVED_TEMP == responseCode ||
                    HttpURLConnection.HTTP_MOVED_PERM == responseCode) {
                success = false;
            }
        } catch (Exception e) {
            success = false;
        } finally {
            try {
                if (null != writer) {
                    writer.close();
                }
                if (null != osw) {
                    osw.close();
                }
                if (null != urlConnection) {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                // a failure while closing keeps the result of the check
            }
        }
        return success;
    }

    /**
     * @return false if provisioning check is disabled, or the SDK has been paused.
     */
    public final boolean isCheckPassed() {
        return !paused && enabled && !refreshStatus();
    }

    public final void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public final void setPaused(boolean isPaused) {
        paused = isPaused;
    }

    public final void forceRecheck() {
        forced = true;
    }

    /**
     * Sets the number of minutes a connection check result is cached.
     */
    public final void setCacheMinutes(int minutes) {
        cacheMinutes = minutes;
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
