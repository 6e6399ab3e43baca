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

    private Bundle getCompiledBundel(Bundle bundle) {
        Bundle bundle1 = new Bundle();
        if (bundle != null) {
            bundle1.putAll(bundle);
        }
        bundle1.putString("did", Utility.getDeviceId());
        bundle1.putString("univ_name", Utility.getUniversityName());
        bundle1.putString("parent_apid", Utility.getParentAppId());
        bundle1.putString("child_apid", Utility.getChildAppId());
        bundle1.putString("asset_id", Utility.getAssetId());

        String localTime = Utility.getLocalTime();
        if (!TextUtils.isEmpty(localTime)) bundle1.putString("lt", "" + localTime);
        String timezone = Utility.getTimeZone();
        if (!TextUtils.isEmpty(timezone)) bundle1.putString("tz", "" + timezone);
        String utc_ts = Utility.getUTCTime();
        if (!TextUtils.isEmpty(utc_ts)) bundle1.putString("ts_utc", "" + utc_ts);

        bundle1.putString("user_name", Utility.getUserName());

        return bundle1;
    }

    public static LordatraFirebaseAnalyticsManager getInstance() {
        if (analyticsManager == null) {
            analyticsManager = new LordatraFirebaseAnalyticsManager();
        }
        return analyticsManager;
    }

    public void trackEvent(String eventName, Bundle bundle) {
        try {
            if (mFirebaseAnalytics == null) {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(ReachAllApplication.getContext());
            }
            mFirebaseAnalytics.logEvent(eventName, getCompiledBundel(bundle));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
