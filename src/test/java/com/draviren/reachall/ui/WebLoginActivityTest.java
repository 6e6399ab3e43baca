package com.draviren.reachall.ui;

import static com.draviren.reachall.utils.PreferenceManager.KEY_JOSSO_ASSERTION_ID;
import static com.draviren.reachall.utils.PreferenceManager.KEY_JOSSO_SESSION_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.draviren.reachall.MainActivity;
import com.draviren.reachall.R;
import com.draviren.reachall.ReachAllApplication;
import com.draviren.reachall.WebViewPart;
import com.draviren.reachall.network.ISoapApiService;
import com.draviren.reachall.network.RetrofitSoapClient;
import com.draviren.reachall.utils.PreferenceManager;
import com.draviren.reachall.utils.Utility;
import com.lordatra.smi.SmiResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import standin.JossoStandIn;

/** The login job (issue 7) against the JOSSO stand-in: new login, stored assertion accepted, refused or
 * unreadable, a session answer without an id, repeated SD state changes, empty password. */
@RunWith(RobolectricTestRunner.class)
public class WebLoginActivityTest {
    private JossoStandIn josso;

    @Before
    public void setUp() throws Exception {
        josso = WebViewPart.josso();
    }

    private static String pref(String key) {
        return PreferenceManager.getInstance().getString(key, null);
    }

