/*
 * Sends JSON-returning GET and POST requests through a shared Apache HttpClient connection manager
 * and records the outcome of the latest attempt as a status code. Each request method reads
 * timeout and retry counts from the session settings, lets configureConnection build or reuse the
 * scheme registry and connection manager, adds a fixed set of device, app and session headers, and
 * arms a daemon timer that aborts the call once the read timeout passes. The response body is
 * gunzipped when a matching response header asks for it, parsed as JSON and returned. Failures are
 * mapped to numeric codes, retried while the retry rules allow, and the last one is rethrown
 * unchecked. All strings come from decryptString, so the static initializer must fill the decode
 * table before any other member runs.
 */
package com.lordatra.smi.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.StatFs;
import android.webkit.WebView;

import com.lordatra.smi.SmiIntentService;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.carrier.DeviceInfoReporter;
import com.lordatra.smi.carrier.HashUtil;
import com.lordatra.smi.carrier.StringConstants;
import com.lordatra.smi.carrier.UrlRewriter;
import com.lordatra.smi.config.SdSession;
import com.lordatra.smi.config.SessionTracker;
import com.lordatra.smi.internal.SmiController;
import com.lordatra.smi.upload.ErrorReporter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.DefaultHttpRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static state, so every caller in the process shares one connection manager, one
 * cached SDK key, one cached local IP address and one last status code.
 */
public final class SmiHttpClient {

    /**
     * Overwritten from the session settings at the start of each executeGet or executePost call,
     * and copied into readTimeoutSeconds only when configureConnection rebuilds the connection
     * setup.
     */
    private static int timeoutSeconds = 10;
    /**
     * Used as the watchdog delay instead of timeoutSeconds when configureConnection rebuilds while
     * SdSession.expired is set.
     */
    private static int connectTimeoutSeconds = 10;
    /**
     * Delay before the watchdog aborts a request. It changes only when configureConnection
     * rebuilds, so a new timeout from the settings takes effect only after the next rebuild.
     */
    private static int readTimeoutSeconds = 10;
    /**
     * Charset for request entities and response decoding. The static initializer sets it after the
     * decode table is ready.
     */
    private static String charsetName;

    /**
     * Replaced together with schemeRegistry and connectionManager whenever configureConnection
     * rebuilds, so all three always belong to the same setup.
     */
    private static HttpParams httpParams;
    private static ClientConnectionManager connectionManager;
    /**
     * Null forces a rebuild on the next configureConnection call. The SocketException handler in
     * executePost clears it for that reason.
     */
    private static SchemeRegistry schemeRegistry;

    /**
     * Attempts run while the count of finished attempts is at most this value. With 2, a request
     * is tried up to three times.
     */
    private static int maxRetries = 2;
    /**
     * Reset to 200 at the start of every attempt, then set to the HTTP status or to one of the
     * 1000xx failure codes. Calls on other threads can overwrite it.
     */
    private static int lastStatusCode = 200;
    /**
     * Default ports re-checked by configureConnection when a URL has no explicit port.
     */
    private static int httpPort = 80;
    private static int httpsPort = 443;
    /**
     * Starts empty and is filled from SmiIntentService on first use. It stays cached once
     * non-empty; an empty result is fetched again on the next request.
     */
    private static String sdkKey = "";
    /**
     * Null means not looked up yet. The lookup result, including an empty string, is cached for
     * the rest of the process.
     */
    private static String localIpAddress = null;



