package com.lordatra.smi;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.lordatra.smi.config.SdSession;
import com.lordatra.smi.usage.SessionTracker;

/**
 * The SDK's own background service: keeps the SDK key and runs the re-auth and analytics jobs sent to it.
 */
public class SmiIntentService extends IntentService {

    private enum Action { RE_AUTH, BA_SEND, OLD_BA_SEND }

    private static String sdkKey;
    private static String email;

    public SmiIntentService() {
        super(SmiIntentService.class.getSimpleName());
    }

    public static void init(String apiKey, String userEmail) {
        sdkKey = apiKey;
        email = userEmail;
    }

    public static String getSdkKey() {
        return sdkKey;
    }

    public static void startSmiService(Intent intent) {
        SmiManager.getInstance().getAppContext().startService(intent);
    }

    private static Intent newIntent(Action action) {
        return new Intent(SmiManager.getInstance().getAppContext(), SmiIntentService.class).setAction(action.name());
    }

    public static void sendReAuthEventIntent() {
        startSmiService(newIntent(Action.RE_AUTH));
    }

    public static Intent getBaAnalyticsSendIntent() {
        return newIntent(Action.BA_SEND);
    }

    public static void sendOldBAnalyticsIntent() {
        startSmiService(newIntent(Action.OLD_BA_SEND));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        if (Action.RE_AUTH.name().equals(action) || SmiManager.decodeString(12, 327, '\0').intern().equals(action)) {
            try {
                Context context = getApplicationContext();
                SdSession.init(context);
                SdSession.open(context, "", email, "", false, SmiManager.getInstance().getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Action.BA_SEND.name().equals(action)) {
            SessionTracker.getInstance().getSendScheduler().syncData();
        } else if (Action.OLD_BA_SEND.name().equals(action)) {
            SessionTracker.getInstance().getSendScheduler().resendPending();
        }
    }
}
