package com.lordatra.smi.config;

/**
 * The result codes for the gateway's limit replies (ChannelHandler.SdStatus of the same names). The SDK's own
 * values are not in this source; these follow its result codes (100000 ... 100020).
 */
public enum VpnErrorCode {
    USER_LIMIT_A(100021), USER_LIMIT_B(100022), USER_LIMIT_C(100023), USER_LIMIT_D(100024),
    PROMO_LIMIT_A(100025), PROMO_LIMIT_B(100026), PROMO_LIMIT_C(100027), PROMO_LIMIT_D(100028);

    private final int code;

    VpnErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
