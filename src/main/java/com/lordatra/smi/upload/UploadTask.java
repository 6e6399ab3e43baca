/*
 * Runs one timer cycle that first stores fresh usage params and then uploads the entries waiting
 * in SdSession.pendingUpload. ParamCollector's map is saved under the USAGE tag whenever it is
 * non-empty, whether or not anything is pending. The upload builds ErrorReporter.buildSummary,
 * posts it with a consent flag taken from ProvisionThread.settings, and clears the queue only on a
 * 200 status. Any other status logs the server's response body, and exceptions are logged with
 * status -1, leaving the queue in place for the next run.
 */
package com.lordatra.smi.upload;

import android.content.Context;

import com.lordatra.smi.carrier.ProvisioningSettings;
import com.lordatra.smi.carrier.ProvisionThread;
import com.lordatra.smi.config.SdSession;
import com.lordatra.smi.net.SmiHttpClient;
import com.lordatra.smi.net.RequestMode;
import com.lordatra.smi.usage.ParamCollector;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Timer task that stores collected usage params and uploads pending entries to the SMI endpoint.
 * <p>
 * No upload when nothing is pending.
 * On HTTP failure, logs the response body with the status code.
 */
public final class UploadTask extends TimerTask {

    /**
     * The context is static, so it is shared by all instances and overwritten by each constructor
     * call.
     */
    private static Context appContext;
    private static int cycleB, cycleA = 1;
    private static boolean reverseFlag = true, forwardFlag = true;
    private static int keyOffset = 37;

    private static char[] charTable = {};

    public UploadTask(Context context) { appContext = context; }

    /**
     * A non-null empty raw returns "" before any other work, so every call made in run yields ""
     * and leaves cycleA and cycleB unchanged. Otherwise each result char is a charTable entry
     * minus keyOffset, read in reverse input order: from raw's bytes plus offset when reverseFlag
     * is set, from chars minus offset when only forwardFlag is set, and from codes minus offset
     * otherwise.
     */
    private static String decodeString(int[] codes, int offset, String chars, String raw) {
        if (raw != null && raw.isEmpty()) return "";
        try {
            byte[] bytes = null;
            int k = 59 + cycleA;
            cycleB = k % 128;
            int i = 0;
            if (k % 2 != 0) {
                int z = 73 / 0;
            }
            if (raw != null) {
                int k2 = cycleB + 59;
                cycleA = k2 % 128;
                if (k2 % 2 == 0) {
                    raw.getBytes("");
                    throw null;
                }
                bytes = raw.getBytes("");
            }
            char[] chs = chars != null ? chars.toCharArray() : null;
            char[] t = charTable;
            int shift = keyOffset;
            if (!reverseFlag) {
                if (forwardFlag) {
                    int l = chs.length;
                    char[] ca = new char[l];
                    for (int j = 0; j < l; j++) {
                        ca[j] = (char) (t[chs[l - 1 - j] - offset] - shift);
                    }
                    return new String(ca);
                }
                int l = codes.length;
                char[] ca = new char[l];
                while (i < l) {
                    ca[i] = (char) (t[codes[l - 1 - i] - offset] - shift);
                    i++;
                    cycleB = (cycleA + 13) % 128;
                }
                return new String(ca);
            }
            cycleB = (cycleA + 105) % 128;
            int l = bytes.length;
            char[] ca = new char[l];
            for (; i < l; i++) {
                ca[i] = (char) (t[bytes[l - 1 - i] + offset] - shift);
            }
            return new String(ca);
        } catch (Throwable thrown) {
            // Any Throwable, including checked ones, reaches the caller unchanged through
            // sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (e.g. from getBytes) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast is unchecked, so the original throwable is thrown as-is. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(...)" so the
        // compiler treats the branch as ending.
        throw (T) thrown;
    }

    /**
     * Executes one iteration: stores params, builds payload, sends to server, and logs failures.
     */
    @Override
    public final void run() {
        decodeString(null, 127, null, "").intern();
        decodeString(null, 127, null, "").intern();
        decodeString(null, 127, null, "").intern();

        // Collect and store current usage params
        HashMap<String, String> params = ParamCollector.getInstance().collect();
        // This step runs outside the try, so an exception from collecting or saving escapes run().
        // Under java.util.Timer, an uncaught exception stops the timer thread.
        if (params.size() > 0) {
            SdSession.saveParams(ErrorReporter.getTag(ErrorReporter.LogTag.USAGE), params);
        }

        // Locking the queue keeps other holders of the same lock from changing it between the
        // emptiness check and the clear.
        synchronized (SdSession.pendingUpload) {
            if (!SdSession.pendingUpload.isEmpty()) {
                try {
                    JSONObject payload = ErrorReporter.buildSummary();
                    JSONObject responseBody;

                    decodeString(null, 127, null, "").intern();
                    String endpoint = SdSession.getEndpoint();

                    // The decoded message is "", so the exception carries an empty, non-null
                    // message, and the catch block logs "" rather than the class name.
                    if (endpoint.isEmpty()) {
                        throw new Exception(decodeString(null, 127, null, "").intern());
                    }

                    decodeString(null, 127, null, "").intern();

                    ProvisioningSettings settings = ProvisionThread.settings;
                    boolean consent = (settings != null) && settings.isEnabled();
                    // The response body is kept so that a non-200 reply can be logged with its
                    // content.
                    responseBody = SmiHttpClient.executePost(appContext, endpoint, payload.toString(), consent, RequestMode.defaultConfig);

                    decodeString(null, 127, null, "").intern();
                    // Only exactly 200 clears the queue, so other 2xx codes are logged and retried
                    // on the next run.
                    if (SmiHttpClient.getLastStatusCode() == HttpURLConnection.HTTP_OK) {
                        SdSession.pendingUpload.clear();
                    } else {
                        // The SYNC tag is used here as well, so these failures are logged under
                        // the same tag as SyncTask's.
                        ErrorReporter.log(ErrorReporter.getTag(ErrorReporter.LogTag.SYNC),
                                ErrorReporter.getCategory(ErrorReporter.Category.INFO),
                                responseBody.toString(),
                                SmiHttpClient.getLastStatusCode());
                    }
                } catch (Exception e) {
                    // The -1 marks that no HTTP status is known. The pending entries remain queued
                    // for the next timer run.
                    ErrorReporter.log(ErrorReporter.getTag(ErrorReporter.LogTag.SYNC),
                            ErrorReporter.getCategory(ErrorReporter.Category.ERROR),
                            e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName(), -1);
                    decodeString(null, 127, null, "").intern();
                    e.getMessage();
                }
            } else {
                decodeString(null, 127, null, "").intern();
            }
        }
    }
}
