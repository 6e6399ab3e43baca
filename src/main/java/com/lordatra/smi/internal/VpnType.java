package com.lordatra.smi.internal;

/**
 * Kind of VPN session the SDK runs.
 */
public enum VpnType {
    IN_APP
}
