/*
 * Builds a URL-encoded parameter string once, at construction, and appends it to a caller-supplied
 * prefix. buildQuery gathers the SDK key, OS release, app version name, ProvisionThread.deviceId
 * and the SmiManager package name, joins them with decoded labels and separators, and picks the
 * device-id part by DeviceIdMode. The result and the enabled flag are afterwards only read through
 * getters.
 */
package com.lordatra.smi.carrier;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.lordatra.smi.SmiIntentService;
import com.lordatra.smi.SmiManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
* Builds the URL-encoded query string
*/
public final class QueryBuilder {
    private static long stringKey = 3644580202505798627L;
    private static char[] stringData = {};
    private String encodedQuery;
    private boolean enabled;
    private ProvisioningSettings.DeviceIdMode mode;

    /**
     * The query is computed here once; later changes to the device id or app state are not
     * reflected in it.
     */
    public QueryBuilder(boolean enabled, String additionQuery, ProvisioningSettings.DeviceIdMode mode) {
        this.enabled = enabled;
        this.mode = mode;
        encodedQuery = buildQuery(additionQuery);
    }

    // Decodes an obfuscated string from the character table
    private static String decodeString(int offset, char key, int length) {
        if (offset + length > stringData.length) return ""; // blank table: decode nothing
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // Same scheme as the other decoders: each table char is XORed with its index times
            // stringKey and with key.
            chars[i] = (char) (stringData[offset + i] ^ i * stringKey ^ key);
        }
        return new String(chars);
    }

    private String buildQuery(String additionQuery) {
        String separator = decodeString(34, '\0', 1).intern();
        // A null or empty prefix returns an empty query at once, so no device or app data is
        // gathered.
        if (additionQuery != null) {
            if (additionQuery.isEmpty()) {
                return "";
            }
        } else {
            return "";
        }

        String query = "";
        try {
            Context context = SmiManager.getInstance().getAppContext();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            // A null packageInfo yields an empty version, but a null versionName is concatenated
            // as the text "null".
            String version = packageInfo != null ? packageInfo.versionName : "";
            String params = decodeString(21, '\u38cc', 13).intern() + separator + SmiIntentService.getSdkKey() + decodeString(11, '\u72be', 1).intern() +
                    decodeString(35, '\0', 9).intern() + separator + StringConstants.Labels.combined + Build.VERSION.RELEASE + decodeString(11, '\u72be', 1).intern()
                    + decodeString(44, '\ue6c4', 9).intern() + separator + version + decodeString(11, '\u72be', 1).intern();

                // SINGLE_ID adds one labelled device-id pair, DUAL_ID puts the same
                // ProvisionThread.deviceId under two labels, and any other mode, null included,
                // uses a different label.
                if (mode == ProvisioningSettings.DeviceIdMode.SINGLE_ID) {
                    params += decodeString(0, '\uf832', 11).intern() + ProvisionThread.deviceId + decodeString(11, '\u72be', 1).intern();
                } else if (mode == ProvisioningSettings.DeviceIdMode.DUAL_ID) {
                    params += decodeString(0, '\uf832', 11).intern() + ProvisionThread.deviceId +
                            decodeString(12, '\0', 5).intern() + ProvisionThread.deviceId + decodeString(11, '\u72be', 1).intern();
                } else {
                    params += decodeString(17, '\0', 4).intern() + ProvisionThread.deviceId + decodeString(11, '\u72be', 1).intern();
                }

            params += decodeString(53, '\uaed3', 6).intern() + separator + SmiManager.getInstance().getPackageName() + decodeString(11, '\u72be', 1).intern()
                    + decodeString(59, '\0', 15).intern() + separator + decodeString(74, '\0', 17).intern();

            // The whole params text is encoded as a single value rather than parameter by
            // parameter.
            query = URLEncoder.encode(params, decodeString(91, '\u7f4d', 5).intern());
        } catch (PackageManager.NameNotFoundException | UnsupportedEncodingException e) {
            // On a missing package or unsupported charset the failure is only logged and query
            // stays empty, so just the prefix is returned.
            Log.i(decodeString(96, '\0', 20).intern(), decodeString(116, '\uad22', 52).intern() + e);
        }

        return additionQuery + query;
    }

    public final String getEncodedQuery() {
        return encodedQuery;
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
