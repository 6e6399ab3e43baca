// Stand-in for the OpenVPN for Android engine (not on any registry): called members only.
package de.blinkt.openvpn;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;

/** A VPN profile: the parsed config options plus the apps the tunnel applies to. */
public class VpnProfile implements Serializable {

    public String mName;
    public HashSet<String> mAllowedAppsVpn = new HashSet<>();
    public boolean mAllowedAppsVpnAreDisallowed = true;

    /** Options of the config the profile was made from, one list of words per line. */
    public final List<List<String>> mOptions;

    public VpnProfile(List<List<String>> options) {
        mOptions = options;
    }
}
