/*
 * Keeps the app running as a foreground service with a silent notification on API 26 and later.
 * When the user removes the task, it stores a session expiry, stops itself, and 200 ms later kills
 * the app's main and ":openvpn" processes. MainActivity.onCreate starts it; binding is refused and
 * it asks not to be restarted after being killed.
 */
package com.draviren.reachall;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.draviren.reachall.utils.PreferenceManager;
import com.draviren.reachall.utils.Utility;

import java.util.List;

public class MyService extends Service {
    private static String TAG = "MyService";


    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; any bind attempt throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public MyService(){
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "service_channel";
            // IMPORTANCE_LOW gives the required foreground notification a silent channel; a channel
            // of IMPORTANCE_NONE is refused for a foreground notification.
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_LOW);

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            Notification notification = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
                                            .setSmallIcon(R.drawable.ic_logo_notification)
                                            .build();

            // Id 1000 identifies the notification; after startForegroundService the system
            // requires this call soon, or it faults the app.
            startForeground(1000, notification);

        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        try {
            // Same key and 15-minute offset as MainActivity.addSessionValidator; this one is
            // written here because the processes are killed below, so no onPause timer can outlive
            // them.
            PreferenceManager.getInstance().setLong(PreferenceManager.KEY_JOSSO_SESSION_EXPIRY_TIME,
                    System.currentTimeMillis() + Utility.SENA_SESSION_EXPIRY_TIME);

            stopForeground(true);
            stopSelf();
            // Created on the main thread, where service callbacks run, so the kill runnable runs
            // on the main looper 200 ms later.
            Handler handler = new Handler();
            // Kills the app's own processes, including the VPN process, shortly after the task is removed.
            Runnable runnable = new Runnable() {
                public void run() {

                    ActivityManager manager = ((ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE));
                    if (manager != null) {
                        List<ActivityManager.RunningAppProcessInfo> services = manager.getRunningAppProcesses();
                        boolean killOwn = false;
                        for (int i = 0; i < services.size(); i++) {

                            ActivityManager.RunningAppProcessInfo appInfo = services.get(i);
                            // Matches, case-insensitively, only the main process and the
                            // ":openvpn" process by exact name. This process is killed last, after
                            // the loop, so the others are killed first.
                            if ((appInfo.processName.equalsIgnoreCase(getPackageName() + ":openvpn")) ||
                                    (appInfo.processName.equalsIgnoreCase(getPackageName()))) {
                                // Killing this process inside the loop would stop it before the
                                // other matching processes were handled.
                                if (appInfo.pid == android.os.Process.myPid()) killOwn = true;
                                else android.os.Process.killProcess(appInfo.pid);
                            }
                        }
                        if (killOwn) android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            };
            handler.postDelayed(runnable, 200);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the system does not recreate the service after killing it, and
        // the start intent is ignored.
        return START_NOT_STICKY;
    }


    public static String getTag() {
        return TAG;
    }

}
