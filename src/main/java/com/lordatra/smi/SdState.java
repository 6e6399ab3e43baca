package com.lordatra.smi;

/**
 * Sponsored-data state, each with the status code(s) the backend session reports for it.
 * Codes 2 and 6 are the statuses under which a session proceeds; both mean the data is sponsored.
 */
public enum SdState {
    SD_NOT_AVAILABLE(0),
    WIFI(1),
    SD_AVAILABLE(2, 6);

    private final int[] codes;

    SdState(int... codes) {
        this.codes = codes;
    }

    public int getStatusCode() {
        return codes[0];
    }

    public static SdState valueOf(int code) {
        for (SdState state : values()) {
            for (int c : state.codes) {
                if (c == code) {
                    return state;
                }
            }
        }
        throw new IllegalArgumentException(String.valueOf(code));
    }
}
