/*
 * Drives the main screen: two tabs, each loading a newly built LordatraFragment into
 * fragment_container, with the apps tab also getting the launch URI's query once. onPause may
 * start a 15-minute handler timer and store an expiry time, and onResume cancels it. If the timer
 * fired while paused, onResume shows a progress layout and starts the proxy through SmiVpnSdk.
 * ReachAllApplication passes the proxy's first state change back to onSdStateChanged. That either
 * exchanges the stored assertion for a session id or signs off and opens WebLoginActivity,
 * finishing this activity. onCreate also starts MyService, in the foreground on API 26 and later.
 */
package com.draviren.reachall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lordatra.freezone.AppSession;
import com.lordatra.freezone.interfaces.IEventCallback;
import com.lordatra.freezone.ui.LordatraBaseFragment;
import com.lordatra.freezone.ui.LordatraFragment;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiVpnSdk;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.draviren.reachall.events.LordatraFirebaseAnalyticsManager;
import com.draviren.reachall.events.EventType;
import com.draviren.reachall.network.RetrofitSoapClient;
import com.draviren.reachall.ui.ISdStateChanged;
import com.draviren.reachall.ui.WebLoginActivity;
import com.draviren.reachall.ui.profile.ProfileFragment;
import com.draviren.reachall.utils.PreferenceManager;
import com.draviren.reachall.utils.Utility;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hosts two tabs, apps at index 0 and websites at index 1, each showing a fresh LordatraFragment,
 * and restarts the proxy on resume once the background timer has fired.
 */
public class MainActivity extends AppCompatActivity implements IEventCallback, TabLayout.OnTabSelectedListener, FirebaseAuth.AuthStateListener, ISdStateChanged {
    private static String TAG = "MainActivity";
    /**
     * Holds the text after the first '?' of the launch URI; the first apps-tab selection reads it
     * and sets it back to null.
     */
    public String deepLink = null;
    /**
     * Icon resources indexed by tab position, 0 for apps and 1 for websites, parallel to tabTitles
     * and imageResIdUnSelected.
     */
    private int[] imageResIdSelected;
    private int[] imageResIdUnSelected;
    private FirebaseAuth mFirebaseAuth;
    /**
     * Read once in onCreate; onAuthStateChanged does not update it, so getUserEmail and getUserRA
     * see whoever was signed in when the activity was created.
     */
    private FirebaseUser mFirebaseUser;
    private String[] tabTitles;
    /**
     * Parent app id from preferences, or this package name when none is stored; sent as orgAppId
     * to every tab fragment.
     */
    private String mUniversityAppId;
    /**
     * Tracks the last fragment built by onTabSelected; loading a ProfileFragment from the action
     * bar does not change it.
     */
    private Fragment mCurrentFragment;
    private LinearLayout mProgressLayout;
    public TabLayout tabLayout;
    private Intent bgIntent;

    /**
     * Static, so the flag raised by the timer survives into whichever instance resumes next;
     * onResume reads and clears it.
     */
    private static boolean sCheckSessionValidity;
    /**
     * Created while the activity is constructed on the main thread, so the posted runnable runs on
     * the main looper.
     */
    private Handler mSessionValidityHandler = new Handler();
    /**
     * Set by onWebViewInit and cleared on resume and on reselect; while true, pausing on the
     * websites tab does not start the timer.
     */
    private boolean isWebLaunched = false;
    /**
     * Static last selected tab position, read by onPause to pick which timer condition applies.
     */
    private static int sSelectedTab;

    // Flags the session for revalidation once the app has stayed in the background for 15 minutes.
    private void addSessionValidator() {
        if (mSessionValidityHandler != null) {
            // SENA_SESSION_EXPIRY_TIME is 900000 ms, so pausing at wall time t stores t + 900000. The
            // handler counts uptime while the stored value is wall-clock time.
            mSessionValidityHandler.postDelayed(mSessionValidityRunnable, Utility.SENA_SESSION_EXPIRY_TIME);
            // MyService.onTaskRemoved writes this same key, and removeSessionValidator and
            // launchWebLoginPage delete it.
            PreferenceManager.getInstance().setLong(PreferenceManager.KEY_JOSSO_SESSION_EXPIRY_TIME,
                    System.currentTimeMillis() + Utility.SENA_SESSION_EXPIRY_TIME);
        }
    }

