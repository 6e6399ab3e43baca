package com.lordatra.smi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.draviren.reachall.R;
import com.draviren.reachall.ReachAllApplication;
import com.lordatra.smi.config.SdSession;
import com.lordatra.smi.internal.MessagingType;
import com.lordatra.smi.internal.SmiController;
import com.lordatra.smi.internal.SmiFallbackHandler;
import com.lordatra.smi.ui.VpnPermissionActivity;
import com.lordatra.smi.util.PreferenceStore;
import com.lordatra.smi.vpn.VpnState;
import com.lordatra.smi.wrapper.SmiSessionManager;
import com.lordatra.smi.wrapper.SmiVPNHandler;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Issue 9: each SmiVpnSdk call runs through the SDK's own classes to the result they compute. */
@RunWith(RobolectricTestRunner.class)
public class SmiVpnSdkTest {

    private static final int ICON = R.drawable.ic_logo_notification;
    private final List<SmiResult> changes = new CopyOnWriteArrayList<>();
    private ReachAllApplication app;

    @Before
    public void setUp() {
        app = (ReachAllApplication) RuntimeEnvironment.getApplication();
        ReachAllApplication.registerSdStateCallback((state, reason) -> {
            SmiResult result = new SmiResult(reason);
            result.setSdState(state);
            changes.add(result);
        });
    }

    @After
    public void tearDown() {
        ReachAllApplication.unRegisterSdStateCallback();
        VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
    }

    @Test
    public void initSponsoredDataStoresTheConfigurationOnly() throws Exception {
        // the Application's onCreate made the call with false
        SmiController controller = SmiController.getInstance();
        assertEquals(ReachAllApplication.API_KEY, controller.getApiKey());
        assertEquals(ICON, controller.getNotificationIcon());
        Field type = SmiController.class.getDeclaredField("messagingType");
        type.setAccessible(true);
        assertEquals(MessagingType.NOTIFICATION, type.get(controller));
        Thread.sleep(200);
        assertTrue(changes.isEmpty());
    }

    @Test
    public void initSponsoredDataWithStartRunsTheConnectFlow() throws Exception {
        SmiVpnSdk.initSponsoredData("key", app, ICON, MessagingType.NOTIFICATION, true);
        assertNotAvailable(SdReason.SD_NOT_AVAILABLE_GW_CONNECTION_FAILURE, awaitChange(1));
        assertEquals(MessagingType.NOTIFICATION, SmiController.getInstance().getMessagingType());
        assertServiceAction(SmiVPNHandler.getStopIntent(app));

        SmiVpnSdk.initSponsoredData("key", app, ICON, MessagingType.NOTIFICATION);
        assertNotAvailable(SdReason.SD_NOT_AVAILABLE_GW_CONNECTION_FAILURE, awaitChange(2));
    }

    @Test
    public void startProxyReportsTheComputedResultOnce() throws Exception {
        SmiVpnSdk.startProxy();
        assertNotAvailable(SdReason.SD_NOT_AVAILABLE_GW_CONNECTION_FAILURE, awaitChange(1));
        Thread.sleep(300);
        assertEquals(1, changes.size());
        assertEquals(ICON, SmiManager.getInstance().getNotificationIcon());
    }

    @Test
    public void stopProxyIsHandledBySmiIntentService() {
        SmiVpnSdk.stopProxy();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(SmiIntentService.class.getName(), intent.getComponent().getClassName());
        SdSession.clearPackage(app.getPackageName());
        SmiIntentService service = Robolectric.buildService(SmiIntentService.class, intent).create().get();
        service.onHandleIntent(intent);
        // the session was opened again for the package (the hidden server makes it "not available")
        assertTrue(SdSession.isPackageAvailable(app.getPackageName()));
    }

    @Test
    public void startSponsoredDataRunsTheConnectFlow() throws Exception {
        SmiVpnSdk.startSponsoredData();
        assertNotAvailable(SdReason.SD_NOT_AVAILABLE_GW_CONNECTION_FAILURE, awaitChange(1));
        assertTrue(SmiController.getInstance().isStarted());
        assertServiceAction(SmiVPNHandler.getStopIntent(app));
    }

    @Test
    public void stopSponsoredDataReportsTheStopAndStopsTheVpn() {
        SmiVpnSdk.stopSponsoredData();
        assertEquals(1, changes.size());
        assertNotAvailable(SdReason.SD_NOT_AVAILABLE_SD_STOP_API_CALL, changes.get(0));
        assertFalse(SmiController.getInstance().isStarted());
        assertServiceAction(SmiVPNHandler.getStopIntent(app));
    }

