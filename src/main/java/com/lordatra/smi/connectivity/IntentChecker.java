package com.lordatra.smi.connectivity;

import android.content.Intent;

/**
 * Decides whether a broadcast forces a mobile switch to be reported.
 */
public interface IntentChecker {

    boolean matches(Intent intent);
}
