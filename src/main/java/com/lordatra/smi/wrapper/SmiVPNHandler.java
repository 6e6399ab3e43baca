/*
 * Handles VPN start and stop requests one at a time on an IntentService worker thread. Callers
 * build an intent with getStartIntent or getStopIntent and pass it to startSmiService; on Android
 * O and later that uses a foreground start, which onCreate answers by posting a foreground
 * notification. A start request initialises SmiController and launches OpenVPN with the session
 * config, but only once the session is ready. A stop request binds to OpenVPNService and lets the
 * connection callback stop the VPN and unbind. Meanwhile it polls the shared serviceBound flag
 * until the unbind happens or a time limit runs out.
 */
package com.lordatra.smi.wrapper;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lordatra.smi.R;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.SmiVpnSdk;
import com.lordatra.smi.internal.SmiController;
import com.lordatra.smi.internal.SmiFallbackHandler;

import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

public class SmiVPNHandler extends IntentService {
    private static final String TAG = "";
    private static final String START_VPN = "";
    private static final String STOP_VPN = "";
    /**
     * Mixing value used by decode, multiplied by each character's position before it is combined
     * with the per-call key.
     */
    private static long decodeKey = 5870168687913969780L;
    private static char[] encodedChars = new char[380];
    public SmiVPNHandler() {
        // IntentService uses this name for its worker thread.
        super(decode(0, '\0', 13).intern());
    }

    /**
     * Written by the binder callback on the main thread and read by the polling loop on the worker
     * thread, so all access goes through the synchronized getter and setter.
     */
    private boolean serviceBound = false;

    public static Intent getStartIntent(final Context context) {
        Intent intent = new Intent(context, SmiVPNHandler.class);
        // Built with the same decode arguments as the comparison in onHandleIntent, so this intent
        // takes the start branch there.
        intent.setAction(decode(115, '\ud873', 11).intern());
        return intent;
    }

    public static Intent getStopIntent(final Context context) {
        Intent intent = new Intent(context, SmiVPNHandler.class);
        // Matches the stop comparison in onHandleIntent through identical decode arguments.
        intent.setAction(decode(144, '\0', 10).intern());
        return intent;
    }

