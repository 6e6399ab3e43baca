// Stand-in for the OpenVPN for Android engine (not on any registry): keeps the level, builds no tunnel.
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.IBinder;

import de.blinkt.openvpn.VpnProfile;

/** The engine's VPN service: takes a profile to start and stops on request, reporting each level. */
public class OpenVPNService extends VpnService {

    static final String EXTRA_PROFILE = OpenVPNService.class.getName() + ".PROFILE";

    private final IOpenVPNServiceInternal.Stub binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
            stopSelf();
            return true;
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnProfile profile = intent != null ? (VpnProfile) intent.getSerializableExtra(EXTRA_PROFILE) : null;
        if (profile == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        VpnStatus.updateStateString("VPN_GENERATE_CONFIG", profile.mName, 0, ConnectionStatus.LEVEL_START);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return binder;
    }

    @Override
    public void onRevoke() {
        VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        stopSelf();
    }
}
