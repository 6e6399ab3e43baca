package com.lordatra.smi;

import com.lordatra.smi.config.SdSession;

/**
 * Result of a sponsored-data request: state, reason and, when available, the VPN credentials of the session.
 */
public class SmiResult {
    private SdState sdState = SdState.SD_NOT_AVAILABLE;
    private SdReason sdReason = SdReason.SD_REASON_NONE;
    private String url;
    private String userName;
    private String password;
    private String vpnSdHost;
    private int vpnSdPort;

    public SmiResult() {
    }

    public SmiResult(SdSession session) {
        setZmi(session);
    }

    public SmiResult(SdReason sdReason) {
        this.sdReason = sdReason;
    }

    /** Takes the state and the VPN credentials from the backend session. */
    public void setZmi(SdSession session) {
        sdState = SdState.valueOf(session.getStatus());
        userName = session.getUserName();
        password = session.getPassword();
        vpnSdHost = session.getVpnSdHost();
        vpnSdPort = session.getVpnSdPort();
    }

    public SdState getSdState() {
        return sdState;
    }

    public void setSdState(SdState sdState) {
        this.sdState = sdState;
    }

    public SdReason getSdReason() {
        return sdReason;
    }

    public void setSdReason(SdReason sdReason) {
        this.sdReason = sdReason;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getVpnSdHost() {
        return vpnSdHost;
    }

    public int getVpnSdPort() {
        return vpnSdPort;
    }
}
