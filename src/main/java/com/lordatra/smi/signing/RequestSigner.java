/*
 * Builds an authorization value for a request, choosing one of three layouts by an integer scheme.
 * The primary scheme returns the tracked user id unchanged. The secondary scheme interleaves a
 * shortened user key with a sample of a digest over the user id, host, package name and current
 * channel. Schemes at or above the threshold also fold in a channel string made from a minute
 * count. All state is static: two counters stepped modulo 128 as calls proceed, and a character
 * table that decode reads in slices.
 */
package com.lordatra.smi.signing;

import com.lordatra.smi.carrier.HashUtil;
import com.lordatra.smi.config.SdSession;
import com.lordatra.smi.config.AuthTokenScheme;
import com.lordatra.smi.config.SessionTracker;
import com.lordatra.smi.net2.ChannelHandler;
import com.lordatra.smi.SmiManager;

import java.net.URI;

public final class RequestSigner {

    // state counters that are stirred on every call
    private static int flowCounter = 1,
            flowCursor = 0;

    /**
     * Mixed into every decoded character, multiplied by that character's position.
     */
    private static long xorKey = -8014307350905110667L;

    /**
     * Source characters for decode; each call reads the slice from offset for length characters.
     */
    private static char[] encoded = {};

    /**
     * Keeps characters 2 to 7 and everything from index 18 of the user id, so a 24-character id
     * gives 6 + 6 = 12 characters. If the id is between 8 and 18 characters long, only the head
     * survives; if it is shorter than 8, both parts stay empty and the key is "".
     */
    private static String userKey() {
        String head = "";
        flowCounter = (flowCursor + 25) % 128;
        String key = SessionTracker.getInstance().getUserId();
        String tail = "";
        try {
            head = key.substring(2, 8);
            tail = key.substring(18);
        } catch (IndexOutOfBoundsException err) {
            decode('\0', 0, 20).intern();
            decode('\u39a2', 20, 33).intern();
        }
        key = head + tail;
        decode('\0', 0, 20).intern();
        decode('\u8af3', 53, 13).intern();
        flowCounter = (flowCursor + 71) % 128;
        return key;
    }

    /**
     * Returns "" for a null or empty channel. Otherwise it picks a host and digests the user id
     * from index 8 onward, the host, the package name and the channel. It then samples that
     * digest, and a failure anywhere leaves whatever was sampled so far.
     */
    private static String timeHash(String channel, URI uri) {
        flowCursor = (flowCounter + 67) % 128;
        String userId = SessionTracker.getInstance().getUserId();

        if (channel == null || channel.isEmpty()) {
            decode('\0', 0, 20).intern();
            decode('\u12c4', 111, 18).intern();
            return "";
        }

        String host;
        if (uri == null) {
            host = decode('\u4efd', 129, 17).intern();
        } else {
            flowCounter = (flowCursor + 121) % 128;
            // The host check flag is read only when a URI is present; with it set and the manager
            // disabled, the placeholder host is used instead of the real one.
            boolean checkHost = SdSession.hostCheck;
            if (flowCounter % 2 == 0) {
                // this counter state always fails
                throw new ArithmeticException("/ by zero");
            }
            boolean placeholder = false;
            if (checkHost) {
                flowCursor = (flowCounter + 41) % 128;
                placeholder = !SmiManager.getInstance().isEnabled();
            }
            if (placeholder) {
                host = decode('\u4efd', 129, 17).intern();
            } else {
                host = uri.getHost();
                flowCursor = (flowCounter + 5) % 128;
            }
        }

        StringBuilder sampled = new StringBuilder();
        try {
            userId = userId.substring(8);
            // Ids shorter than 8 characters throw here, before hashing, so the sample stays empty.
            channel = HashUtil.digest(userId + host + SmiManager.getInstance().getPackageName() + channel);
            flowCounter = (flowCursor + 23) % 128;
            // sample every fifth character of the digest
            for (int i = 3; i < 39; i += 5) {
                // Indices 3, 8, …, 38 give eight characters, so the digest must be at least 39
                // characters long or sampling stops early.
                sampled.append(channel.charAt(i));
            }
        } catch (Exception exc) {
            decode('\0', 0, 20).intern();
            decode('\0', 146, 41).intern();
        }
        decode('\0', 0, 20).intern();
        decode('\u1dc4', 187, 10).intern();
        decode('\0', 197, 14).intern();
        return sampled.toString();
    }

    /**
     * Adds the time elapsed since session start to the base time, then converts it to whole
     * minutes. For example, 90,000,000 ms gives 1500. The cast to short wraps any count above
     * 32767.
     */
    public static String createAuthValue(int scheme, URI uri) {
        long startTime = SessionTracker.getInstance().getBaseTime();
        startTime += (System.currentTimeMillis() - SdSession.getStartTime());
        short minutes = (short) (startTime / 1000 / 60);

        String format = decode('\uc9ab', 66, 4).intern();
        String channel = String.format(format, minutes);

        decode('\0', 0, 20)
                .intern();
        decode('\0', 70, 13)
                .intern();
        decode('\ud173', 83, 8)
                .intern();
        decode('\u4dba', 91, 20)
                .intern();

        String result;
        // Schemes are tested in order, so a value equal to the primary scheme never reaches the
        // secondary or threshold branches.
        if (AuthTokenScheme.primary.getValue() == scheme) {
            flowCounter = (flowCursor + 103) % 128;
            if (flowCounter % 2 == 0) {
                // this counter state always fails
                SessionTracker.getInstance().getUserId();
                throw new NullPointerException();
            }
            result = SessionTracker.getInstance().getUserId();
        } else if (AuthTokenScheme.secondary.getValue() == scheme) {
            flowCursor = (flowCounter + 97) % 128;

            result = interleave(
                    userKey(),
                    channelHash(uri)
            );
        } else if (AuthTokenScheme.threshold.getValue() <= scheme) {
            result = combine(
                    userKey(),
                    timeHash(channel, uri),
                    channel
            );
        } else {
            // Any scheme that matches none of the three gets an empty value.
            result = "";
        }
        return result;
    }