    /**
     * Only raises the static flag; the proxy restart itself waits until onResume, so nothing runs
     * while the activity is paused.
     */
    private final Runnable mSessionValidityRunnable = new Runnable() {
        @Override
        public void run() {
            setCheckSessionValidity(true);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The bar is hidden here, but the manual onTabSelected call later in onCreate shows it
        // again with the apps title.
        if (getSupportActionBar() != null) {
            setActionBarCustomView("");
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setBackgroundDrawable(getDrawable(R.color.colorWhite));
            getSupportActionBar().hide();
        }

        mProgressLayout = findViewById(R.id.ll_main_progress);
        mFirebaseAuth = FirebaseAuth.getInstance();
        mFirebaseAuth.addAuthStateListener(this);
        mFirebaseUser = mFirebaseAuth.getCurrentUser();
        tabTitles = new String[]{getString(R.string.title_apps), getString(R.string.title_websites)};
        imageResIdSelected = new int[]{R.drawable.ic_apps_selected, R.drawable.ic_web_selected};
        imageResIdUnSelected = new int[]{R.drawable.ic_apps_unselected, R.drawable.ic_web_unselected};

        mUniversityAppId = PreferenceManager.getInstance().getString(PreferenceManager.KEY_PARENT_APP_ID, null);
        if (TextUtils.isEmpty(mUniversityAppId)) {
            mUniversityAppId = getPackageName();
        }

        // Exactly two tabs are added, matching the two-element title and icon arrays and the two
        // cases in onTabSelected.
        tabLayout = findViewById(R.id.tl_main_screen);
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addOnTabSelectedListener(this);
        Uri data = getIntent().getData();
        if (data != null) {
            String link = data.toString();
            // For a launch string ending in "?a=1&b=2", the substring after the first '?' is
            // "a=1&b=2"; a URI with no '?' leaves deepLink null.
            if (!link.isEmpty() && link.contains("?")) {
                deepLink = link.substring(link.indexOf('?') + 1);
                // Tab 0 is already selected at this point, so this fires only onTabReselected,
                // which does nothing for position 0, and deepLink survives to the manual
                // onTabSelected call.
                selectPage(0);
            }
        }
        // The deep link is parsed above so the first onTabSelected hands it to the apps fragment.
        // The first added tab is selected before the listener is attached, so no callback fires
        // for it. These calls style the tabs and load the first fragment by hand.
        updateTabView(0);
        onTabSelected(tabLayout.getTabAt(0));

        // On API 26 and later the service is started in the foreground, which MyService.onCreate
        // answers by calling startForeground.
        bgIntent = new Intent(getApplicationContext(), MyService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getApplicationContext().startForegroundService(bgIntent);
        } else {
            getApplicationContext().startService(bgIntent);
        }

    }

    /**
     * Styles a layout_tab_item view in place as selected: the title, the selected icon and an
     * underline TextView that carries the title and becomes visible; it returns the same view.
     */
    private View getTabViewSelected(int position, View view) {
        TextView tv = view.findViewById(R.id.tv_tab_title);
        tv.setText(tabTitles[position]);
        tv.setTextColor(getResources().getColor(R.color.tab_name_selected));
        ImageView img = view.findViewById(R.id.iv_img_tab);
        img.setImageResource(imageResIdSelected[position]);
        TextView tbUnderline = view.findViewById(R.id.tab_view_underline);
        tbUnderline.setText(tabTitles[position]);
        tbUnderline.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * Unselected counterpart of getTabViewSelected; INVISIBLE keeps the underline's layout space,
     * unlike GONE.
     */
    private View getTabViewUnselected(int position, View view) {
        TextView tv = view.findViewById(R.id.tv_tab_title);
        tv.setText(tabTitles[position]);
        tv.setTextColor(getResources().getColor(R.color.tab_name_unselected));
        ImageView img = view.findViewById(R.id.iv_img_tab);
        img.setImageResource(imageResIdUnSelected[position]);
        TextView tbUnderLine = view.findViewById(R.id.tab_view_underline);
        tbUnderLine.setVisibility(View.INVISIBLE);
        return view;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int pos = tab.getPosition();
        Fragment fragment = null;
        Bundle bundle = new Bundle();
        Bundle args1 = new Bundle();
        bundle.putString("type", "bottom_navigator");
        sSelectedTab = tab.getPosition();
        LordatraFragment frag;
        switch (pos) {
            case 0:
                frag = new LordatraFragment();
                // Passing this lets the fragment call the activity's IEventCallback methods, such
                // as onAssetSelected and onWebViewInit.
                frag.setEventListener(this);
                args1.putString("UserId", "userid");
                args1.putString("category",  "app");
                args1.putString("orgAppId", mUniversityAppId);
                // Only the first apps fragment receives the deep link query string.
                if (deepLink != null) args1.putString("deepLink", deepLink);
                deepLink = null;
                frag.setArguments(args1);
                fragment = frag;
                if (getSupportActionBar() != null) {
                    setActionBarCustomView(getString(R.string.title_apps));
                    getSupportActionBar().show();
                }
                bundle.putString("page_selected", getString(R.string.title_apps));
                break;
            case 1:
                frag = new LordatraFragment();
                frag.setEventListener(this);
                args1.putString("UserId", "userid");
                args1.putString("category",  "web");
                args1.putString("orgAppId", mUniversityAppId);

                frag.setArguments(args1);

                fragment = frag;
                if (getSupportActionBar() != null) {
                    setActionBarCustomView(getString(R.string.title_websites));
                    getSupportActionBar().show();
                }
                bundle.putString("page_selected", getString(R.string.title_websites));
                break;
        }
        LordatraFirebaseAnalyticsManager.getInstance().trackEvent(EventType.CLICK, bundle);
        loadFragment(fragment);
        mCurrentFragment = fragment;
        View tabView = tab.getCustomView();
        if (tabView != null) {
            int selectedPosition = tab.getPosition();
            getTabViewSelected(selectedPosition, tabView);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        View tabView = tab.getCustomView();
        if (tabView != null) {
            int selectedPosition = tab.getPosition();
            getTabViewUnselected(selectedPosition, tabView);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Reselecting the websites tab rebuilds its fragment through onTabSelected, returning it
        // to a fresh start; reselecting apps only clears isWebLaunched.
        int pos = tab.getPosition();
        isWebLaunched = false;
        if (pos == 1) {
            try {
                onTabSelected(tabLayout.getTabAt(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAssetSelected(String assetUrl) {
        // The URL is both stored through Utility.setAssetId and logged as asset_id.
        Utility.setAssetId(assetUrl);
        Bundle params = new Bundle();
        params.putString("asset_id", assetUrl);

        LordatraFirebaseAnalyticsManager.getInstance().trackEvent(EventType.ASSET_CLICKED, params);
    }

    @Override
    public void onWebViewInit() {
        isWebLaunched = true;
        LordatraFirebaseAnalyticsManager.getInstance().trackEvent(EventType.WEB_VIEW_INIT, null);
    }

    @Override
    public void onWebViewExit() {
        LordatraFirebaseAnalyticsManager.getInstance().trackEvent(EventType.WEB_VIEW_EXIT, null);
    }

    @Override
    public void sdStatusChanged(String message, String title) {
        Bundle bundle = new Bundle();
        // The message becomes the bundle key and the title its value, so each distinct message
        // logs under its own key.
        bundle.putString(message, title);
        LordatraFirebaseAnalyticsManager.getInstance().trackEvent(EventType.SD_STATUS, bundle);
    }

    /**
     * replace drops whatever the container held, including a ProfileFragment, and commit schedules
     * the transaction rather than running it at once; a null fragment does nothing and returns
     * false.
     */
    private boolean loadFragment(Fragment fragment) {
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
            return true;
        }
        return false;
    }

    public String getUserEmail() {
        // Starts from the stored user value plus "@" plus the configured domain, which the
        // Firebase email replaces whenever a user was signed in at creation.
        String userEmail = PreferenceManager.getInstance().getString(PreferenceManager.KEY_USER_RA, "") + "@" + Utility.getEmailDomain();


        if(mFirebaseUser != null) {
            userEmail = mFirebaseUser.getEmail();
        }

        return userEmail;
    }

    public String getUserRA() {
        String userRA = PreferenceManager.getInstance().getString(PreferenceManager.KEY_USER_RA, "");

        try {
            if(TextUtils.isEmpty(userRA) && mFirebaseUser != null) {
                userRA = mFirebaseUser.getEmail().substring(0, mFirebaseUser.getEmail().indexOf("@"));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        return userRA;
    }

    @Override
    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        if (firebaseUser != null) {
            String userName = firebaseUser.getEmail();
        }
    }

    public void logoutUser() {
        // Signs out of Firebase before the network sign-off; whatever happens, requestSignoff ends
        // in launchWebLoginPage, which finishes this activity.
        mFirebaseAuth.signOut();
        // Off the main thread, as the SOAP sign-off is a network call.
        Executors.newSingleThreadExecutor().execute(() -> requestSignoff(PreferenceManager.getInstance().getString(PreferenceManager.KEY_JOSSO_SESSION_ID, null)));
    }

    private void setActionBarCustomView(String title) {

        // Inflates a new action bar view on each call; its profile button loads a ProfileFragment
        // into the tab container. Any exception, including a missing action bar, is printed and
        // the old custom view stays.
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {
            View customView = li.inflate(R.layout.layout_actionbar, null);
            TextView tvTitle = customView.findViewById(R.id.tv_actionbar_title);
            tvTitle.setText(title);
            customView.findViewById(R.id.tv_actionbar_profile).setOnClickListener(v -> loadFragment(new ProfileFragment()));
            getSupportActionBar().setCustomView(customView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        boolean isBackHandled = false;
        // Offers Back to each LordatraBaseFragment in turn. The first one returning true consumes
        // it, and the activity handles Back only if none does.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LordatraBaseFragment) {
                isBackHandled = ((LordatraBaseFragment) fragment).onBackPressed();
                if (isBackHandled) {
                    break;
                }
            }
        }

        if (!isBackHandled) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        LordatraFirebaseAnalyticsManager.getInstance().trackEvent(EventType.APP_EXIT, null);
        // Detaches the listener added in onCreate, so FirebaseAuth stops calling back into this
        // activity once it is gone.
        mFirebaseAuth.removeAuthStateListener(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The timer starts when an assertion token is stored and vpnHealthCheck() returns below 1,
        // and on the websites tab only while no web view is open. Otherwise any pending timer and
        // stored expiry are cleared.
        super.onPause();
        String token = PreferenceManager.getInstance().getString(PreferenceManager.KEY_JOSSO_ASSERTION_ID, null);
        SmiVpnSdk.vpnHealthCheck();
        if ((sSelectedTab == 0 && !TextUtils.isEmpty(token) &&
                SmiVpnSdk.vpnHealthCheck() < 1) ||
                (sSelectedTab == 1 && !TextUtils.isEmpty(token) &&
                !isWebLaunched && SmiVpnSdk.vpnHealthCheck() < 1)) {
            addSessionValidator();
        } else {
            removeSessionValidator();
        }
    }

    @Override
    public void onResume() {
        // The flag is read before removeSessionValidator runs and is cleared first, so a fired
        // timer causes exactly one proxy restart; a timer that has not fired is then cancelled.
        super.onResume();
        isWebLaunched = false;
        if (sCheckSessionValidity) {
            sCheckSessionValidity = false;
            callStartProxyAPI();
        }
        removeSessionValidator();
    }

    private void removeSessionValidator() {
        PreferenceManager.getInstance().deleteKey(PreferenceManager.KEY_JOSSO_SESSION_EXPIRY_TIME);
        if (mSessionValidityHandler != null) {
            mSessionValidityHandler.removeCallbacks(mSessionValidityRunnable);
        }
    }

    /**
     * Returns the value just stored.
     */
    public static boolean setCheckSessionValidity(boolean checkSessionValidity) {
        sCheckSessionValidity = checkSessionValidity;
        return sCheckSessionValidity;
    }

    /**
     * Registers before startProxy so the resulting state change reaches onSdStateChanged; the
     * progress layout stays until a session id arrives or launchWebLoginPage runs.
     */
    private void callStartProxyAPI() {
        showProgressBar();
        ReachAllApplication.registerSdStateCallback(this);
        SmiVpnSdk.startProxy();
    }

    private void showProgressBar() {
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        // Posts to the UI thread because callers include the executor task and the SOAP completion
        // callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressLayout.setVisibility(View.GONE);
            }
        });
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Inflates a fresh layout_tab_item for every tab and styles only the one at position as
     * selected; any failure is printed and can leave tabs partly styled.
     */
    private void updateTabView(int position) {
        try {

            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                LayoutInflater tabLayoutInflater = LayoutInflater.from(this);
                View tabView = tabLayoutInflater.inflate(R.layout.layout_tab_item, null);
                tabLayout.getTabAt(i).setCustomView(i == position ? getTabViewSelected(i, tabView) : getTabViewUnselected(i, tabView));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSdStateChanged(SdState sdState, SdReason sdReason) {
        // Unregisters first, so only the first state change after callStartProxyAPI is handled;
        // the state and reason values themselves are not inspected.
        ReachAllApplication.unRegisterSdStateCallback();
        String encryptedAsrtnId = PreferenceManager.getInstance().getString(
                PreferenceManager.KEY_JOSSO_ASSERTION_ID, null);

        try {
            if (!TextUtils.isEmpty(encryptedAsrtnId)) {
                // A stored assertion is decrypted and exchanged for a session id; a missing
                // assertion or a decrypt failure sends the user to the web login page.
                requestForSessionId(Utility.Decrypt(encryptedAsrtnId));
            } else {
                launchWebLoginPage();
            }
        } catch (Exception e) {
            e.printStackTrace();
            launchWebLoginPage();
        }
    }

    private void requestForSessionId(final String asrtnId) {

        // shutdown right after execute still lets the queued task run, then releases the thread.
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(new Runnable() {
            @Override
            public void run() {

                RetrofitSoapClient.getInstance().getSessionId(asrtnId, new RetrofitSoapClient.soapAPICompleteCallback() {
                    @Override
                    public void onSoapAPIComplete(String response) {

                        // "api_error", matched case-insensitively, leads to sign-off and the login
                        // page; any other response counts as success and only hides the progress
                        // layout.
                        if (response.equalsIgnoreCase("api_error")) {
                            String encryptSesnId = PreferenceManager.getInstance().getString(PreferenceManager.KEY_JOSSO_SESSION_ID, null);
                            requestSignoff(encryptSesnId);
                        } else {
                            hideProgressBar();
                        }
                    }
                });
            }
        });
        service.shutdown();
    }

    private void requestSignoff(String encryptedSesnId) {
        // With no stored session id, or one that cannot be decrypted, the web login page opens
        // directly.
        if(!TextUtils.isEmpty(encryptedSesnId)) {

            try {
                String sesnId = Utility.Decrypt(encryptedSesnId);
                RetrofitSoapClient.getInstance().signoffUser(sesnId, new RetrofitSoapClient.soapAPICompleteCallback() {
                    @Override
                    public void onSoapAPIComplete(String response) {
                        // Both stored ids are deleted whatever the sign-off response says, before
                        // the login page opens.
                        PreferenceManager.getInstance().deleteKey(PreferenceManager.KEY_JOSSO_ASSERTION_ID);
                        PreferenceManager.getInstance().deleteKey(PreferenceManager.KEY_JOSSO_SESSION_ID);
                        launchWebLoginPage();
                    }
                });

            }catch (Exception e) {
                e.printStackTrace();
                launchWebLoginPage();
            }

        }else{
            launchWebLoginPage();
        }
    }

    private void launchWebLoginPage() {
        // Ends the SDK session flag and the stored expiry, then opens WebLoginActivity and
        // finishes this activity; every failure path of the session check ends here.
        hideProgressBar();
        AppSession.getInstance().setSessionActive(false);
        PreferenceManager.getInstance().deleteKey(PreferenceManager.KEY_JOSSO_SESSION_EXPIRY_TIME);
        startActivity(new Intent(this, WebLoginActivity.class));
        this.finish();
    }

    private void showFirstTimeVpnInformation() {
        // The show flag is cleared before the dialog is built, so it stays off even if building
        // the dialog fails.
        PreferenceManager.getInstance().setBoolean(PreferenceManager.KEY_IS_SHOW_VPN_CONN_INFO, false);
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.layout_alert, null);
        final AlertDialog dialog;
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final TextView tvAlertCTA = alertLayout.findViewById(R.id.tv_alert_cta);
        alert.setView(alertLayout);
        // Not cancelable, so only the CTA click, which also logs a CLICK event, dismisses the
        // dialog.
        alert.setCancelable(false);
        dialog = alert.create();
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        tvAlertCTA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "VPN info popup");
                LordatraFirebaseAnalyticsManager.getInstance().trackEvent(EventType.CLICK, bundle);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void selectPage(int pageIndex) {
        // Moves the indicator at once, then selects the tab, which fires onTabSelected, or
        // onTabReselected if that tab is already selected.
        tabLayout.setScrollPosition(pageIndex, 0f, true);
        tabLayout.getTabAt(pageIndex).select();
    }
}
