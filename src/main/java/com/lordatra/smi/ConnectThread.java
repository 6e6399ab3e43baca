/*
 * Works out whether the SD gateway can be used and records the state and reason in a shared
 * SmiResult. The SdSession state decides the path. PENDING clears the package list, re-initialises
 * SdSession, opens a new session and maps its status code onto the result. OK copies the status of
 * the session given to the constructor. Any other state is recorded as a gateway failure.
 * SmiManager starts this thread and joins it before reading the result.
 */
package com.lordatra.smi;

import android.content.Context;
import android.util.Log;

import com.lordatra.smi.carrier.ProvisionThread;
import com.lordatra.smi.config.SdSession;
import com.strings.cipher.PairDecoder;

import java.net.SocketTimeoutException;

public final class ConnectThread extends Thread {
    private static char keyA = '\u7bad';
    private static int counter2 = 1;
    private static char keyB = '\u417a';
    private static char keyC = '\u068e';
    private static char keyD = '\u537b';
    private static int counter;
    /**
     * Read only when the global state is already OK; the PENDING path opens and uses its own
     * session instead.
     */
    private SdSession sdSession;
    private Context context;
    private String email;
    private String domain;
    private String packageName;
    /**
     * Shared with the caller, which reads it only after join; run() writes the outcome here rather
     * than returning it.
     */
    private SmiResult result;

    public ConnectThread(SdSession session, Context context, String email, String domain, String packageName, SmiResult smiResult) {
        super();
        sdSession = session;
        this.context = context;
        this.email = email;
        this.domain = domain;
        this.packageName = packageName;
        result = smiResult;
    }

    // Decodes a string two characters at a time; the first decoded character holds the length
    private static String decodeString(String cStr) {
        if (cStr == null || cStr.length() < 2) return "";
        int next = counter + 7;
        counter2 = next % 128;
        if (next % 2 == 0) {
            int unused = 76 / 0;
        }
        char[] inputChars = null;
        if (cStr != null) {
            inputChars = cStr.toCharArray();
            int step = counter2 + 53;
            counter = step % 128;
        }
        char[] cBuf = new char[inputChars.length];
        char[] cInBuf = new char[2];
        // Each pair of input characters is decoded in place by PairDecoder with the four fixed
        // keys, then stored back at the same two positions.
        for (int i = 0; i < inputChars.length; i += 2) {
            int step = counter + 91;
            counter2 = step % 128;
            cInBuf[0] = inputChars[i];
            int pair = i + 1;
            cInBuf[1] = inputChars[pair];
            PairDecoder.apply(cInBuf, keyC, keyB, keyD, keyA);
            cBuf[i] = cInBuf[0];
            cBuf[pair] = cInBuf[1];
        }
        // The first decoded character holds the payload length, and the payload starts at index 1;
        // for example, a first character of 5 yields decoded characters 1 to 5.
        int cLen = cBuf[0];
        return new String(cBuf, 1, cLen);
    }

    @Override
    public final void run() {
        try {
            SdSession.SessionState state = SdSession.getState();
            if (SdSession.SessionState.PENDING == state) {
                int next = counter + 11;
                counter2 = next % 128;
                try {
                    // The package list is cleared before the session is rebuilt, so the new
                    // session starts without the earlier package entries.
                    ProvisionThread.clearPackages(SmiManager.getInstance().getPackageList());
                    SdSession.init(context);
                    SdSession session = SdSession.open(context, "", email, domain, false, packageName);
                    // Statuses 2 and 6 go on to the state check below. The SD_NOT_AVAILABLE code
                    // takes its reason from the session, the WIFI code gets an unknown reason, and
                    // any other code returns with the result unchanged.
                    if (session.getStatus() != 2) {
                        int step = counter2 + 85;
                        counter = step % 128;
                        if (session.getStatus() != 6) {
                            if (session.getStatus() == SdState.SD_NOT_AVAILABLE.getStatusCode()) {
                                result.setSdState(SdState.SD_NOT_AVAILABLE);
                                result.setSdReason(SdReason.valueOf(session.getReason()));
                                return;
                            }
                            if (session.getStatus() == SdState.WIFI.getStatusCode()) {
                                result.setSdState(SdState.WIFI);
                                result.setSdReason(SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN);
                            }
                            return;
                        }
                    }
                    // Even after status 2 or 6, the session counts only if the global state has
                    // become OK; otherwise a gateway connection failure is recorded.
                    if (SdSession.getState() != SdSession.SessionState.OK) {
                        result.setSdState(SdState.SD_NOT_AVAILABLE);
                        result.setSdReason(SdReason.SD_NOT_AVAILABLE_GW_CONNECTION_FAILURE);
                        return;
                    }
                    result.setZmi(session);
                    return;
                } catch (Exception e) {
                    // Only a socket timeout is recorded in the result; any other exception is
                    // logged, and the result keeps whatever it held before.
                    if (e instanceof SocketTimeoutException) {
                        Log.i(decodeString("")
                                        .intern(),
                                new StringBuilder()
                                        .append(decodeString("")
                                                .intern()).append(e).toString());
                        result.setSdState(SdState.SD_NOT_AVAILABLE);
                        result.setSdReason(SdReason.SD_NOT_AVAILABLE_CONNECTION_TIMEOUT);
                        return;
                    }
                    Log.i(decodeString("")
                                    .intern(),
                            new StringBuilder()
                                    .append(decodeString("")
                                            .intern()).append(e).toString());
                    return;
                }
            }
            // Any state other than PENDING or OK, such as a failed one, is reported as a gateway
            // connection failure without opening a session.
            if (SdSession.SessionState.OK != state) {
                int next = counter + 3;
                counter2 = next % 128;
                result.setSdState(SdState.SD_NOT_AVAILABLE);
                result.setSdReason(SdReason.SD_NOT_AVAILABLE_GW_CONNECTION_FAILURE);
                if (next % 2 != 0) {
                    return;
                }
                throw null;
            }
            // In the OK state the constructor's session status is mapped through SdState.valueOf,
            // and the reason is cleared.
            result.setSdState(SdState.valueOf(sdSession.getStatus()));
            result.setSdReason(SdReason.SD_REASON_NONE);
            int next = counter2 + 43;
            counter = next % 128;
        } catch (Exception e) {
            decodeString("")
                    .intern();
            decodeString("")
                    .intern();
            // Any exception that escapes the paths above, for example from getState or valueOf, is
            // recorded as a connection timeout.
            result.setSdState(SdState.SD_NOT_AVAILABLE);
            result.setSdReason(SdReason.SD_NOT_AVAILABLE_CONNECTION_TIMEOUT);
        }
    }
}