    /**
     * Walks every interface and every address on it in enumeration order and returns the first
     * non-loopback IPv4 address.
     */
    private static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // IPv6 addresses are skipped even when they are the only non-loopback
                    // addresses, which leads to the empty result below.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Return empty string if unable to get IP address
            decryptString(9, '\u5662', 13).intern();
        }
        // Reached when no interface has a usable IPv4 address or the enumeration throws. The
        // caller still sends this empty value as a header.
        return "";
    }

    /**
     * Performs a GET and returns the parsed JSON body. When bypassProxy is false a route planner
     * over the current scheme registry is installed. Any failure left after the last attempt is
     * rethrown unchecked, and getLastStatusCode reports the code of that attempt.
     */
    public static JSONObject executeGet(final Context context, String url, boolean bypassProxy) {
        decryptString(9, '\u5662', 13).intern();
        JSONObject rawData = new JSONObject();
        Throwable failure = null;
        int attempts = 0;
        boolean shouldRetry;

        // Settings are read on each call, so changes to timeout or retry count apply to the next
        // request without a restart.
        timeoutSeconds = SessionTracker.getSdkSettings().getRequestTimeoutSeconds();
        maxRetries = SessionTracker.getSdkSettings().getRetries();

        // One pass per attempt. A successful pass leaves through the break after parsing the body.
        // Every other pass falls through to the retry check.
        do {
            Timer timeoutTimer = null;
            try {
                // Cleared first so a code from an earlier failed attempt does not survive into
                // this one.
                lastStatusCode = 200;
                // May rebuild the shared connection manager, so it runs before the client is
                // created from connectionManager and httpParams.
                configureConnection(url);
                DefaultHttpClient client = new DefaultHttpClient(connectionManager, httpParams);
                if (!bypassProxy) client.setRoutePlanner(new DefaultHttpRoutePlanner(schemeRegistry));
                final HttpGet request = new HttpGet(url);

                request.setHeader(decryptString(171, '\u55e8', 12).intern(), decryptString(183, '\0', 16).intern());
                request.setHeader(decryptString(199, '\0', 13).intern(), decryptString(212, '\0', 7).intern());
                // Sends the package name and version name joined by a separator. A missing package
                // rethrows from getAppVersion and fails the attempt.
                request.setHeader(decryptString(83, '\u7d8a', 9).intern(), getAppVersion(context));

                String storageInfo = getStorageInfo();
                // getStorageInfo returns an empty string on any error, so the header is left out
                // rather than sent empty.
                if (!storageInfo.isEmpty()) {
                    request.setHeader(decryptString(219, '\0', 11).intern(), storageInfo);
                }

                String timeToken = HashUtil.currentTimeToken();
                // A missing time token fails this attempt through the generic Exception handler,
                // so it counts as a try and may be retried.
                if (timeToken == null) {
                    throw new Exception(decryptString(230, '\uaeaf', 21).intern());
                }

                String lastToken = DeviceInfoReporter.getLastToken();
                if (lastToken != null && !lastToken.isEmpty()) {
                    request.setHeader(decryptString(251, '\0', 10).intern(), DeviceInfoReporter.getLastToken());
                }

                // Only a non-empty key is cached. An empty key is fetched from SmiIntentService
                // again on each request.
                if (sdkKey.isEmpty()) {
                    sdkKey = SmiIntentService.getSdkKey();
                }
                request.setHeader(decryptString(261, '\uf0cd', 13).intern(), sdkKey);
                request.setHeader(decryptString(274, '\uc4cf', 19).intern(), timeToken);
                // Joins a fixed label with the Android release string.
                request.setHeader(decryptString(293, '\0', 9).intern(), StringConstants.Labels.combined + Build.VERSION.RELEASE);
                decryptString(302, '\u5233', 24).intern();
                com.lordatra.smi.util.ClientIdStore.resolve();
                request.setHeader(decryptString(326, '\ua259', 20).intern(), com.lordatra.smi.util.ClientIdStore.resolve());
                request.setHeader(decryptString(346, '\ubbdc', 8).intern(), SdSession.isSecure() ? decryptString(354, '\0', 1).intern() : decryptString(355, '\0', 1).intern());
                request.setHeader(decryptString(413, '\0', 6).intern(), decryptString(183, '\0', 16).intern());
                // Passes false as the second argument. executePost passes true for WEB_VIEW mode.
                request.setHeader(decryptString(419, '\u289d', 12).intern(), String.valueOf(SmiController.getInstance().isInstallerTrusted(null, false)));

                // The address is looked up once per process, so later network changes are not
                // reflected in this header.
                if (localIpAddress == null) {
                    localIpAddress = getLocalIpAddress();
                }
                request.setHeader(decryptString(431, '\uaf21', 9).intern(), localIpAddress);

                // Aborts the request when it outlives the read timeout
                TimerTask watchdog = new TimerTask() {
                    // These fields feed decode. With byteTable empty, decode returns before
                    // touching any of the other fields.
                    private int lengthBias = 72;
                    private int charBase = -719912076;
                    private short[] shortTable;
                    private byte[] byteTable = {};
                    private int indexBase = -1965418960;

                    // Decodes a string from the embedded tables
                    private String decode(int index, int firstChar, int lengthCode, byte mask, short delta) {
                        // An empty table yields an empty string at once, so the shortTable and
                        // indexBase lookups below are never reached in that case.
                        if (byteTable.length == 0) return "";
                        StringBuilder builder = new StringBuilder();
                        int bias = lengthBias;
                        // The length is lengthCode plus the bias. A result of -1 means the real
                        // length is read from the table entry at indexBase + index instead.
                        int length = lengthCode + bias;
                        boolean lengthFromTable = length == -1;
                        if (lengthFromTable) {
                            byte[] bytes = byteTable;
                            if (bytes == null) {
                                length = (short) (shortTable[indexBase + index] + bias);
                            } else {
                                length = (byte) (bytes[indexBase + index] + bias);
                            }
                        }
                        // The first character is firstChar offset by charBase. Each later
                        // character adds the previous table entry, read backward from position,
                        // shifted by delta and XORed with mask.
                        if (length > 0) {
                            int position = index + length - 2 + indexBase + (lengthFromTable ? 1 : 0);
                            char c = (char) (firstChar + charBase);
                            builder.append(c);
                            for (int n = 1; n < length; n++) {
                                byte[] bytes = byteTable;
                                short step;
                                if (bytes != null) {
                                    step = (byte) (bytes[position] + delta);
                                } else {
                                    step = (short) (shortTable[position] + delta);
                                }
                                position--;
                                c += step ^ mask;
                                builder.append(c);
                            }
                        }
                        return builder.toString();
                    }

                    @Override
                    public void run() {
                        // Runs on the timer thread. request is captured from the enclosing
                        // attempt, so each attempt's watchdog aborts only its own request.
                        if (request != null) {
                            decode(1965418960, 719912167, -73, (byte) -19, (short) 0).intern();
                            decode(1965418973, 719912141, -73, (byte) 58, (short) 0).intern();
                            // Aborting makes client.execute or the body read throw on the request
                            // thread, where the generic Exception handler records the failure.
                            request.abort();
                            // Sets lastStatusCode to the timeout code. The generic handler does
                            // not overwrite it, so a watchdog abort reports the same code as a
                            // connect timeout.
                            getTimeoutErrorCode();
                        }
                    }
                };

                // The timer thread is a daemon, so a pending watchdog does not keep the process
                // alive.
                timeoutTimer = new Timer(true);
                // Seconds are converted to milliseconds. For example, a 10 second read timeout
                // schedules the abort 10000 ms after this point.
                timeoutTimer.schedule(watchdog, readTimeoutSeconds * 1000);
                decryptString(440, '\0', 13).intern();
                // Blocks until headers arrive. The watchdog also covers the body reading below,
                // because the timer is cancelled only in finally.
                HttpResponse response = client.execute(request);
                decryptString(453, '\u5fd9', 11).intern();
                HttpEntity entity;
                String payload;

                boolean gzipped = false;
                // One pass over all response headers sets the gzip flag and saves the client ID.
                // The gzip flag needs a case-insensitive name match and an exact value match.
                for (Header hdr : response.getAllHeaders()) {
                    decryptString(544, '\0', 14).intern();
                    hdr.getName();
                    decryptString(558, '\0', 16).intern();
                    hdr.getValue();
                    if (hdr.getName().equalsIgnoreCase(decryptString(397, '\u62d8', 16).intern())
                            && hdr.getValue().equals(decryptString(393, '\u820b', 4).intern())) {
                        gzipped = true;
                    } else if (hdr.getName().equalsIgnoreCase(decryptString(326, '\ua259', 20).intern())) {
                        com.lordatra.smi.util.ClientIdStore.save(hdr.getValue());
                    }
                }

                entity = response.getEntity();
                // AndroidHttpClient.getUngzippedContent wraps the entity stream in a gzip reader
                // only when the entity itself declares gzip encoding, and returns the plain stream
                // otherwise.
                if (gzipped) {
                    InputStream content = AndroidHttpClient.getUngzippedContent(entity);
                    // readLine drops line terminators and the lines are joined with nothing
                    // between them, so the payload holds the body without its line breaks.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content, charsetName), 8192);
                    StringBuilder builder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    payload = builder.toString();
                } else {
                    payload = EntityUtils.toString(entity, charsetName);
                }
                // The body is parsed before the status is read, so a non-JSON error body reports
                // the JSON failure code rather than the HTTP status.
                rawData = new JSONObject(payload);
                // Any status is accepted here. A non-200 response with a JSON body is still
                // returned as success and is visible only through getLastStatusCode.
                lastStatusCode = response.getStatusLine().getStatusCode();

                if (lastStatusCode != 200) {
                    response.getStatusLine().getReasonPhrase();
                }
                // Clears failures from earlier attempts, so a late success returns normally.
                failure = null;
                break;
            } catch (JSONException ex) {
                failure = ex;
                lastStatusCode = 100016;
            } catch (ConnectTimeoutException ex) {
                failure = ex;
                lastStatusCode = 100012;
            } catch (UnknownHostException ex) {
                failure = ex;
                ex.printStackTrace();
                lastStatusCode = 100011;
            } catch (Exception ex) {
                // Other exceptions keep lastStatusCode at 200, or at 100012 when the watchdog
                // fired first.
                failure = ex;
            } finally {
                // Runs on every path, so no watchdog from a finished attempt can abort later work.
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                }
            }
            decryptString(491, '\0', 12).intern();

            // Counts the attempt just finished. With maxRetries 2, the check passes after attempts
            // 1 and 2 and fails after 3, so at most three attempts run.
            attempts = attempts + 1;
            // A GET stops retrying as soon as the session is marked expired, whatever the failure
            // was.
            shouldRetry = (attempts <= maxRetries) && !SdSession.expired;
        } while (shouldRetry);

        // Only the last attempt's exception is thrown. Earlier failures are discarded.
        if (failure != null) {
            throw sneakyThrow(failure);
        }
        return rawData;
    }

    /**
     * A substring test, so a tagged fragment anywhere in the URL counts, including a null-safe
     * false for a null URL.
     */
    private static boolean isTaggedUrl(String url) {
        return (url != null) && url.contains(decryptString(511, '\ua99c', 7).intern());
    }

    /**
     * Returns package name and version name of the current WebView package on API 26+,
     * or of a fixed package before that.
     *
     * @return the joined package name and version name, or null if unavailable.
     */
    public static String getWebViewInfo() {
        // Stays null when there is no app context, when the package lookup fails, or on API 26+
        // when WebView reports no current package.
        String webViewInfo = null;
        if (SmiManager.getInstance().getAppContext() != null) {
            try {
                // Before API 26 a fixed package name is looked up through PackageManager. From 26
                // on the platform reports the current WebView provider directly.
                if (Build.VERSION.SDK_INT < 26) {
                    PackageInfo pInfo = SmiManager.getInstance().getAppContext().getPackageManager().getPackageInfo(decryptString(574, '\u8ed4', 18).intern(), 0);
                    webViewInfo = pInfo.packageName + decryptString(82, '\u8683', 1).intern() + pInfo.versionName;
                } else {
                    PackageInfo pInfo = WebView.getCurrentWebViewPackage();
                    if (pInfo != null) {
                        webViewInfo = pInfo.packageName + decryptString(82, '\u8683', 1).intern() + pInfo.versionName;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                decryptString(9, '\u5662', 13).intern();
                decryptString(592, '\ub745', 12).intern();
            }
        }
        decryptString(9, '\u5662', 13).intern();
        decryptString(604, '\0', 17).intern();
        return webViewInfo;
    }

    /**
     * Executes a POST request, rewriting the URL unless the expired flag is set.
     */
    public static JSONObject executePost(Context context, String url, String data, boolean bypassProxy, RequestMode mode) {
        decryptString(9, '\u5662', 13).intern();
        // Shares the attempt loop, status codes, headers and watchdog with executeGet. POST adds
        // request modes, URL rewriting per attempt, a SocketException case and wider retry rules.
        JSONObject result = new JSONObject();
        com.lordatra.smi.config.SdkSettings settings = SessionTracker.getSdkSettings();
        timeoutSeconds = settings.getRequestTimeoutSeconds();
        maxRetries = settings.getRetries();
        Throwable failure = null;
        int attempts = 0;
        boolean retry;

        do {
            Timer timeoutTimer = null;
            try {
                String targetUrl;
                // An expired session sends the URL unchanged. Otherwise UrlRewriter.filterUrl
                // picks the target and receives the attempt number, so each retry can go to a
                // different URL.
                if (SdSession.expired) {
                    targetUrl = url;
                } else {
                    new UrlRewriter();
                    targetUrl = UrlRewriter.filterUrl(url, mode, attempts);
                }

                // The last attempt swaps the URL prefix
                if (maxRetries == attempts) {
                    // Runs only on the attempt whose index equals maxRetries, which is the final
                    // one the retry rule allows. The replacement cuts as many leading characters
                    // as the tag has, so it expects the tag at the start of the URL.
                    if (isTaggedUrl(targetUrl)) {
                        targetUrl = decryptString(503, '\u3aec', 8).intern()
                                + targetUrl.substring(decryptString(511, '\ua99c', 7).intern().length());
                    }
                    decryptString(9, '\u5662', 13).intern();
                    decryptString(518, '\u0ebd', 13).intern();
                    decryptString(531, '\0', 13).intern();
                }

                decryptString(153, '\u47fb', 18).intern();
                lastStatusCode = 200;
                // Uses the rewritten URL, so a changed scheme or port in the rewrite decides which
                // defaults are checked.
                configureConnection(targetUrl);
                DefaultHttpClient client = new DefaultHttpClient(connectionManager, httpParams);
                if (!bypassProxy) client.setRoutePlanner(new DefaultHttpRoutePlanner(schemeRegistry));

                final HttpPost request = new HttpPost(targetUrl);
                request.setHeader(decryptString(171, '\u55e8', 12).intern(), decryptString(183, '\0', 16).intern());
                request.setHeader(decryptString(199, '\0', 13).intern(), decryptString(212, '\0', 7).intern());
                request.setHeader(decryptString(83, '\u7d8a', 9).intern(), getAppVersion(context));

                String storageInfo = getStorageInfo();
                if (!storageInfo.isEmpty()) {
                    request.setHeader(decryptString(219, '\0', 11).intern(), storageInfo);
                }

                // Both APP modes replace the app header set above, using the same header name,
                // with the SDK app name plus version name, and add manufacturer and device name
                // headers.
                if (mode == RequestMode.APP || mode == RequestMode.APP_VARIANT) {
                    String appHeader = decryptString(83, '\u7d8a', 9).intern();
                    String appName = SmiManager.getInstance().getAppName();
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    if (packageInfo != null) {
                        appName = appName + decryptString(82, '\u8683', 1).intern() + packageInfo.versionName;
                    }
                    request.setHeader(appHeader, appName);
                    request.setHeader(decryptString(92, '\0', 10).intern(), Build.MANUFACTURER);
                    request.setHeader(decryptString(102, '\u694d', 10).intern(), StringConstants.deviceName);
                    // The two APP modes differ only in the value of this header.
                    if (mode == RequestMode.APP_VARIANT) {
                        request.setHeader(decryptString(112, '\uf783', 9).intern(), decryptString(121, '\0', 5).intern());
                    } else {
                        request.setHeader(decryptString(112, '\uf783', 9).intern(), decryptString(126, '\0', 5).intern());
                    }
                    com.lordatra.smi.config.SdkSettings config = SessionTracker.getSdkSettings();
                    String customHeader = config.getPath();
                    // Path and data ID headers are sent only when the settings hold non-empty
                    // values.
                    if (customHeader != null && !customHeader.isEmpty()) {
                        request.setHeader(decryptString(131, '\ua4e2', 9).intern(), customHeader);
                    }
                    String extraHeader = config.getDataId();
                    if (extraHeader != null && !extraHeader.isEmpty()) {
                        request.setHeader(decryptString(140, '\0', 9).intern(), extraHeader);
                    }
                }

                String timeToken = HashUtil.currentTimeToken();
                // As in executeGet, a missing time token fails the attempt and counts toward
                // retries.
                if (timeToken == null) {
                    throw new Exception(decryptString(230, '\uaeaf', 21).intern());
                }
                String lastToken = DeviceInfoReporter.getLastToken();
                if (lastToken != null && !lastToken.isEmpty()) {
                    request.setHeader(decryptString(251, '\0', 10).intern(), DeviceInfoReporter.getLastToken());
                }
                if (sdkKey.isEmpty()) {
                    sdkKey = SmiIntentService.getSdkKey();
                }
                request.setHeader(decryptString(261, '\uf0cd', 13).intern(), sdkKey);
                request.setHeader(decryptString(274, '\uc4cf', 19).intern(), timeToken);
                request.setHeader(decryptString(293, '\0', 9).intern(), StringConstants.Labels.combined + Build.VERSION.RELEASE);
                decryptString(302, '\u5233', 24).intern();
                com.lordatra.smi.util.ClientIdStore.resolve();
                request.setHeader(decryptString(326, '\ua259', 20).intern(), com.lordatra.smi.util.ClientIdStore.resolve());
                // Sends one of two one-character values depending on SdSession.isSecure, the same
                // choice executeGet makes inline.
                if (!SdSession.isSecure()) {
                    request.setHeader(decryptString(346, '\ubbdc', 8).intern(), decryptString(355, '\0', 1).intern());
                } else {
                    request.setHeader(decryptString(346, '\ubbdc', 8).intern(), decryptString(354, '\0', 1).intern());
                }

                // Only WEB_VIEW requests describe the WebView provider. addHeader is used for that
                // one, so it is appended rather than replacing an earlier header of the same name.
                if (mode == RequestMode.WEB_VIEW) {
                    String webViewInfo = getWebViewInfo();
                    if (webViewInfo != null && !webViewInfo.isEmpty()) {
                        request.addHeader(decryptString(356, '\ud44f', 8).intern(), webViewInfo);
                    }
                    request.setHeader(decryptString(364, '\u5fd3', 13).intern(), decryptString(377, '\u56a8', 1).intern());
                }
                request.setHeader(decryptString(413, '\0', 6).intern(), decryptString(183, '\0', 16).intern());
                // The body is encoded with the charset set in the static initializer.
                request.setEntity(new StringEntity(data, charsetName));
                // The second argument to isInstallerTrusted is true only for WEB_VIEW requests.
                if (mode != RequestMode.WEB_VIEW) {
                    request.setHeader(decryptString(419, '\u289d', 12).intern(), String.valueOf(SmiController.getInstance().isInstallerTrusted(null, false)));
                } else {
                    request.setHeader(decryptString(419, '\u289d', 12).intern(), String.valueOf(SmiController.getInstance().isInstallerTrusted(null, true)));
                }

                if (localIpAddress == null) {
                    localIpAddress = getLocalIpAddress();
                }
                request.setHeader(decryptString(431, '\uaf21', 9).intern(), localIpAddress);

                // Aborts the request when it outlives the read timeout
                TimerTask watchdog = new TimerTask() {
                    // Left empty, so decode returns before copying anything.
                    private char[] table = {};

                    // Decodes a string from the embedded table
                    private String decode(int[] spec, String flags, boolean reverse) {
                        // An empty spec returns an empty string at once. Otherwise spec holds
                        // start, length, shift and rotation, in that order.
                        if (spec.length == 0) return "";
                        byte[] bits = flags != null ? flags.getBytes(java.nio.charset.Charset.forName("ISO-8859-1")) : null;
                        int start = spec[0];
                        int length = spec[1];
                        int shift = spec[2];
                        int rotation = spec[3];
                        char[] chars = new char[length];
                        System.arraycopy(table, start, chars, 0, length);
                        // When flags are given, each output char is twice the stored char plus its
                        // flag bit, minus the previous output char. For example, stored 3 with
                        // flag 1 after a previous 2 gives 6 + 1 - 2 = 5.
                        if (bits != null) {
                            char[] unpacked = new char[length];
                            char previous = '\0';
                            for (int n = 0; n < length; n++) {
                                if (bits[n] == 1) {
                                    unpacked[n] = (char) ((chars[n] << 1) + 1 - previous);
                                } else {
                                    unpacked[n] = (char) ((chars[n] << 1) - previous);
                                }
                                previous = unpacked[n];
                            }
                            chars = unpacked;
                        }
                        // Rotates left by rotation positions. For length 5 and rotation 2, the
                        // chars at positions 2 to 4 move to the front.
                        if (rotation > 0) {
                            char[] copy = new char[length];
                            System.arraycopy(chars, 0, copy, 0, length);
                            int tail = length - rotation;
                            System.arraycopy(copy, 0, chars, tail, rotation);
                            System.arraycopy(copy, rotation, chars, 0, tail);
                        }
                        // Reversal runs after rotation and before the shift is subtracted, so the
                        // order of these three steps changes the result.
                        if (reverse) {
                            char[] reversed = new char[length];
                            for (int n = 0; n < length; n++) {
                                reversed[n] = chars[length - n - 1];
                            }
                            chars = reversed;
                        }
                        if (shift > 0) {
                            for (int n = 0; n < length; n++) {
                                chars[n] -= shift;
                            }
                        }
                        return new String(chars);
                    }

                    @Override
                    public void run() {
                        // Identical in effect to the GET watchdog: abort the captured request,
                        // then record the timeout code.
                        if (request != null) {
                            decode(new int[]{},
                                    "",
                                    true).intern();
                            decode(new int[]{},
                                    "",
                                    true).intern();
                            request.abort();
                            getTimeoutErrorCode();
                        }
                    }
                };

                // Daemon timer with the same delay rule as executeGet, cancelled in finally.
                timeoutTimer = new Timer(true);
                timeoutTimer.schedule(watchdog, readTimeoutSeconds * 1000);
                decryptString(440, '\0', 13).intern();
                HttpResponse response = client.execute(request);
                decryptString(453, '\u5fd9', 11).intern();

                boolean gzipped = false;
                // Only headers with the matching name are checked, and the first exact value match
                // sets the flag.
                for (Header hdr : response.getHeaders(decryptString(397, '\u62d8', 16).intern())) {
                    if (hdr.getValue().equals(decryptString(393, '\u820b', 4).intern())) {
                        gzipped = true;
                        break;
                    }
                }

                // Only the first client ID header is saved. executeGet saves every matching
                // header, so there the last one wins.
                Header firstHeader = response.getFirstHeader(decryptString(326, '\ua259', 20).intern());
                if (firstHeader != null) {
                    com.lordatra.smi.util.ClientIdStore.save(firstHeader.getValue());
                }
                HttpEntity entity = response.getEntity();
                String payload;
                if (gzipped) {
                    InputStream content = AndroidHttpClient.getUngzippedContent(entity);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content, charsetName), 8192);
                    StringBuilder builder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    payload = builder.toString();
                } else {
                    payload = EntityUtils.toString(entity, charsetName);
                }
                // As in executeGet, the body is parsed before the status is read, and non-200 JSON
                // bodies are returned.
                result = new JSONObject(payload);
                lastStatusCode = response.getStatusLine().getStatusCode();
                if (lastStatusCode != 200) {
                    response.getStatusLine().getReasonPhrase();
                }
                failure = null;
                break;
            } catch (JSONException ex) {
                failure = ex;
                lastStatusCode = 100016;
            } catch (ConnectTimeoutException ex) {
                failure = ex;
                lastStatusCode = 100012;
            } catch (UnknownHostException ex) {
                failure = ex;
                ex.printStackTrace();
                lastStatusCode = 100011;
            } catch (SocketException ex) {
                // Clearing schemeRegistry makes the next configureConnection build a fresh
                // registry and shut down the old connection manager before the retry.
                failure = ex;
                decryptString(467, '\ub339', 24).intern();
                lastStatusCode = 100020;
                schemeRegistry = null;
            } catch (Exception ex) {
                failure = ex;
            } finally {
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                }
            }
            decryptString(491, '\0', 12).intern();

            attempts = attempts + 1;
            // Retries stay within maxRetries. While the session is expired, only the timeout code
            // 100012 and the socket code 100020 keep the loop going.
            retry = (attempts <= maxRetries)
                    && (lastStatusCode == 100012 || !SdSession.expired || lastStatusCode == 100020);
        } while (retry);

        // Only the last failure is thrown, so codes and exceptions from earlier attempts are lost.
        if (failure != null) {
            throw sneakyThrow(failure);
        }
        return result;
    }

    /**
     * Called by both watchdogs so a timer abort reports the timeout code, and also returns that
     * code to any direct caller.
     */
    public static int getTimeoutErrorCode() {
        lastStatusCode = 100012;
        return 100012;
    }



    /**
     * Returns the package name and version name joined by a separator, empty when no PackageInfo
     * is returned. A missing package is rethrown unchecked.
     */
    private static String getAppVersion(Context context) {
        try {
            String version = "";
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pkgInfo != null) {
                version = context.getPackageName() + decryptString(82, '\u8683', 1).intern() + pkgInfo.versionName;
            }
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Builds the scheme registry, parameters and connection manager on first use, after a
     * SocketException cleared the registry, or when a default port changed. Otherwise the existing
     * setup is kept.
     */
    private static void configureConnection(String url) {
        try {
            URL parsedUrl = new URL(url);
            // getPort is -1 when the URL has no explicit port, the only case in which the defaults
            // below are checked.
            int port = parsedUrl.getPort();
            String protocol = parsedUrl.getProtocol();
            boolean isHttp = protocol.equals(decryptString(0, '\u9335', 4).intern());
            boolean modified = false;

            if (isHttp) {
                if ((port == -1) && (httpPort != 80)) {
                    httpPort = 80;
                    modified = true;
                }
            } else if (protocol.equals(decryptString(4, '\0', 5).intern())) {
                if ((port == -1) && (httpsPort != 443)) {
                    httpsPort = 443;
                    modified = true;
                }
            }

            // A rebuild replaces the registry, params and manager together and recomputes
            // readTimeoutSeconds.
            if ((schemeRegistry == null) || modified) {
                decryptString(9, '\u5662', 13).intern();
                decryptString(22, '\uefeb', 28).intern();
                // Registers two schemes: plain sockets on httpPort and DefaultTlsSocketFactory on
                // httpsPort.
                SchemeRegistry registry = new SchemeRegistry();
                registry.register(new Scheme(decryptString(0, '\u9335', 4).intern(), PlainSocketFactory.getSocketFactory(),
                        httpPort));
                registry.register(new Scheme(decryptString(4, '\0', 5).intern(), new DefaultTlsSocketFactory(),
                        httpsPort));
                schemeRegistry = registry;
                httpParams = new BasicHttpParams();

                // An expired session gets connectTimeoutSeconds as its watchdog delay. Otherwise
                // the timeout from settings is used.
                readTimeoutSeconds = SdSession.expired ? connectTimeoutSeconds : timeoutSeconds;

                // The old manager is shut down before replacement, which closes its pooled
                // connections, including any a concurrent request still holds.
                ClientConnectionManager existing = connectionManager;
                if (existing != null) {
                    existing.shutdown();
                }

                // ThreadSafeClientConnManager lets every DefaultHttpClient created per attempt
                // share one pool.
                connectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
            } else {
                decryptString(9, '\u5662', 13).intern();
                decryptString(50, '\uc4ac', 32).intern();
            }
        } catch (MalformedURLException ex) {
            // A malformed URL is rethrown unchecked, and the caller's generic handler counts it as
            // a failed attempt.
            throw sneakyThrow(ex);
        }
    }

    /**
     * Reports the code of the last attempt of whichever request finished last in the process.
     */
    public static int getLastStatusCode() {
        return lastStatusCode;
    }

    /**
     * Get storage information as available and total megabytes joined by a separator.
     */
    private static String getStorageInfo() {
        String result = "";
        try {
            // StatFs runs on the parent of the cache directory, which is the app's own data
            // directory, so the figures describe that filesystem.
            java.io.File cacheDir = SmiManager.getInstance().getAppContext().getCacheDir();
            StatFs stat = new StatFs(cacheDir.getParent());

            // Available bytes are block size times free blocks usable by the app. The total comes
            // straight from getTotalBytes.
            long availableBytes = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
            long totalBytes = stat.getTotalBytes();
            long availableMB;
            long totalMB;

            // Binary megabytes before API 26, decimal megabytes from API 26 on
            if (Build.VERSION.SDK_INT < 26) {
                availableMB = availableBytes / 1048576L;
                totalMB = totalBytes / 1048576L;
            } else {
                availableMB = availableBytes / 1000000L;
                totalMB = totalBytes / 1000000L;
            }

            // The result is available megabytes, then the separator, then total megabytes.
            result = availableMB + decryptString(82, '\u8683', 1).intern() + totalMB;
        } catch (Exception e) {
            decryptString(9, '\u5662', 13).intern();
            decryptString(621, '\0', 23).intern();
            // Any failure, including a missing app context, is reported under the network category
            // with the exception text, and the caller then skips the storage header.
            ErrorReporter.report(ErrorReporter.resolveTagAsName(ErrorReporter.Tag.SMI),
                    ErrorReporter.resolveCategoryAsName(ErrorReporter.Category.NETWORK),
                    decryptString(644, '\ueb9a', 18).intern() + e, -1);
            result = "";
        }
        return result;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The type parameter is inferred as RuntimeException at each call site, so checked
        // exceptions escape undeclared. The return type lets callers write throw sneakyThrow(x),
        // so the compiler treats that path as ending.
        throw (T) thrown;
    }

    // ==================== Constant Decoding ====================

    private static char[] decodeTable;
    /**
     * Set together with decodeTable in initDecodeTable and used in every decryptString call.
     */
    private static long xorKey;

    /**
     * Each output char is the table char at offset + i, XORed with i times xorKey and with seed,
     * then cut to 16 bits. offset + length must stay within the 667 table entries, and the table
     * must be initialized first.
     */
    private static String decryptString(int offset, char seed, int length) {

        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            result[i] = (char) (decodeTable[offset + i] ^ ((long) i * xorKey) ^ (long) seed);
        }
        String decrypted = new String(result);
        return decrypted;
    }

    /**
     * Called from the static initializer, so the table exists before any decryptString call in
     * this class.
     */
    public static void initDecodeTable() {

        int totalEntries = 667;

        xorKey = 6373960048338771095L;

        char[] table = new char[totalEntries];
        // ByteBuffer defaults to big-endian, so each pair of bytes forms one char, high byte
        // first.
        java.nio.CharBuffer buffer = ByteBuffer
                .wrap("".getBytes(java.nio.charset.Charset.forName("ISO-8859-1")))
                .asCharBuffer();
        // Copies at most 667 chars. Entries beyond the buffer's length keep the array's default
        // value.
        buffer.get(table, 0, Math.min(totalEntries, buffer.remaining()));

        decodeTable = table;

    }

    static {
        // Must run before the charset lookup on the next line, which itself needs the table.
        initDecodeTable();
        charsetName = decryptString(662, '\0', 5).intern();
    }
}
