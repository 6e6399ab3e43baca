package com.lordatra.smi.config;

/** The auth-token scheme versions RequestSigner tells apart: raw id, interleaved, combined (and later ones). */
public enum Defaults {
    primary(1), secondary(2), threshold(3);

    private final int value;

    Defaults(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
