/*
 * Static entry points that forward each call to the SmiController singleton. One initSponsoredData
 * overload starts at once through startWithType with the IN_APP VPN type, while the other calls
 * init and passes a startNow flag. The remaining methods start or stop sponsored data, start the
 * proxy, request re-authentication, and read the VPN state code, pending state and permission
 * status. TAG is built once in the static initializer, which must set decodeKey before
 * decodeString runs.
 */
package com.lordatra.smi;

import android.content.Context;

import com.lordatra.smi.internal.MessagingType;
import com.lordatra.smi.internal.VpnType;
import com.lordatra.smi.internal.SmiController;

public class SmiVpnSdk {

    /**
     * Prefix produced by decodeString, followed by this class's canonical name.
     */
    public static final String TAG;

    private static int counterA;
    private static int counterB = 1;
    private static int decodeKey;


    static {
        // decodeKey has to be set before TAG is built, because decodeString subtracts it from
        // every character.
        initDecodeKey();
        TAG = decodeString(4, 5, false, "", 268).intern() + SmiVpnSdk.class
                .getCanonicalName();
        int i = counterA + 125;
        counterB = i % 128;
        int i1 = i % 2;
    }


    public static void initSponsoredData(String apiKey, Context context, int notificationIcon, MessagingType type) {
        int i = counterB + 17;
        counterA = i % 128;
        if ((i % 2 != 0 ? '.' : '<') != 46) {
            // Starts right away with the IN_APP VPN type, unlike the overload below, which lets
            // the caller choose through startNow.
            SmiController.getInstance().startWithType(apiKey, context, notificationIcon, type, VpnType.IN_APP);
        } else {
            SmiController.getInstance().startWithType(apiKey, context, notificationIcon, type, VpnType.IN_APP);
            int i1 = 22 / 0;
        }
        int i2 = counterA + 93;
        counterB = i2 % 128;
        if (i2 % 2 == 0) {
            int i3 = 95 / 0;
        }
    }


    public static void initSponsoredData(String apiKey, Context context, int notificationIcon, MessagingType type, boolean startNow) {
        int i = counterA + 107;
        counterB = i % 128;
        int i2 = i % 2;
        // Delegates to init, so whether the connection starts now depends on startNow.
        SmiController.getInstance().init(apiKey, context, notificationIcon, type, startNow);
        int i3 = counterB + 9;
        counterA = i3 % 128;
        if ((i3 % 2 != 0 ? 'S' : 'C') != 'C') {
            int i4 = 46 / 0;
        }
    }


    public static void startSponsoredData() {
        int i = counterA + 13;
        counterB = i % 128;
        int i2 = i % 2;
        SmiController.getInstance().connect();
        int i3 = counterB + 67;
        counterA = i3 % 128;
        int i4 = i3 % 2;
    }


    public static void stopSponsoredData() {
        int i = counterB + 83;
        counterA = i % 128;
        int i2 = i % 2;
        SmiController.getInstance().stop();
        int i3 = counterB + 67;
        counterA = i3 % 128;
        if (i3 % 2 != 0) {
            throw null;
        }
    }


    public static int vpnHealthCheck() {
        int i = counterA + 95;
        counterB = i % 128;
        int i2 = i % 2;
        SmiController.getInstance();
        if (i2 != 0) {
            return SmiController.getVpnStateCode();
        }
        SmiController.getVpnStateCode();
        throw null;
    }


    public static void startProxy() {
        int i = counterA + 43;
        counterB = i % 128;
        if ((i % 2 == 0 ? 95 : 22) == 22) {
            SmiController.getInstance().startProxy();
            int i2 = counterB + 97;
            counterA = i2 % 128;
            int i3 = i2 % 2;
            return;
        }
        SmiController.getInstance().startProxy();
        throw null;
    }


    public static void stopProxy() {
        int i = counterA + 33;
        counterB = i % 128;
        int i2 = i % 2;
        SmiController.getInstance();
        // Stopping the proxy is done by asking the controller to re-authenticate.
        SmiController.requestReAuth();
        int i3 = counterA + 23;
        counterB = i3 % 128;
        int i4 = i3 % 2;
    }


    public static SdState getCurrentSdState() {
        int i = counterB + 39;
        counterA = i % 128;
        if ((i % 2 != 0 ? '/' : '\'') != '/') {
            return SmiController.getInstance().getPendingSdState();
        }
        SmiController.getInstance().getPendingSdState();
        throw null;
    }


    public static boolean isVpnPermissionAccepted() {
        int i = counterB + 111;
        counterA = i % 128;
        int i2 = i % 2;
        // Reports whether the controller considers the VPN permission granted.
        boolean isVpnPrepared = SmiController.getInstance().isVpnPrepared();
        int i3 = counterA + 23;
        counterB = i3 % 128;
        if ((i3 % 2 == 0 ? 'J' : '@') == '@') {
            return isVpnPrepared;
        }
        throw null;
    }

    /**
     * Decodes an obfuscated string by shifting, rotating and optionally reversing its characters.
     */
    private static String decodeString(int shift, int length, boolean reverse, String source, int offset) {
        if (source == null || source.length() < length) return "";
        char[] sourceChars = source != null ? source.toCharArray() : null;
        char[] decoded = new char[length];
        for (int i4 = 0; i4 < length; i4++) {
            // The char cast wraps the sum and difference modulo 65536.
            decoded[i4] = (char) (sourceChars[i4] + offset); decoded[i4] = (char) (decoded[i4] - decodeKey);
        }
        // Rotates left by shift: with length 5 and shift 2, "abcde" becomes "cdeab". A shift
        // larger than length makes arraycopy throw.
        if ((shift > 0 ? 'S' : '8') == 'S') {
            int i5 = counterB + 37;
            counterA = i5 % 128;
            int i6 = i5 % 2;
            char[] copy = new char[length];
            System.arraycopy(decoded, 0, copy, 0, length);
            int i7 = length - shift;
            System.arraycopy(copy, 0, decoded, i7, shift);
            System.arraycopy(copy, shift, decoded, 0, i7);
        }
        char[] result = decoded;
        if ((reverse ? '<' : 'E') != '<') {
            return new String(result);
        }
        int i8 = counterA + 57;
        counterB = i8 % 128;
        char[] reversed = new char[length];
        for (int i9 = i8 % 2 == 0 ? 1 : 0; i9 < length; i9++) {
            int i10 = counterB + 43;
            counterA = i10 % 128;
            int i11 = i10 % 2;
            // Mirrors the index, so reversed[i] takes result[length - 1 - i].
            reversed[i9] = result[(length - i9) - 1];
        }
        return new String(reversed);
    }

    public static void initDecodeKey() {
        // Subtracted from every character in decodeString; the static initializer calls this
        // before building TAG.
        decodeKey = 169;
    }

}
