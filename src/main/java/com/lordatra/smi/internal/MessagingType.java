package com.lordatra.smi.internal;

/**
 * How the SDK tells the user about sponsored-data events.
 */
public enum MessagingType {
    NONE,
    NOTIFICATION
}
