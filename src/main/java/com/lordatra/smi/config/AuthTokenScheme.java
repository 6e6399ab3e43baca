package com.lordatra.smi.config;

/** The auth-token scheme versions RequestSigner tells apart: raw id, interleaved, combined (and later ones). */
public enum AuthTokenScheme {
    primary(1), secondary(2), threshold(3);

    private final int value;

    AuthTokenScheme(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
