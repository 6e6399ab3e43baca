// Stand-in for the OpenVPN for Android engine (not on any registry): called members only.
package de.blinkt.openvpn;

import android.content.Context;

/** Keeps the application context the engine runs with. */
public final class VpnCore {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
