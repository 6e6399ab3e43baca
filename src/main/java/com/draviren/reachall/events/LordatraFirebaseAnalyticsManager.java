/*
 * Sends analytics events to Firebase through one lazily created shared instance. Each trackEvent
 * call copies the caller's parameters into a new Bundle and then adds device, university, app id,
 * asset, time and user fields from Utility before logging. Failures are caught and printed, so
 * tracking never throws to the caller.
 */
package com.draviren.reachall.events;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.draviren.reachall.ReachAllApplication;
import com.draviren.reachall.utils.Utility;

public class LordatraFirebaseAnalyticsManager {
    private FirebaseAnalytics mFirebaseAnalytics;
    private static LordatraFirebaseAnalyticsManager analyticsManager;

    private LordatraFirebaseAnalyticsManager() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ReachAllApplication.getContext());
    }

    private Bundle getCompiledBundle(Bundle bundle) {
        Bundle eventBundle = new Bundle();
        if (bundle != null) {
            // The caller's bundle is copied first, so any of the standard keys written next
            // replace a caller value of the same name.
            eventBundle.putAll(bundle);
        }
        eventBundle.putString("did", Utility.getDeviceId());
        eventBundle.putString("univ_name", Utility.getUniversityName());
        eventBundle.putString("parent_apid", Utility.getParentAppId());
        eventBundle.putString("child_apid", Utility.getChildAppId());
        eventBundle.putString("asset_id", Utility.getAssetId());

        String localTime = Utility.getLocalTime();
        // The time fields are added only when non-empty, so a caller's own "lt", "tz" or "ts_utc"
        // survives when Utility returns empty.
        if (!TextUtils.isEmpty(localTime)) eventBundle.putString("lt", localTime);
        String timezone = Utility.getTimeZone();
        if (!TextUtils.isEmpty(timezone)) eventBundle.putString("tz", timezone);
        String utc_ts = Utility.getUTCTime();
        if (!TextUtils.isEmpty(utc_ts)) eventBundle.putString("ts_utc", utc_ts);

        eventBundle.putString("user_name", Utility.getUserName());

        return eventBundle;
    }

    public static LordatraFirebaseAnalyticsManager getInstance() {
        // The instance is created on first use and reused after that.
        if (analyticsManager == null) {
            analyticsManager = new LordatraFirebaseAnalyticsManager();
        }
        return analyticsManager;
    }

    public void trackEvent(String eventName, Bundle bundle) {
        try {
            // The client is fetched again if it is missing, so logging does not rely only on the
            // constructor.
            if (mFirebaseAnalytics == null) {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(ReachAllApplication.getContext());
            }
            mFirebaseAnalytics.logEvent(eventName, getCompiledBundle(bundle));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
