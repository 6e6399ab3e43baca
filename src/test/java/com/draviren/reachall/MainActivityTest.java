package com.draviren.reachall;

import static com.draviren.reachall.utils.PreferenceManager.KEY_JOSSO_ASSERTION_ID;
import static com.draviren.reachall.utils.PreferenceManager.KEY_JOSSO_SESSION_EXPIRY_TIME;
import static com.draviren.reachall.utils.PreferenceManager.KEY_JOSSO_SESSION_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.draviren.reachall.network.RetrofitSoapClient;
import com.draviren.reachall.ui.WebLoginActivity;
import com.draviren.reachall.ui.profile.ProfileFragment;
import com.draviren.reachall.utils.PreferenceManager;
import com.draviren.reachall.utils.Utility;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.lordatra.freezone.model.AppModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.JossoStandIn;

/** Issue 8: the main screen (tabs, deep link, Back, events, session re-check, profile) as the program joins it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String CLASSROOM = "com.google.android.apps.classroom";
    private JossoStandIn josso;
    private int mark;

    @Before
    public void setUp() throws Exception {
        josso = WebViewPart.josso(); // points the SOAP client at the stand-in before it loads
        mark = FirebaseAnalytics.getInstance(null).getLoggedEvents().size();
    }

    @Test
    public void tabsBuildCatalogueFragmentsAndLogClicks() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(2, ((TabLayout) a.findViewById(R.id.tl_main_screen)).getTabCount());
        assertTabSelected(a, 0, "app");
        assertEquals(a.getPackageName(), shown(a).getArguments().getString("orgAppId"));

        clickTab(a, 1);
        assertTabSelected(a, 1, "web");
        Fragment websites = shown(a);
        clickTab(a, 1);
        assertNotSame(websites, shown(a));
        assertTabSelected(a, 1, "web");
        assertEquals(3, events("click").size());
    }

    @Test
    public void deepLinkOpensTheNamedAsset() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("reachall://open?asset=" + Uri.encode(CLASSROOM)));
        MainActivity a = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        assertEquals("asset=" + CLASSROOM, shown(a).getArguments().getString("deepLink"));
        assertTrue(started(a).contains("market://details?id=" + CLASSROOM));
        assertEquals(CLASSROOM, last("asset_clicked").getString("asset_id"));
        assertEquals(CLASSROOM, Utility.getAssetId());

        clickTab(a, 1);
        clickTab(a, 0); // a new apps catalogue does not follow the link again
        assertFalse(shown(a).getArguments().containsKey("deepLink"));
        assertTrue(started(a).isEmpty());
        assertEquals(1, events("asset_clicked").size());
    }

    @Test
    public void websiteOpensInCatalogueAndBackClosesItFirst() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickTab(a, 1);
        AppModel site = openFirstListed(a);
        WebView web = shown(a).requireView().findViewById(R.id.wv_lordatra);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(site.getId(), shadowOf(web).getLastLoadedUrl());
        assertEquals(site.getId(), last("asset_clicked").getString("asset_id"));
        last("web_view_init");

        a.onBackPressed();
        assertEquals(View.GONE, web.getVisibility());
        last("web_view_exit");
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void eventsCarryCommonParamsAndDestroyLogsExit() {
        PreferenceManager prefs = PreferenceManager.getInstance();
        prefs.setString("parent_app_id", "org.example.parent");
        prefs.setString("userSelectedOrg", "EMEF Ceará");
        prefs.setString("user_name", "Ana");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("org.example.parent", shown(c.get()).getArguments().getString("orgAppId"));
        c.pause().stop().destroy();

        List<FirebaseAnalytics.Event> all = events(null);
        assertEquals("app_exit", all.get(all.size() - 1).name);
        Bundle sd = last("sd_status");
        String title = c.get().getString(R.string.sd_status_title);
        assertTrue(sd.keySet().stream().anyMatch(k -> title.equals(sd.getString(k))));
        String deviceId = Settings.Secure.getString(c.get().getContentResolver(), Settings.Secure.ANDROID_ID);
        for (FirebaseAnalytics.Event e : all) {
            assertEquals(deviceId, e.params.getString("did"));
            assertEquals("EMEF Ceará", e.params.getString("univ_name"));
            assertEquals("org.example.parent", e.params.getString("parent_apid"));
            assertEquals("", e.params.getString("child_apid"));
            assertEquals(Utility.getAssetId(), e.params.getString("asset_id"));
            assertEquals("Ana", e.params.getString("user_name"));
            assertTrue(e.params.getString("lt").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d[+-]\\d{4}"));
            assertTrue(e.params.getString("tz").matches("[+-]\\d{4}"));
            assertTrue(e.params.getString("ts_utc").endsWith("+0000"));
        }
    }

    @Test
    public void timerStaysClearedWithoutAssertionOrWithWebsiteOpen() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        View progress = c.get().findViewById(R.id.ll_main_progress);
        assertEquals(0, awayFifteenMinutes(c));
        assertEquals(View.GONE, progress.getVisibility());

        storeAssertion("ra" + System.nanoTime());
        clickTab(c.get(), 1);
        openFirstListed(c.get());
        assertEquals(0, awayFifteenMinutes(c));
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void recheckAfterFifteenMinutesAccepted() throws Exception {
        String user = "ra" + System.nanoTime();
        storeAssertion(user);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        long paused = System.currentTimeMillis();
        assertEquals(paused + 900000, awayFifteenMinutes(c), 1000);
        View progress = c.get().findViewById(R.id.ll_main_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(0, PreferenceManager.getInstance().getLong(KEY_JOSSO_SESSION_EXPIRY_TIME));

        WebViewPart.await(() -> progress.getVisibility() == View.GONE);
        assertEquals(user, josso.userOfSession(Utility.Decrypt(pref(KEY_JOSSO_SESSION_ID))));
        assertFalse(c.get().isFinishing());
    }

    @Test
    public void recheckAfterFifteenMinutesRefusedSignsOffAndOpensLogin() throws Exception {
        String user = "ra" + System.nanoTime();
        String assertion = storeAssertion(user);
        RetrofitSoapClient.getInstance().getSessionId(assertion, r -> { }); // used up: the re-check is refused
        String session = Utility.Decrypt(pref(KEY_JOSSO_SESSION_ID));
        assertEquals(user, josso.userOfSession(session));

        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(awayFifteenMinutes(c) > 0);
        WebViewPart.await(c.get()::isFinishing);
        assertNull(josso.userOfSession(session));
        assertNull(pref(KEY_JOSSO_ASSERTION_ID));
        assertNull(pref(KEY_JOSSO_SESSION_ID));
        assertTrue(started(c.get()).contains(WebLoginActivity.class.getName()));
        WebViewPart.await(() -> c.get().findViewById(R.id.ll_main_progress).getVisibility() == View.GONE);
    }

    @Test
    public void unreadableStoredIdsOpenLoginOnRecheckAndLogout() throws Exception {
        String unreadable = "9C335687495C3DF886B040D35EE4CD44"; // e.g. stored in plain text when encryption failed
        PreferenceManager.getInstance().setString(KEY_JOSSO_ASSERTION_ID, unreadable);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(awayFifteenMinutes(c) > 0);
        WebViewPart.await(c.get()::isFinishing);
        assertTrue(started(c.get()).contains(WebLoginActivity.class.getName()));
        WebViewPart.await(() -> c.get().findViewById(R.id.ll_main_progress).getVisibility() == View.GONE);

        PreferenceManager.getInstance().setString(KEY_JOSSO_SESSION_ID, unreadable);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.logoutUser();
        WebViewPart.await(a::isFinishing);
        assertTrue(started(a).contains(WebLoginActivity.class.getName()));
    }

    @Test
    public void profileShowsSignedInUserAndLogoutEndsTheSession() throws Exception {
        String user = "ra" + System.nanoTime();
        RetrofitSoapClient.getInstance().getSessionId(storeAssertion(user), r -> { }); // as the web login does
        String session = Utility.Decrypt(pref(KEY_JOSSO_SESSION_ID));
        boolean[] signedOut = {false};
        FirebaseAuth.getInstance().addAuthStateListener(auth -> signedOut[0] = true);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        a.getSupportActionBar().getCustomView().findViewById(R.id.tv_actionbar_profile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(a) instanceof ProfileFragment);
        assertEquals(user, ((TextView) a.findViewById(R.id.tv_full_name)).getText().toString());
        assertEquals(user + "@university.example", ((TextView) a.findViewById(R.id.tv_email_profile)).getText().toString());

        a.findViewById(R.id.tv_logout_profile).performClick();
        assertTrue(signedOut[0]);
        WebViewPart.await(a::isFinishing);
        assertNull(josso.userOfSession(session));
        c.pause(); // the finishing main screen is paused, then the login screen resumed
        assertNull(pref(KEY_JOSSO_ASSERTION_ID));
        assertNull(pref(KEY_JOSSO_SESSION_ID));
        assertEquals(0, PreferenceManager.getInstance().getLong(KEY_JOSSO_SESSION_EXPIRY_TIME));
        assertTrue(started(a).contains(WebLoginActivity.class.getName()));
        WebLoginActivity login = Robolectric.buildActivity(WebLoginActivity.class).setup().get();
        assertEquals(WebViewPart.loginUrl(), WebViewPart.await(() -> shadowOf((WebView) login.findViewById(R.id.wv_login)).getLastLoadedUrl()));
        assertFalse(login.isFinishing());
    }

    /** Tab styles, action-bar title, the shown fragment's arguments and the last CLICK event for a selection. */
    private void assertTabSelected(MainActivity a, int selected, String category) {
        int[] titles = {R.string.title_apps, R.string.title_websites};
        int[][] icons = {{R.drawable.ic_apps_unselected, R.drawable.ic_web_unselected},
                {R.drawable.ic_apps_selected, R.drawable.ic_web_selected}};
        TabLayout tabs = a.findViewById(R.id.tl_main_screen);
        for (int i = 0; i < 2; i++) {
            View tab = tabs.getTabAt(i).getCustomView();
            boolean on = i == selected;
            TextView title = tab.findViewById(R.id.tv_tab_title);
            assertEquals(a.getString(titles[i]), title.getText().toString());
            assertEquals(a.getColor(on ? R.color.tab_name_selected : R.color.tab_name_unselected), title.getCurrentTextColor());
            ImageView icon = tab.findViewById(R.id.iv_img_tab);
            assertEquals(icons[on ? 1 : 0][i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals(on ? View.VISIBLE : View.INVISIBLE, tab.findViewById(R.id.tab_view_underline).getVisibility());
        }
        String title = a.getString(titles[selected]);
        assertTrue(a.getSupportActionBar().isShowing());
        assertEquals(title, ((TextView) a.getSupportActionBar().getCustomView().findViewById(R.id.tv_actionbar_title)).getText().toString());
        Bundle args = shown(a).getArguments();
        assertEquals("userid", args.getString("UserId"));
        assertEquals(category, args.getString("category"));
        assertFalse(args.containsKey("deepLink"));
        Bundle click = last("click");
        assertEquals("bottom_navigator", click.getString("type"));
        assertEquals(title, click.getString("page_selected"));
    }

    private static void clickTab(MainActivity a, int position) {
        TabLayout tabs = a.findViewById(R.id.tl_main_screen);
        ((View) tabs.getTabAt(position).getCustomView().getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static AppModel openFirstListed(MainActivity a) {
        ListView list = shown(a).requireView().findViewById(R.id.lv_lordatra_assets);
        shadowOf(list).performItemClick(0);
        return (AppModel) list.getItemAtPosition(0);
    }

    /** Leaves the screen for 15 minutes and comes back; the expiry stored while away (0: none). */
    private static long awayFifteenMinutes(ActivityController<MainActivity> c) {
        c.pause();
        long expiry = PreferenceManager.getInstance().getLong(KEY_JOSSO_SESSION_EXPIRY_TIME);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        c.resume();
        return expiry;
    }

    /** Signs the user in at the stand-in and stores the new assertion as the login does; the assertion. */
    private static String storeAssertion(String user) throws Exception {
        String redirect = WebViewPart.submitLogin(WebViewPart.loginUrl(), user, "pw");
        String assertion = Uri.parse(redirect).getQueryParameter("josso_assertion_id");
        PreferenceManager.getInstance().setString(KEY_JOSSO_ASSERTION_ID, Utility.Encrypt(assertion));
        return assertion;
    }

    private static String pref(String key) {
        return PreferenceManager.getInstance().getString(key, null);
    }

    /** Activities started from a: class names, or the data of implicit intents. */
    private static List<String> started(Activity a) {
        List<String> all = new ArrayList<>();
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            all.add(i.getComponent() != null ? i.getComponent().getClassName() : i.getDataString());
        }
        return all;
    }

    /** Events of that name (all when null) logged in this test. */
    private List<FirebaseAnalytics.Event> events(String name) {
        List<FirebaseAnalytics.Event> all = FirebaseAnalytics.getInstance(null).getLoggedEvents();
        List<FirebaseAnalytics.Event> mine = new ArrayList<>();
        for (FirebaseAnalytics.Event e : all.subList(mark, all.size())) {
            if (name == null || name.equals(e.name)) mine.add(e);
        }
        return mine;
    }

    private Bundle last(String name) {
        List<FirebaseAnalytics.Event> found = events(name);
        assertFalse("no " + name + " event", found.isEmpty());
        return found.get(found.size() - 1).params;
    }
}
