/*
 * Picks the URL a request should use. While SdSession reports running, the URL passes through
 * unchanged. In modeOff it is replaced by one of two decoded addresses. In modeFull, modeLite and
 * modeSafe it is sent through the proxy endpoint when a stored time or retry-count condition
 * holds. Literals are rebuilt by decodePairs, which runs PairCipher over char pairs with four keys
 * set in the static initializer.
 */
package com.lordatra.smi.carrier;

import com.lordatra.smi.config.SdSession;
import com.lordatra.smi.config.SdkSettings;
import com.lordatra.smi.config.SessionTracker;
import com.lordatra.smi.net.RequestMode;
import com.lordatra.smi.util.PreferenceStore;
import com.decoder.cipher.PairCipher;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Simple class for rewriting urls.
 */
public final class UrlRewriter {

    /*****************************************************************************************
     *
     * Decide whether the url should be routed through the proxy.
     *
     *****************************************************************************************/
    public static String filterUrl(
            final String url,
            final RequestMode uploadConfig, final int retries)
    {
        String result;

        // This check comes before any mode test, so a running session bypasses all rewriting.
        if (SdSession.isRunning()) {
            return url;
        }


        // in off mode the url is replaced by a fixed address
        if (RequestMode.modeOff == uploadConfig) {
            result = decodePairs("").intern();
            // A stored time read from PreferenceStore; -1 means none is stored.
            final long sessionTime = PreferenceStore.getLong(decodePairs("").intern(), -1L);

            final SdkSettings reader = SessionTracker.getSdkSettings();
            // The second address is chosen when no time is stored and the configured retry count
            // equals retries, or when the stored time has already passed.
            if ((sessionTime == -1 && reader.getRetries() == retries) ||
                    sessionTime != -1 && sessionTime < System.currentTimeMillis()) {
                result = decodePairs("").intern();
            }
            decodePairs("").intern();
            decodePairs("").intern();
        } else {
            if ((RequestMode.modeFull == uploadConfig) || (RequestMode.modeLite == uploadConfig) || (
                    RequestMode.modeSafe == uploadConfig)) {
                        final long sessionTime = PreferenceStore.getLong(decodePairs("").intern(), -1L);

                        final SdkSettings reader = SessionTracker.getSdkSettings();
                        // The reverse of the off-mode test. For example, with no stored time,
                        // getRetries() 3 and retries 2, the URL is proxied; a stored time in the
                        // future also proxies.
                        if ((sessionTime == -1 && reader.getRetries() != retries) ||
                            sessionTime != -1 && sessionTime > System.currentTimeMillis()) {
                        result = buildProxyUrl(url);
                    } else {
                        result = url;
                    }

            } else {
                result = url;
            }
        }
        return result;
    }
    

    
    /*****************************************************************************************
     * 
     * construct the proxy url for the incoming url.
     * 
     *****************************************************************************************/

    private static String buildProxyUrl(String url)
    {
    	URL parsed;

		try
		{
			parsed = new URL(url);

			String scheme = parsed.getProtocol();
			String host = parsed.getPort() == -1 ? parsed.getHost() : parsed.getHost() + ':' + parsed.getPort();
			String doc = parsed.getFile();

			String proxyServer = ProvisionThread.session.endpoint;
			// Without a provisioned endpoint no proxy URL can be formed, so the original is kept.
			if (proxyServer == null) {
				return url;
			}

			StringBuilder builder = new StringBuilder(scheme);
			builder.append(decodePairs("").intern()).append(proxyServer).append(host).append(doc);

			return builder.toString();

		}
		catch (MalformedURLException e){
			decodePairs("").intern();
			decodePairs("").intern();
			// An unparsable URL is returned as given rather than failing the request.
			return url;
		}
    }

    private static char keyA;
    private static char keyB;
    private static char keyC;
    private static char keyD;

    static {
        initKeys();
    }

    // decodes the chars two at a time; the first decoded char holds the length
    private static String decodePairs(String arg) {
        if (arg.isEmpty()) return ""; // blank literal: decode nothing
        char[] input = arg.toCharArray();
        char[] result = new char[input.length];
        final char[] pair = new char[2];
        for (int i = 0; i < input.length; i += 2) {
            pair[0] = input[i];
            pair[1] = input[i + 1];
            // keyD is passed before keyC; the argument order matters to the cipher.
            PairCipher.decode(pair, keyA, keyB, keyD, keyC);
            result[i] = pair[0];
            result[(i + 1)] = pair[1];
        }
        // Skips the length char at index 0, so the decoded length must not exceed input.length -
        // 1.
        return new String(result, 1, result[0]);
    }

    private static void initKeys() {
        keyA = ((char) 35934);
        keyB = ((char) 5906);
        keyC = ((char) 60019);
        keyD = ((char) 15703);
    }
}
