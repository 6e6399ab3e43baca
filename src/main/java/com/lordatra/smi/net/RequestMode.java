package com.lordatra.smi.net;

/**
 * How a request is sent: the URL rewrite mode (modeOff, modeFull, modeLite, modeSafe; others leave the URL as it is,
 * see UrlRewriter) and the extra headers of the APP, APP_VARIANT and WEB_VIEW kinds (see SmiHttpClient.executePost).
 */
public enum RequestMode {
    current, defaults, defaultConfig, modeOff, modeFull, modeLite, modeSafe, APP, APP_VARIANT, WEB_VIEW
}
