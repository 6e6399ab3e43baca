package com.lordatra.freezone.interfaces;

/**
 * Callbacks from the freezone UI to the host app.
 */
public interface IEventCallback {
    /** The user picked an app or website; assetUrl is its asset id. */
    void onAssetSelected(String assetUrl);

    /** A website was opened in the freezone web view. */
    void onWebViewInit();

    /** The freezone web view was closed. */
    void onWebViewExit();

    /** The freezone UI shows a new sponsored-data state. */
    void sdStatusChanged(String message, String title);
}