    /**
     * Exists only to stop the VPN once binding succeeds; the stop branch of onHandleIntent binds
     * it and then waits for it to clear serviceBound.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        private static final long MESSAGE_KEY = 4550575404147275760L;

        // Decodes an inline obfuscated string whose first char is the key
        private String decodeMessage(String s) {
            if (s.length() < 2) return "";
            char[] chars = s.toCharArray();
            char first = chars[0];
            char[] decoded = new char[chars.length - 1];
            for (int i = 1; i < chars.length; i++) {
                // The first character only seeds the mix and is dropped, so a three-character
                // input yields two characters; inputs shorter than two give an empty string.
                decoded[i - 1] = (char) (chars[i] ^ i * first ^ MESSAGE_KEY);
            }
            return new String(decoded);
        }

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Called when the connection with the service is established
            IOpenVPNServiceInternal mService = IOpenVPNServiceInternal.Stub.asInterface(service);
            // If no interface is returned, serviceBound keeps the value set by bindService, so the
            // stop loop waits out its full limit.
            if (mService == null) {
                return;
            }
            setServiceBound(true);
            try {
                mService.stopVPN(false);
                Log.i(SmiVpnSdk.TAG, decodeMessage("").intern());
                // Unbinding and clearing the flag release the waiting loop. If stopVPN throws, the
                // flag stays true, and onDestroy unbinds instead.
                unbindService(mConnection);
                setServiceBound(false);
            } catch (RemoteException e) {
                VpnStatus.logException(e);
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            setServiceBound(false);
        }
    };

    @Override
    public void onCreate() {
        Log.i(decode(13, '\u33cd', 18).intern(), decode(31, '\u3c5e', 8).intern());
        super.onCreate();
        // A service started with startForegroundService must call startForeground. The channel is
        // created first so that the notification's channel id refers to an existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannels();
            String ch_id = decode(39, '\u18c8', 10).intern();
            startForeground(98781,
                    new Notification.Builder(this, ch_id)
                            .setContentTitle(decode(49, '\0', 9).intern())
                            .setContentText(decode(58, '\ud13c', 15).intern())
                            .setSmallIcon(SmiManager.getInstance().getNotificationIcon())
                            .build());
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannels() {
        try {
            NotificationManager mNotificationManager =
                    getSystemService(NotificationManager.class);

            CharSequence name = getString(R.string.channel_name_background);
            String id = decode(39, '\u18c8', 10).intern();
            // The foreground notification uses this minimum-importance channel. Any failure while
            // creating channels is swallowed, so onCreate still continues.
            NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_MIN);
            mChannel.enableLights(false);
            mChannel.setLightColor(Color.DKGRAY);
            mNotificationManager.createNotificationChannel(mChannel);

            name = getString(R.string.channel_name_status);
            id = decode(365, '\0', 15).intern();
            mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);
            mNotificationManager.createNotificationChannel(mChannel);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only when the callback has not already done so, and the catch absorbs a race in
        // which it unbinds in between.
        if (getServiceBound()) {
            if (mConnection!=null)
                try {
                    unbindService(mConnection);
                } catch (Exception e) {
                }
        }
    }
    private synchronized boolean getServiceBound() {
        return serviceBound;
    }
    private synchronized void setServiceBound(boolean serviceBound) {
        this.serviceBound = serviceBound;
    }
    @Override
    public void onHandleIntent(Intent intent) {
        Log.i(SmiVpnSdk.TAG, decode(73, '\ubf85', 14).intern());
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        // SmiController.init runs before the readiness check, so the check sees an initialised
        // controller.
        if (action.equals(decode(115, '\ud873', 11).intern())) {
            SmiController.init();
            if (!SmiController.isSessionReady()) {
                Log.i(decode(13, '\u33cd', 18).intern(), decode(126, '\ud5d5', 6).intern());
                SmiController.logSessionNotReady();
                return;
            }
            Log.i(SmiVpnSdk.TAG, decode(132, '\uf623', 12).intern());
            VPNLaunchHelper.startOpenVpn(SmiSessionManager.getInstance().getConfig(), this);
        } else if (intent.getAction().equals(decode(144, '\0', 10).intern())) {
            Log.i(SmiVpnSdk.TAG, decode(154, '\u9313', 12).intern());
            // Binding is only needed while a VPN is active; otherwise the request goes to the
            // fallback handler.
            if (VpnStatus.isVPNActive()) {
                Log.i(SmiVpnSdk.TAG, decode(166, '\ubfb8', 18).intern());
                // bind to open vpn, stop will be done at Service Connected
                Intent resIntent = new Intent(this, OpenVPNService.class);
                resIntent.setAction(decode(184, '\0', 31).intern());
                // bindService returns false when binding fails, which leaves the flag false and
                // skips the loop.
                setServiceBound(bindService(resIntent, mConnection, Context.BIND_AUTO_CREATE));
                // The limit is checked before the increment and starts at 1, so the loop sleeps
                // 999 times at 20 ms, about 20 seconds at most. This blocks only the worker
                // thread, while the callback runs on the main thread.
                int timeout = 1;
                // wait until the connection callback has stopped the VPN and unbound
                while (getServiceBound()) {
                    if (timeout++ == 1000) {
                        break;
                    }
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        // An interrupt is only printed, and polling carries on.
                        e.printStackTrace();
                    }
                }
            } else {
                SmiFallbackHandler.handleFallback();
            }
        }
    }
    public static void startSmiService(Context context, Intent intent) {
        // On O and later, this foreground start pairs with the startForeground call in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(intent);
        else
            context.startService(intent);
    }

    // Decodes an obfuscated string from the encoded character table
    private static String decode(int offset, char key, int length) {
        // Character i is table entry offset+i, XOR i times decodeKey, XOR key, truncated to a
        // char. For example, decode(365, '\0', 15) reads entries 365 to 379, the last slot of the
        // 380-entry table.
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ key);
        }
        return new String(chars);
    }
}