    private static String loadedUrl(WebLoginActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.wv_login)).getLastLoadedUrl();
    }

    private static String assertionOf(String redirect) {
        return Uri.parse(redirect).getQueryParameter("josso_assertion_id");
    }

    /** gateway with the assertion requests answered by answer. */
    private static ISoapApiService assertionAnswer(ISoapApiService gateway, Function<String, Observable<ResponseBody>> answer) {
        return new ISoapApiService() {
            public Observable<ResponseBody> postSessionAuthRequest(String body) { return answer.apply(body); }
            public Observable<ResponseBody> postSessionCheckRequest(String body) { return gateway.postSessionCheckRequest(body); }
            public Observable<ResponseBody> postSignoffRequest(String body) { return gateway.postSignoffRequest(body); }
        };
    }

    private static void assertMainOpened(WebLoginActivity activity) throws Exception {
        WebViewPart.await(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newLoginStoresTokensAndOpensMain() throws Exception {
        WebLoginActivity activity = Robolectric.buildActivity(WebLoginActivity.class).setup().get();
        String page = WebViewPart.await(() -> loadedUrl(activity)); // loaded from the SD state callback
        assertEquals(WebViewPart.loginUrl(), page);

        String user = "ra" + System.nanoTime();
        String redirect = WebViewPart.submitLogin(page, user, "pw-" + user);
        assertTrue(WebViewPart.navigate(activity.findViewById(R.id.wv_login), redirect));
        assertMainOpened(activity);

        String storedAssertion = pref(KEY_JOSSO_ASSERTION_ID);
        assertNotEquals(assertionOf(redirect), storedAssertion);
        assertNotEquals(storedAssertion, Utility.Encrypt(assertionOf(redirect)));
        assertEquals(assertionOf(redirect), Utility.Decrypt(storedAssertion));
        assertEquals(user, josso.userOfSession(Utility.Decrypt(pref(KEY_JOSSO_SESSION_ID))));
    }

    @Test
    public void storedAssertionIsAccepted() throws Exception {
        String user = "ra" + System.nanoTime();
        String assertion = assertionOf(WebViewPart.submitLogin(WebViewPart.loginUrl(), user, "pw"));
        PreferenceManager.getInstance().setString(KEY_JOSSO_ASSERTION_ID, Utility.Encrypt(assertion));

        WebLoginActivity activity = Robolectric.buildActivity(WebLoginActivity.class).setup().get();
        assertMainOpened(activity);
        assertNull(loadedUrl(activity));
        assertEquals(user, josso.userOfSession(Utility.Decrypt(pref(KEY_JOSSO_SESSION_ID))));
    }

    @Test
    public void refusedAssertionSignsOffAndShowsLoginPage() throws Exception {
        String user = "ra" + System.nanoTime();
        String assertion = assertionOf(WebViewPart.submitLogin(WebViewPart.loginUrl(), user, "pw"));
        PreferenceManager.getInstance().setString(KEY_JOSSO_ASSERTION_ID, Utility.Encrypt(assertion));
        String[] result = new String[1];
        RetrofitSoapClient.getInstance().getSessionId(assertion, r -> result[0] = r); // an earlier run used it up
        assertEquals(RetrofitSoapClient.SOAP_API_SUCCESS, result[0]);
        String session = Utility.Decrypt(pref(KEY_JOSSO_SESSION_ID));
        assertEquals(user, josso.userOfSession(session));

        WebLoginActivity activity = Robolectric.buildActivity(WebLoginActivity.class).setup().get();
        assertEquals(WebViewPart.loginUrl(), WebViewPart.await(() -> loadedUrl(activity)));
        assertNull(josso.userOfSession(session));
        assertNull(pref(KEY_JOSSO_ASSERTION_ID));
        assertNull(pref(KEY_JOSSO_SESSION_ID));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void furtherStateChangesWhileTheSessionIsRequestedAreIgnored() throws Exception {
        String user = "ra" + System.nanoTime();
        String assertion = assertionOf(WebViewPart.submitLogin(WebViewPart.loginUrl(), user, "pw"));
        PreferenceManager.getInstance().setString(KEY_JOSSO_ASSERTION_ID, Utility.Encrypt(assertion));
        RetrofitSoapClient client = RetrofitSoapClient.getInstance();
        ISoapApiService gateway = client.service;
        AtomicInteger requests = new AtomicInteger();
        client.service = assertionAnswer(gateway, body -> { // the SDK reports again while the first request runs
            if (requests.incrementAndGet() == 1) ((ReachAllApplication) RuntimeEnvironment.getApplication()).onChange(new SmiResult());
            return gateway.postSessionAuthRequest(body);
        });
        try {
            WebLoginActivity activity = Robolectric.buildActivity(WebLoginActivity.class).setup().get();
            assertMainOpened(activity);
            Thread.sleep(500); // time for a second request
            assertEquals(1, requests.get());
            assertEquals(user, josso.userOfSession(Utility.Decrypt(pref(KEY_JOSSO_SESSION_ID))));
        } finally {
            client.service = gateway;
        }
    }

    @Test
    public void unreadableStoredIdsAreClearedAndLoginPageShown() throws Exception {
        // Ids this build cannot decrypt, e.g. a plain assertion stored when its encryption failed.
        String unreadable = "9C335687495C3DF886B040D35EE4CD44";
        PreferenceManager.getInstance().setString(KEY_JOSSO_ASSERTION_ID, unreadable);
        WebLoginActivity first = Robolectric.buildActivity(WebLoginActivity.class).setup().get();
        assertEquals(WebViewPart.loginUrl(), WebViewPart.await(() -> loadedUrl(first)));
        assertNull(pref(KEY_JOSSO_ASSERTION_ID));

        String assertion = assertionOf(WebViewPart.submitLogin(WebViewPart.loginUrl(), "ra" + System.nanoTime(), "pw"));
        RetrofitSoapClient.getInstance().getSessionId(assertion, r -> { }); // used up: it is refused
        PreferenceManager.getInstance().setString(KEY_JOSSO_ASSERTION_ID, Utility.Encrypt(assertion));
        PreferenceManager.getInstance().setString(KEY_JOSSO_SESSION_ID, unreadable);
        WebLoginActivity second = Robolectric.buildActivity(WebLoginActivity.class).setup().get();
        assertEquals(WebViewPart.loginUrl(), WebViewPart.await(() -> loadedUrl(second)));
        assertNull(pref(KEY_JOSSO_ASSERTION_ID));
        assertFalse(second.isFinishing());
    }

    @Test
    public void sessionAnswerWithoutSessionIdShowsLoginPage() throws Exception {
        PreferenceManager.getInstance().setString(KEY_JOSSO_ASSERTION_ID, Utility.Encrypt("9C335687495C3DF886B040D35EE4CD44"));
        RetrofitSoapClient client = RetrofitSoapClient.getInstance();
        ISoapApiService gateway = client.service;
        client.service = assertionAnswer(gateway, body -> Observable.just(ResponseBody.create(null,
                "<ResolveAuthenticationAssertionResponse><ssoSessionId/></ResolveAuthenticationAssertionResponse>")));
        try {
            WebLoginActivity activity = Robolectric.buildActivity(WebLoginActivity.class).setup().get();
            assertEquals(WebViewPart.loginUrl(), WebViewPart.await(() -> loadedUrl(activity)));
            assertNull(pref(KEY_JOSSO_ASSERTION_ID));
            assertNull(pref(KEY_JOSSO_SESSION_ID));
        } finally {
            client.service = gateway;
        }
    }

    @Test
    public void emptyPasswordIsRefusedByTheForm() throws Exception {
        WebLoginActivity activity = Robolectric.buildActivity(WebLoginActivity.class).setup().get();
        String page = WebViewPart.await(() -> loadedUrl(activity));

        assertNull(WebViewPart.submitLogin(page, "ra" + System.nanoTime(), ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(pref(KEY_JOSSO_ASSERTION_ID));
        assertNull(pref(KEY_JOSSO_SESSION_ID));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
