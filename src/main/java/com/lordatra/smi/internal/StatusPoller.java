package com.lordatra.smi.internal;

import android.content.Context;

import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.config.SdSession;

/**
 * Checks the sponsored-data status of a session token and tells the listeners when it changed.
 */
public final class StatusPoller {

    private static SdState lastState;

    /** Takes the SDK's current state as the one later checks compare with. */
    public static void reset() {
        lastState = SmiController.getInstance().getPendingSdState();
    }

    public static void checkStatus(String token, int attempts) {
        Context context = SmiManager.getInstance().getAppContext();
        for (int i = 0; i < attempts; i++) {
            try {
                SdSession session = SdSession.open(context, "", token, "", false, SmiManager.getInstance().getPackageName());
                SmiResult result = new SmiResult(session);
                if (result.getSdState() != lastState) {
                    lastState = result.getSdState();
                    SmiController controller = SmiController.getInstance();
                    controller.setResult(result);
                    controller.applyState();
                    controller.setSdState(lastState);
                    SmiController.notifyListeners(controller.getContext(), result);
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
