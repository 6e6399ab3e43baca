package com.draviren.reachall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.draviren.reachall.utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.Arrays;

/** Issue 8: MyService as MainActivity starts it, and what removing the task does. */
@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

    @Test
    public void mainScreenStartsItInTheForeground() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!MyService.class.getName().equals(intent.getComponent().getClassName()));

        MyService service = Robolectric.buildService(MyService.class, intent).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(1000, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("service_channel", notification.getChannelId());
        assertEquals(R.drawable.ic_logo_notification, notification.getSmallIcon().getResId());
        assertEquals(NotificationManager.IMPORTANCE_LOW,
                service.getSystemService(NotificationManager.class).getNotificationChannel("service_channel").getImportance());
    }

    @Test
    public void taskRemovedStoresExpiryStopsAndKillsOwnProcesses() {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(
                new RunningAppProcessInfo(pkg, 101, null), new RunningAppProcessInfo(pkg + ":openvpn", 102, null),
                new RunningAppProcessInfo(pkg + ":other", 103, null)));
        MyService service = Robolectric.buildService(MyService.class).create().get();

        long removed = System.currentTimeMillis();
        service.onTaskRemoved(new Intent());
        assertEquals(removed + 15 * 60 * 1000,
                PreferenceManager.getInstance().getLong(PreferenceManager.KEY_JOSSO_SESSION_EXPIRY_TIME), 1000);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(ShadowProcess.wasKilled(101));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(ShadowProcess.wasKilled(101));
        assertTrue(ShadowProcess.wasKilled(102));
        assertFalse(ShadowProcess.wasKilled(103));
    }
}
