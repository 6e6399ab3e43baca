package com.lordatra.smi.carrier;

/** The SIM operator and device id ProvisionThread last saw. */
public final class SimInfo {
    public static String simOperator;
    public static String simOperatorName;
    public static String deviceId;

    private SimInfo() {
    }
}
