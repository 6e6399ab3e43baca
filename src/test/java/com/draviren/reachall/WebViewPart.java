package com.draviren.reachall;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.JossoStandIn;

/**
 * What the WebView does on a device and Robolectric's WebView does not: fetch the login page, post its form, hand
 * the redirect to the WebViewClient. Also starts the JOSSO stand-in once and points the app at it.
 */
public class WebViewPart {
    private static JossoStandIn josso;
    private static String loginUrl;

    public static synchronized JossoStandIn josso() throws IOException {
        if (josso == null) {
            josso = new JossoStandIn();
            loginUrl = josso.loginUrl(josso.baseUrl() + "welcome");
            System.setProperty("reachall.sso.gateway", josso.baseUrl());
            System.setProperty("reachall.sso.login", loginUrl);
        }
        return josso;
    }

    public static String loginUrl() {
        return loginUrl;
    }

    public static String get(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Fills the page's form with user and password and posts it; the redirect address, or null if none. */
    public static String submitLogin(String pageUrl, String user, String password) throws IOException {
        String html = get(pageUrl);
        Matcher action = Pattern.compile("<form[^>]*action=\"([^\"]*)\"").matcher(html);
        action.find();
        StringBuilder body = new StringBuilder();
        Matcher input = Pattern.compile("<input type=\"(\\w+)\" name=\"([^\"]*)\"(?: value=\"([^\"]*)\")?").matcher(html);
        while (input.find()) {
            String type = input.group(1);
            String value = type.equals("text") ? user : type.equals("password") ? password : input.group(3).replace("&amp;", "&");
            body.append(body.length() == 0 ? "" : "&").append(input.group(2)).append('=')
                    .append(URLEncoder.encode(value, StandardCharsets.UTF_8));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(new URL(pageUrl), action.group(1)).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        c.getResponseCode();
        return c.getHeaderField("Location");
    }

    /** Hands a navigation to the WebView's client, as WebView does before it loads a URL. */
    public static boolean navigate(WebView webView, String url) {
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request);
    }

    /** Runs the main looper until probe gives a non-null, non-false value (20 s at most). */
    public static <T> T await(Supplier<T> probe) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = probe.get();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }
}
