// Stand-in for the OpenVPN for Android engine (not on any registry): called members only.
package de.blinkt.openvpn.core;

import android.content.Context;

/** One line of the engine's log. */
public class LogItem {

    private final String message;

    public LogItem(String message) {
        this.message = message;
    }

    public String getString(Context context) {
        return message;
    }
}
