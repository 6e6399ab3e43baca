package com.lordatra.smi.config;

/** The VPN health-monitoring settings of the session (config.SessionTracker); monitoring is off by default. */
public enum VpnMonitorSettings {
    DEFAULT(10, 60, false);

    final int probeTimeoutSeconds;
    final int pollIntervalSeconds;
    final boolean monitoring;

    VpnMonitorSettings(int probeTimeoutSeconds, int pollIntervalSeconds, boolean monitoring) {
        this.probeTimeoutSeconds = probeTimeoutSeconds;
        this.pollIntervalSeconds = pollIntervalSeconds;
        this.monitoring = monitoring;
    }
}
