package com.lordatra.smi.config;

/** How the usage counts go into the status URLs (j.DataStore). */
public enum LoadMode {
    DEFAULT, ENCRYPTED, PLAIN, AUTO
}
