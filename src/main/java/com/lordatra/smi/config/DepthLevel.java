package com.lordatra.smi.config;

/** The depth tunable of config.SdkSettings. */
public enum DepthLevel {
    DEFAULT(0);

    public final int value;

    DepthLevel(int value) {
        this.value = value;
    }
}
