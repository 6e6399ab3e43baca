package com.lordatra.smi.carrier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The provisioning settings: the "settings" block of the carrier response, kept as received. The names of its
 * entries are hidden in this source, so every setting keeps its default (no override, no bypass).
 */
public final class ProvisioningSettings {

    public enum Mode { DEFAULT }

    /** How QueryBuilder sends the device id. */
    public enum DeviceIdMode { SINGLE_ID, DUAL_ID }

    /** A URL that replaces the device-info endpoint when enabled. */
    public static final class Override {
        private final boolean enabled;
        private final String value;

        Override(boolean enabled, String value) {
            this.enabled = enabled;
            this.value = value;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isValid() {
            return enabled;
        }

        public String getValue() {
            return value;
        }

        public String getToken() {
            return value;
        }
    }

    private final JSONObject source;
    private final Override override = new Override(false, null);
    private final boolean bypass = false;

    public ProvisioningSettings() {
        this.source = new JSONObject();
    }

    public ProvisioningSettings(JSONObject settings) throws JSONException {
        this.source = settings;
    }

    /** The URL to use for a request; settings carry no rewrite, so it is the URL itself. */
    public static String resolveUrl(String url) {
        return url;
    }

    public Override getOverride() {
        return override;
    }

    public Override getSettings() {
        return override;
    }

    /** Whether requests go around the proxy; one flag under the names its callers use. */
    public boolean isHstsEnabled() {
        return bypass;
    }

    public boolean isRoaming() {
        return bypass;
    }

    public boolean isEnabled() {
        return bypass;
    }

    public boolean isConnected() {
        return bypass;
    }

    /** Settings are read once from the response; there is nothing to reload. */
    public void refresh() {
    }
}
