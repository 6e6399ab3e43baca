package com.draviren.reachall.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lordatra.freezone.AppSession;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiVpnSdk;
import com.draviren.reachall.MainActivity;
import com.draviren.reachall.R;
import com.draviren.reachall.ReachAllApplication;
import com.draviren.reachall.network.RetrofitSoapClient;
import com.draviren.reachall.utils.PreferenceManager;
import com.draviren.reachall.utils.Utility;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The web login screen. Starts the proxy, reuses a stored Josso assertion token if present or loads the
 * login page, and invokes {@link MainActivity} once a valid session is obtained.
 */
public class WebLoginActivity extends AppCompatActivity implements ISdStateChanged {

    private static String TAG = "[dmi]WebLoginActivity";
    /**
     * The Progress view.
     */
    private LinearLayout mProgressLayout;
    /**
     * The Web view.
     */
    private WebView mWebView;

    /**
     * The URL Login variable.
     */
    private String mUrlLogin = System.getProperty("reachall.sso.login",
            "https://sso.portal.example/josso/signon/login.do?josso_back_to" +
            "=https://www.google.com");

    /**
     * Sets up the layout and looks up the views.
     *
     * @param bundle the bundle
     */
    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_web_login);

        if (getSupportActionBar() != null) getSupportActionBar().hide();

        mWebView = findViewById(R.id.wv_login);
        mProgressLayout = findViewById(R.id.ll_web_login_progress);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs on every resume, so the WebView is configured again each time. The expiry is read as
     * epoch milliseconds, and getLong returns 0 when nothing is stored. So on a first run
     * currentTimeMillis() > 0 holds, and the proxy and login path is taken.
     */
    @Override
    public void onResume() {
        super.onResume();
        setupWebView();

        long expiry_time = PreferenceManager.getInstance().getLong(PreferenceManager.KEY_JOSSO_SESSION_EXPIRY_TIME);
        // For example, a stored expiry of 1000 with a current time of 2000 starts the proxy. A
        // stored expiry of 3000 at that same time goes straight to MainActivity without any
        // network call.
        if (System.currentTimeMillis() > expiry_time) {
            callStartProxyAPI();
        } else {
            launchMainActivity();
        }
    }

    /**
     * Method to Enable and configure WebView.
     */
    private void setupWebView() {
        mWebView.setDrawingCacheBackgroundColor(0x00000000);
        mWebView.setFocusableInTouchMode(true);
        mWebView.setFocusable(true);
        mWebView.setAnimationCacheEnabled(false);
        mWebView.setDrawingCacheEnabled(true);
        mWebView.setSaveEnabled(true);
        mWebView.setWillNotCacheDrawing(false);
        mWebView.setAlwaysDrawnWithCacheEnabled(true);
        mWebView.setScrollbarFadingEnabled(true);

        mWebView.setWebChromeClient(new WebChromeClient());

        //Scale the Content in Page
        mWebView.setInitialScale(250);
        // Both overloads funnel into one handler: the WebResourceRequest variant is used from API
        // N on, the String variant on older devices.
        mWebView.setWebViewClient(new WebViewClient() {
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return shouldOverrideUrlLoadingPrivate(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return shouldOverrideUrlLoadingPrivate(view, url);
            }

            // Always returns true, so the WebView never follows a link or redirect by itself. Only
            // a URL containing josso_assertion_id leads to any action.
            public boolean shouldOverrideUrlLoadingPrivate(WebView view, String url) {
                if (url.contains("josso_assertion_id")) {
                    String jossoAssertionID = url.substring(url.indexOf("=") + 1);

                    String encryptedToken = jossoAssertionID;

                    try {
                        encryptedToken = Utility.Encrypt(jossoAssertionID);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The stored copy goes through Utility.Encrypt, while the request gets the
                    // plain ID. checkForActiveToken decrypts the stored value before reusing it.
                    PreferenceManager.getInstance().setString(PreferenceManager.KEY_JOSSO_ASSERTION_ID, encryptedToken);
                    requestForSessionId(jossoAssertionID);
                }
                return true;
            }
        });
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccess(true);

        settings.setDatabaseEnabled(true);

        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setAllowContentAccess(true);
    }

    /**
     * Method to start the progress view and perform startProxy API.
     */
    private void callStartProxyAPI() {
        showProgressBar();
        // Registered before startProxy so that a state change raised by starting the proxy reaches
        // this activity.
        ReachAllApplication.registerSdStateCallback(this);
        SmiVpnSdk.startProxy();
    }

    /**
     * Callback of SD state change.
     *
     * @param sdState  SD State
     * @param sdReason SD Reason code
     */
    @Override
    public void onSdStateChanged(SdState sdState, SdReason sdReason) {
        // Unregistered first, so only the first state change after a startProxy call triggers the
        // check, whatever its state and reason.
        ReachAllApplication.unRegisterSdStateCallback();
        checkForActiveToken();
    }

    /**
     * Method to check for Available Josso Assertion token.
     * If token found will perform  requestForSessionId API call.
     * if not will load the Web URL to do RA and password.
     */
    private void checkForActiveToken() {
        try {
            String jos_asrtn_id = PreferenceManager.getInstance()
                    .getString(PreferenceManager.KEY_JOSSO_ASSERTION_ID, null);
            if (!TextUtils.isEmpty(jos_asrtn_id)) {
                // If reading or decrypting throws, the unreadable token is cleared and the login
                // page shown.
                requestForSessionId(Utility.Decrypt(jos_asrtn_id));
            } else {
                loadWebLoginPage();
            }
        } catch (Exception e) {
            e.printStackTrace();
            clearTokenAndLaunchWebLoginPage();
        }
    }

    /**
     * Method to perform SOAP API call to get Josso session ID.
     */
    private void requestForSessionId(String assertionID) {
        // The SOAP callback may arrive off the main thread. The helpers below therefore switch
        // threads through runOnUiThread or a main-looper Handler.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            RetrofitSoapClient.getInstance().getSessionId(assertionID, result -> {
                // The match is case-insensitive; any other result is treated as an invalid
                // assertion.
                if (result.equalsIgnoreCase("api_success")) {
                    stopProxyAndLaunchMainActivity();
                } else {
                    String jos_session_id =
                            PreferenceManager.getInstance().getString(PreferenceManager.KEY_JOSSO_SESSION_ID, null);
                    // With no stored session ID there is nothing to sign off, so only the
                    // assertion token is cleared.
                    if (TextUtils.isEmpty(jos_session_id)) {
                        clearTokenAndLaunchWebLoginPage();
                    } else {
                        try {
                            requestSignoff(Utility.Decrypt(jos_session_id));
                        } catch (Exception e) {
                            e.printStackTrace();
                            clearTokenAndLaunchWebLoginPage();
                        }
                    }
                }
            });
        });
        executor.shutdown();
    }

    /**
     * Method to perform SOAP API call for user sign off.
     * This is only called  after the Josso Session invalid response received.
     *
     * @param jos_session_id the josso session id
     */
    private void requestSignoff(String jos_session_id) {
        // The session ID is deleted and the login page shown whatever the sign-off result is.
        RetrofitSoapClient.getInstance().signoffUser(jos_session_id, result -> {
            PreferenceManager.getInstance().deleteKey(PreferenceManager.KEY_JOSSO_SESSION_ID);
            clearTokenAndLaunchWebLoginPage();
        });
    }

    /**
     * Method to clear stored josso assertion token and then load the web page.
     */
    private void clearTokenAndLaunchWebLoginPage() {
        // Posted to the main looper because this is reached from network callbacks, and the
        // WebView must be used on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            PreferenceManager.getInstance().deleteKey(PreferenceManager.KEY_JOSSO_ASSERTION_ID);
            loadWebLoginPage();
        });
    }

    /**
     * Method to load web page and hide progress view.
     */
    private void loadWebLoginPage() {
        hideProgressBar();
        // Posted to the UI thread: the SD-state callback that reaches here runs on the SDK's thread.
        if (mWebView != null) runOnUiThread(() -> mWebView.loadUrl(mUrlLogin));
    }

    /**
     * Method to stop startProxy and call main activity.
     */
    private void stopProxyAndLaunchMainActivity() {
        // hideProgressBar uses runOnUiThread, so it can be called here from any thread.
        hideProgressBar();
        new Handler(Looper.getMainLooper()).post(() -> {
            // stopProxy is only called while the SDK reports SD_AVAILABLE.
            if (SmiVpnSdk.getCurrentSdState() == SdState.SD_AVAILABLE) {
                SmiVpnSdk.stopProxy();
            }
            launchMainActivity();
        });
    }

    /**
     * Method to mark the user as logged in and open the main activity.
     */
    private void launchMainActivity() {
        // The flag is set before finish(), and finishing removes this screen from the back stack.
        PreferenceManager.getInstance().setBoolean(PreferenceManager.KEY_USER_LOGGEDIN, true);
        AppSession.getInstance().setLoggedIn(true);
        AppSession.getInstance().setSessionActive(true);
        AppSession.getInstance().setUserName(Utility.getUserName());
        ReachAllApplication.unRegisterSdStateCallback();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Method to show progressbar.
     */
    private void showProgressBar() {
        runOnUiThread(() -> mProgressLayout.setVisibility(View.VISIBLE));
    }

    /**
     * Method to hide web page progressbar.
     */
    private void hideProgressBar() {
        runOnUiThread(() -> mProgressLayout.setVisibility(View.GONE));
    }

}
