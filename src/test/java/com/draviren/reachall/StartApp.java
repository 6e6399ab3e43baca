package com.draviren.reachall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.draviren.reachall.utils.PreferenceManager;
import com.draviren.reachall.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AnalyticsGatewayStandIn;
import standin.ChatStandIn;
import standin.JossoStandIn;

/**
 * The README's start command: starts the stand-ins on loopback, launches the manifest's launcher activity under
 * Robolectric and signs in as a new user would, printing each screen. Not a test (no Test suffix):
 * mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        JossoStandIn josso = WebViewPart.josso();
        AnalyticsGatewayStandIn analytics = new AnalyticsGatewayStandIn(AnalyticsGatewayStandIn.DEFAULT_DATA);
        ChatStandIn chat = new ChatStandIn();
        System.setProperty("reachall.analytics.gateway", analytics.baseUrl());
        System.setProperty("reachall.chat.url", chat.url());
        say("stand-ins: JOSSO " + josso.baseUrl() + ", analytics " + analytics.baseUrl() + ", chat " + chat.url());
        try {
            signIn(josso, "ra20240001", "my-password");
        } finally {
            analytics.stop();
            chat.stop();
        }
    }

    private static void signIn(JossoStandIn josso, String user, String password) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity login = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        say("\n== 1. start (launcher activity resumed, proxy started)");
        screen(login);

        WebView web = login.findViewById(R.id.wv_login);
        String page = WebViewPart.await(() -> shadowOf(web).getLastLoadedUrl());
        say("\n== 2. login page (after the SD state callback)");
        screen(login);
        say("  page shows: " + WebViewPart.get(page)
                .replaceAll("<input type=\"(\\w+)\"(?: name=\"([^\"]*)\")?(?: value=\"([^\"]*)\")?/>", "[$1 $2 $3]")
                .replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim());

        say("\n== 3. credentials to the form: user=" + user + ", password=" + password.replaceAll(".", "*"));
        String redirect = WebViewPart.submitLogin(page, user, password);
        say("  redirect: " + redirect);
        say("  WebViewClient takes it over: " + WebViewPart.navigate(web, redirect));
        WebViewPart.await(login::isFinishing);
        screen(login);

        Intent next = shadowOf(login).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(activityClass(next), next).setup().get();
        say("\n== 4. main screen");
        screen(main);
        String session = Utility.Decrypt(PreferenceManager.getInstance().getString(PreferenceManager.KEY_JOSSO_SESSION_ID, null));
        say("  SSO session " + session + " of user " + josso.userOfSession(session));
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void screen(Activity activity) {
        say("  activity: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        views(activity.findViewById(android.R.id.content), "    ");
        say("  prefs: " + activity.getSharedPreferences("reachallpref", Context.MODE_PRIVATE).getAll().keySet());
    }

    private static void views(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() > 0) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id made at run time has no name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof WebView) line.append(" url=").append(shadowOf((WebView) view).getLastLoadedUrl());
        say(line.toString());
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }

    private static void say(String line) {
        System.out.println(line);
    }
}
