package com.lordatra.smi.j;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.SmiResult;

/**
 * Delivers the SDK's state, result and limit events to the host app. A result event records the status code of
 * its state in DataStore; a message (state change, limit) opens for the user the page DataStore keeps for the
 * status code. DataStore's context (the visible activity where there is one) starts the page.
 */
public final class EventSender {

    public enum EventType { START, STOP }

    private EventSender() {
    }

    public static void setContext(Context context) {
        DataStore.setContext(context);
    }

    public static void reset(Context context) {
        DataStore.setContext(context);
        DataStore.setLastStatus(-1);
    }

    /** Makes sure there is a context to start a page from. */
    public static void prepare() {
        if (DataStore.getContext() == null) {
            DataStore.setContext(SmiManager.getInstance().getAppContext());
        }
    }

    /** Opens the given page for the user; a blank URL opens nothing. */
    public static void sendEvent(String url) {
        Context context = DataStore.getContext();
        if (context == null || url == null || url.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The page for a status code, e.g. the data-limit code LocalProxy sends. */
    public static void send(int status) {
        prepare();
        sendEvent(DataStore.getUrl(status));
    }

    /** The page for the status stored last, after a network change. */
    public static void send(Context context) {
        setContext(context);
        int status = DataStore.getLastStatus();
        if (status >= 0) {
            sendEvent(DataStore.getUrl(status));
        }
    }

    /** A limit message on starting (START) or stopping (STOP) the VPN view. */
    public static void send(Context context, EventType type, int status) {
        setContext(context);
        sendEvent(DataStore.getUrl(status));
    }

    public static void send(SmiResult result) {
        DataStore.setLastStatus(result.getSdState().getStatusCode());
    }

    public static void sendResult(SmiResult result) {
        send(result);
    }

    public static void report(SmiResult result) {
        send(result);
    }

    public static void notifyResult(SmiResult result) {
        send(result);
    }

    /** The activity now shown; later pages start from it. */
    public static void sendActivity(Activity activity) {
        setContext(activity);
    }
}
