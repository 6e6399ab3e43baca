package com.lordatra.freezone.ui;

/**
 * Whether the freezone UI is on screen now; LordatraFragment keeps it current.
 */
public final class FreezoneUi {
    private static volatile boolean sShown;

    private FreezoneUi() {
    }

    public static boolean isShown() {
        return sShown;
    }

    public static void setShown(boolean shown) {
        sShown = shown;
    }
}
