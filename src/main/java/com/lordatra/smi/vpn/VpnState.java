package com.lordatra.smi.vpn;

/**
 * Health of the VPN tunnel; a code below 1 means it is down.
 */
public enum VpnState {
    DOWN(0),
    UP(1),
    SLOW(2);

    private final int code;

    VpnState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
