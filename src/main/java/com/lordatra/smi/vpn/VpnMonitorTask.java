/*
 * Periodic timer job. While OpenVPN reports a connection, it either refreshes VpnMonitor's state
 * from a fresh probe or, when the SDK settings turn VPN monitoring off, stops the monitor's timer.
 * When no VPN is connected it only updates its static counters. unscramble reverses a two-char
 * block cipher using the four static keys, and its results are only interned here.
 */
package com.lordatra.smi.vpn;

import com.decode.cipher.PairCipher;
import com.lordatra.smi.config.SessionTracker;

import de.blinkt.openvpn.core.VpnStatus;

import java.util.TimerTask;

public final class VpnMonitorTask extends TimerTask {

    private static int decodeState = 1;
    private static int decodeIndex = 0;
    /**
     * Passed to PairCipher.apply in the order key3, key2, key4, key1.
     */
    private static char decodeKey1 = 35908;
    private static char decodeKey2 = 33305;
    private static char decodeKey3 = 2489;
    private static char decodeKey4 = 14788;

    /**
     * Runs on the timer's thread; probeState comes before setState, so the monitor stores the
     * state just measured.
     */
    @Override
    public final void run() {
        unscramble("").intern();
        unscramble("").intern();
        if (VpnStatus.isVPNConnected()) {
            decodeIndex = (decodeState + 91) % 128;
            int decodeLeft13 = decodeIndex % 2;
            unscramble("").intern();
            unscramble("").intern();
            // With monitoring off in the settings, execution skips probing and reaches stopTimer
            // instead.
            if (SessionTracker.getSdkSettings().isVpnMonitoringEnabled()) {
                int step = decodeState + 67;
                decodeIndex = (step) % 128;
                step = step % 2;
                VpnState s = VpnMonitor.getInstance().probeState();
                VpnMonitor.getInstance().setState(s);
                return;
            }
            VpnMonitor.getInstance().stopTimer();
        }
        int step = decodeIndex + 69;
        decodeState = step % 128;
        // The counters keep this step odd: the throw below is never reached.
        if (step % 2 != 0) {
            return;
        }
        throw null;
    }

    /**
     * Decodes in two-char blocks; the first decoded char gives how many text chars follow, so
     * [3,'a','b','c'] yields "abc". Null or single-char input returns an empty string. Input is
     * read in pairs, so its length must be even and the decoded count must fit in the remaining
     * chars.
     */
    private static String unscramble(String encoded) {
        if (encoded == null || encoded.length() < 2) return "";
        char[] charArray = null;
        int step = decodeIndex + 113;
        decodeState = step % 128;
        if (encoded != null) {
            int nextStep = decodeIndex + 97;
            decodeState = nextStep % 128;
            if (nextStep % 2 == 0) {
                encoded.toCharArray();
                throw null;
            }
            charArray = encoded.toCharArray();
        }
        char[] charArrayStore = new char[charArray.length];
        // Two-char buffer reused for each pair; apply works on it in place and the pair is copied
        // out right after.
        char[] charArrayThisChar = new char[2];
        for (int j = 0; j < charArray.length; j+=2) {
            charArrayThisChar[0] = charArray[j];
            charArrayThisChar[1] = charArray[(j + 1)];
            PairCipher.apply(charArrayThisChar,
                    decodeKey3,
                    decodeKey2,
                    decodeKey4,
                    decodeKey1);
            charArrayStore[j] = charArrayThisChar[0];
            charArrayStore[j + 1] = charArrayThisChar[1];
        }
        // the first decoded char holds the length of the text
        int charArrayStoreLength = charArrayStore[0];
        // Offset 1 skips the length char.
        String sBuilderString = new String(charArrayStore, 1, charArrayStoreLength);
        return sBuilderString;
    }
}
