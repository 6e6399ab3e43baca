// Stand-in for the OpenVPN for Android engine (not on any registry): called members only.
package de.blinkt.openvpn.core;

/** Level of the VPN connection. */
public enum ConnectionStatus {
    LEVEL_START,
    LEVEL_CONNECTED,
    LEVEL_NOTCONNECTED
}
