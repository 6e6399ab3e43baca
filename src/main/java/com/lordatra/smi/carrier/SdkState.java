package com.lordatra.smi.carrier;

import com.lordatra.smi.SmiManager;

import org.json.JSONArray;

/** The device registration state that DeviceInfoReporter sends and records. */
public final class SdkState {
    /** 1 after the device info was accepted, 0 after it failed. */
    public static int profileId;
    /** Whether the sponsored-data session is open (set by SdSession). */
    public static boolean connected;

    private SdkState() {
    }

    public static JSONArray getPackageList() {
        return new JSONArray(SmiManager.getInstance().getPackageList());
    }
}