    @Test
    public void smiVpnHandlerStopStopsTheEngineUnderTheStoredIcon() throws Exception {
        SmiManager.getInstance().setNotificationIcon(-1); // a fresh process: the icon comes from the preferences
        Intent stop = SmiVPNHandler.getStopIntent(app);
        SmiVPNHandler handler = Robolectric.buildService(SmiVPNHandler.class, stop).create().get();
        assertEquals(ICON, shadowOf(handler).getLastForegroundNotification().getSmallIcon().getResId());

        IBinder engine = Robolectric.buildService(OpenVPNService.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class), engine);
        VpnStatus.updateStateString("CONNECTED", "", 0, ConnectionStatus.LEVEL_CONNECTED);
        Thread worker = new Thread(() -> handler.onHandleIntent(stop));
        worker.start();
        while (worker.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(VpnStatus.isVPNActive());
    }

    @Test
    public void getCurrentSdStateIsTheNewestState() {
        VpnStatus.StateListener engine = SmiFallbackHandler.getStateListener();
        engine.updateState("CONNECTED", "", 0, ConnectionStatus.LEVEL_CONNECTED);
        assertEquals(SdState.SD_AVAILABLE, SmiVpnSdk.getCurrentSdState());
        engine.updateState("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        assertEquals(SdState.SD_NOT_AVAILABLE, SmiVpnSdk.getCurrentSdState());
    }

    @Test
    public void vpnHealthCheckFollowsTheEngine() {
        assertTrue(SmiVpnSdk.vpnHealthCheck() < 1);
        VpnStatus.updateStateString("CONNECTED", "", 0, ConnectionStatus.LEVEL_CONNECTED);
        assertTrue(SmiVpnSdk.vpnHealthCheck() >= VpnState.UP.getCode());
    }

    @Test
    public void isVpnPermissionAcceptedIsPrepareNull() {
        assertFalse(SmiVpnSdk.isVpnPermissionAccepted());
        ShadowVpnService.setPrepareResult(null);
        assertTrue(SmiVpnSdk.isVpnPermissionAccepted());
    }

    @Test
    public void vpnPermissionActivityStartsTheVpnOnConsent() {
        SmiSessionManager.getInstance().setProfile(new VpnProfile(new ArrayList<>()));
        VpnPermissionActivity activity = askConsent();
        shadowOf(activity).receiveResult(new Intent("consent"), Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertServiceAction(SmiVPNHandler.getStartIntent(app));
        assertTrue(changes.isEmpty());
    }

    @Test
    public void vpnPermissionActivityReportsARefusal() {
        VpnPermissionActivity activity = askConsent();
        shadowOf(activity).receiveResult(new Intent("consent"), Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertEquals(1, changes.size());
        assertNotAvailable(SdReason.SD_NOT_AVAILABLE_FOR_DEVICE_OR_USER, changes.get(0));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void vpnPermissionActivityStartsTheVpnWhenAlreadyGranted() {
        SmiSessionManager.getInstance().setProfile(new VpnProfile(new ArrayList<>()));
        ShadowVpnService.setPrepareResult(null);
        VpnPermissionActivity activity = Robolectric.buildActivity(VpnPermissionActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertServiceAction(SmiVPNHandler.getStartIntent(app));
    }

    @Test
    public void setExcludedAppsKeepsTheStoredListAndStoresAddedPackages() {
        String key = SmiManager.decodeString(11, 0, '\0').intern();
        PreferenceStore.putStringSet(key, new HashSet<>(Collections.singletonList("a")));
        SmiManager manager = SmiManager.getInstance();
        manager.setExcludedApps(Collections.singletonList("a"));
        assertEquals(Collections.singleton("a"), PreferenceStore.getStringSet(key));
        manager.setExcludedApps(Arrays.asList("a", "b"));
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), PreferenceStore.getStringSet(key));
        assertEquals(Arrays.asList("a", "b"), manager.getPackageList());
    }

    private VpnPermissionActivity askConsent() {
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        VpnPermissionActivity activity = Robolectric.buildActivity(VpnPermissionActivity.class).setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals("consent", asked.intent.getAction());
        return activity;
    }

    private void assertServiceAction(Intent expected) {
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(expected.getComponent(), started.getComponent());
        assertEquals(expected.getAction(), started.getAction());
    }

    private static void assertNotAvailable(SdReason reason, SmiResult result) {
        assertEquals(SdState.SD_NOT_AVAILABLE, result.getSdState());
        assertEquals(reason, result.getSdReason());
    }

    private SmiResult awaitChange(int count) throws InterruptedException {
        for (int i = 0; i < 500 && changes.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, changes.size());
        return changes.get(count - 1);
    }
}
