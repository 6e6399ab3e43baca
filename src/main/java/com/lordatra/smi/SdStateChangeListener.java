package com.lordatra.smi;

/**
 * Told each time the sponsored-data state changes.
 */
public interface SdStateChangeListener {
    void onChange(SmiResult smiResult);
}
