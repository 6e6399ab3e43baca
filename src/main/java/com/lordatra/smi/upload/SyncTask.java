/*
 * Uploads the entries waiting in SdSession.pendingSync each time the timer fires, holding that
 * queue's lock for the whole attempt. If the queue has entries, it builds a JSON payload with
 * ErrorReporter.buildPayload and posts it to SdSession.getEndpoint through SmiHttpClient. The
 * consent flag comes from ProvisionThread.settings. The queue is cleared only when the client's
 * last status code is 200, so a failed or thrown attempt leaves the entries for the next run.
 */
package com.lordatra.smi.upload;

import android.content.Context;

import com.lordatra.smi.carrier.ProvisioningSettings;
import com.lordatra.smi.carrier.ProvisionThread;
import com.lordatra.smi.config.SdSession;
import com.lordatra.smi.net.SmiHttpClient;
import com.lordatra.smi.net.RequestMode;

import java.net.HttpURLConnection;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Timer task that uploads pending entries to the SMI endpoint.
 * <p>
 * No-op when nothing is pending.
 * On success, clears the pending queue. On HTTP failure or error, logs it.
 */
public final class SyncTask extends TimerTask {

    private static final long xorKey = -868944360795051680L;
    private static int cycleA = 0;
    private static int cycleB = 1;
    /**
     * decodeString reads charTable from off up to off+len-1, and the largest window run asks for
     * is 191+20, so indices stay within 0..210.
     */
    private static char[] charTable = new char[211];
    private static Context appContext;

    /**
     * Creates a sync task with the Android context used for the upload.
     *
     * @param context context passed to the HTTP client
     */
    public SyncTask(Context context) {
        // The field is static, so every SyncTask shares it and the most recently constructed
        // task's context is the one used for uploads.
        appContext = context;
    }

    /**
     * Each output char i is charTable[off+i] XOR (i*xorKey) XOR key, computed as a long and
     * truncated to its low 16 bits, so i=0 yields charTable[off]^key. cycleB starts at 1 and stays
     * odd: an odd cycleB makes k even, and 61 plus an even k makes k2 odd again.
     */
    private static String decodeString(int off, char key, int len) {
        char[] b = new char[len];
        int k = (51 + cycleB) % 128;
        cycleA = k;
        if (k % 2 == 0) { }
        int i = 0;
        while (true) {
            boolean done = (i >= len);
            if (done) break;
            int idx1 = i;
            char val = (char) (charTable[off + idx1] ^ (idx1 * xorKey) ^ key);
            b[idx1] = val;
            {
                i++;
                continue;
            }
        }
        String r = new String(b);
        int k2 = (61 + cycleA) % 128;
        cycleB = k2;
        if (k2 % 2 == 0) {
            int z = 98 / 0;
        }
        return r;
    }

    @Override
    public final void run() {
        decodeString(50, (char) 18424, 20).intern();
        decodeString(0, (char) 0, 17).intern();
        decodeString(17, (char) 62654, 33).intern();

        // Code that locks the same queue cannot add or remove entries between the emptiness check
        // and the clear.
        synchronized (SdSession.pendingSync) {
            if (!SdSession.pendingSync.isEmpty()) {
                try {
                    JSONObject payload = ErrorReporter.buildPayload();

                    decodeString(70, (char) 0, 12).intern();
                    String endpoint = SdSession.getEndpoint();

                    ProvisioningSettings settings = ProvisionThread.settings;
                    // A null settings object counts as no consent rather than throwing.
                    boolean consent = (settings != null) && settings.isEnabled();

                    // An empty endpoint is turned into an exception so that it goes through the
                    // same error log path as a network failure.
                    if (endpoint.isEmpty()) {
                        throw new Exception(decodeString(82, (char) 0, 36).intern());
                    }

                    decodeString(118, (char) 0, 14).intern();
                    SmiHttpClient.executePost(appContext, endpoint, payload.toString(), consent, RequestMode.defaultConfig);

                    decodeString(132, (char) 44458, 19).intern();
                    // The status is read from the client's static last status code after the post,
                    // not from the call's return value. Only exactly 200 counts as success, so a
                    // 201 or 204 is logged as a failure.
                    if (SmiHttpClient.getLastStatusCode() == HttpURLConnection.HTTP_OK) {
                        SdSession.pendingSync.clear();
                    } else {
                        ErrorReporter.log(ErrorReporter.getTag(ErrorReporter.LogTag.SYNC),
                                ErrorReporter.getCategory(ErrorReporter.Category.INFO),
                                decodeString(151, (char) 32055, 7).intern(),
                                SmiHttpClient.getLastStatusCode());
                    }
                } catch (Exception e) {
                    // The message falls back to the exception's simple class name when it is null,
                    // and -1 stands in for a status code when no status was received.
                    ErrorReporter.log(ErrorReporter.getTag(ErrorReporter.LogTag.SYNC),
                            ErrorReporter.getCategory(ErrorReporter.Category.ERROR),
                            e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName(), -1);
                    decodeString(158, (char) 60665, 33).intern();
                    e.getMessage();
                }
            } else {
                decodeString(191, (char) 40126, 20).intern();
            }
        }
    }
}