    /**
     * Puts the table prefix first, then alternates the pieces: key "ABCDEFGHIJKL" and hash
     * "123456789012" give prefix + "ABCDEF123456GHIJKL789012". A part shorter than six characters
     * throws midway through the chain, and only what was appended before that point is returned.
     */
    private static String interleave(String userKey, String hash) {
        StringBuilder result = new StringBuilder(decode('\0', 211, 3)
                .intern());

        try {
            result.append(userKey.substring(0, 6))
                    .append(hash.substring(0, 6))
                    .append(userKey.substring(6))
                    .append(hash.substring(6));
        } catch (IndexOutOfBoundsException e) {
            decode('\0', 0, 20)
                    .intern();
            decode('\uce1d', 267, 34)
                    .intern();
            decode('\0', 0, 20)
                    .intern();
            decode('\ue64e', 301, 12).intern();
            return result.toString();
        }
        flowCursor = (flowCounter + 79) % 128;
        decode('\0', 0, 20)
                .intern();
        decode('\ue64e', 301, 12)
                .intern();
        return result.toString();
    }

    /**
     * Needs a user key and hash that are not empty and a channel of at least four characters.
     * Otherwise it returns "". Channel "WXYZ", key "ABCDEFGHIJKL" and hash "12345678" give prefix
     * + "ZABCDEFW1234YGHIJKLX5678": channel characters 3, 0, 2 and 1 separate the halves of key
     * and hash.
     */
    private static String combine(String userKey, String hash, String channel) {
        StringBuilder result = new StringBuilder(decode('\0', 211, 3).intern());

        decode('\0', 0, 20).intern();
        decode('\0', 214, 12).intern();
        decode('\u244f', 226, 13).intern();
        decode('\0', 239, 9).intern();
        if (channel == null || channel.length() >= 4) {
            if (userKey != null) {
                flowCounter = (flowCursor + 23) % 128;
                if (userKey.isEmpty()) {
                    decode('\0', 0, 20).intern();
                    decode('\uc3e6', 248, 19).intern();
                    return "";
                }
            }
            if (hash != null && !hash.isEmpty()) {
                try {
                    result.append(channel.charAt(3))
                            .append(userKey.substring(0, 6))
                            .append(channel.charAt(0))
                            .append(hash.substring(0, 4))
                            .append(channel.charAt(2))
                            .append(userKey.substring(6))
                            .append(channel.charAt(1))
                            .append(hash.substring(4));
                } catch (IndexOutOfBoundsException e) {
                    // A short key or hash ends the append chain early, and the partial token is
                    // still returned below.
                    decode('\0', 0, 20)
                            .intern();
                    decode('\uce1d', 267, 34)
                            .intern();
                }
                decode('\0', 0, 20)
                        .intern();
                decode('\ue64e', 301, 12).intern();
                String token = result.toString();
                flowCursor = (flowCounter + 109) % 128;
                return token;
            }
        }

        decode('\0', 0, 20).intern();
        decode('\uc3e6', 248, 19).intern();
        return "";
    }

    /**
     * Works like timeHash but takes the channel from ChannelHandler and always uses the URI's
     * host. A null URI fails inside the try, leaving the sample empty.
     */
    private static String channelHash(URI uri) {
        flowCursor = (flowCounter + 109) % 128;
        if (ChannelHandler.getChannel() != null) {
            flowCounter = (flowCursor + 53) % 128;
            if (ChannelHandler.getChannel().isEmpty()) {
                decode('\0', 0, 20)
                        .intern();
                decode('\0', 313, 15).intern();
            }
        } else {
            decode('\0', 0, 20)
                    .intern();
            decode('\0', 313, 15).intern();
        }
        StringBuilder sampled = new StringBuilder();
        String userId = SessionTracker.getInstance().getUserId();
        try {
            userId = userId.substring(8);
            userId = HashUtil.digest(userId + uri.getHost() + SmiManager.getInstance().getPackageName()
                    + ChannelHandler.getChannel());

            int i = 3;
            // Indices 3, 6, …, 36 yield twelve characters, and interleave splits them six and six.
            while (i < 39) {
                sampled.append(userId.charAt(i));
                i += 3;
            }
        } catch (Exception exc) {
            decode('\0', 0, 20)
                    .intern();
            decode('\0', 146, 41).intern();
        }
        decode('\0', 0, 20)
                .intern();

        decode('\u1dc4', 187, 10)
                .intern();

        decode('\0', 328, 10)
                .intern();
        ChannelHandler.getChannel();
        String result = sampled.toString();
        flowCursor = (flowCounter + 11) % 128;
        return result;
    }

    /**
     * Each output character is the table character XOR (position × xorKey) XOR key, cut to 16
     * bits. With key '\0', only the position term changes the character.
     */
    private static String decode(char key, int offset, int length) {
        if (offset + length > encoded.length) return ""; // blank table: decode nothing
        flowCursor = (flowCounter + 73) % 128;
        char[] sb = new char[length];
        int i = 0;
        while (i < length) {
            flowCursor = (flowCounter + 1) % 128;
            sb[i] = (char) (encoded[offset + i] ^ i * xorKey ^ key);

            i++;
        }
        String z = new String(sb);

        flowCursor = (flowCounter + 35) % 128;
        return z;
    }
}
