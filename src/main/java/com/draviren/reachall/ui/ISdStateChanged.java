package com.draviren.reachall.ui;

import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;

/**
 * Receives the SD state changes that ReachAllApplication relays from the SDK.
 */
public interface ISdStateChanged {
    void onSdStateChanged(SdState sdState, SdReason sdReason);
}
