package com.lordatra.smi.internal;

import android.content.Context;
import android.content.Intent;

import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

/**
 * Turns the VPN engine's levels into the SD state, and stops the engine when a STOP finds no active VPN.
 */
public final class SmiFallbackHandler {

    private static final VpnStatus.StateListener stateListener = new VpnStatus.StateListener() {
        @Override
        public void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level) {
            SmiController controller = SmiController.getInstance();
            if (level == ConnectionStatus.LEVEL_CONNECTED && controller.getPendingSdState() != SdState.SD_AVAILABLE) {
                controller.applyState();
                controller.setSdState(SdState.SD_AVAILABLE);
                SmiController.notifyListeners(controller.getContext(), controller.getLastResult());
            } else if (level == ConnectionStatus.LEVEL_NOTCONNECTED && controller.getPendingSdState() == SdState.SD_AVAILABLE) {
                controller.fail(SdReason.SD_NOT_AVAILABLE_GW_CONNECTION_FAILURE);
            }
        }

        @Override
        public void setConnectedVPN(String uuid) {
        }
    };

    public static VpnStatus.StateListener getStateListener() {
        return stateListener;
    }

    public static void handleFallback() {
        Context context = SmiController.getInstance().getContext();
        context.stopService(new Intent(context, OpenVPNService.class));
    }
}
