package com.lordatra.smi.wrapper;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.VpnStatus;

/**
 * Holds the VPN profile of the current session until the VPN service launches it.
 */
public final class SmiSessionManager {

    private static SmiSessionManager instance;

    private VpnProfile profile;

    public static synchronized SmiSessionManager getInstance() {
        if (instance == null) {
            instance = new SmiSessionManager();
        }
        return instance;
    }

    public void setProfile(VpnProfile vpnProfile) {
        profile = vpnProfile;
    }

    /** The session's profile while the VPN is active, else null. */
    public VpnProfile getActiveProfile() {
        return VpnStatus.isVPNActive() ? profile : null;
    }

    public VpnProfile getConfig() {
        return profile;
    }

    public VpnProfile getSession() {
        return profile;
    }
}
