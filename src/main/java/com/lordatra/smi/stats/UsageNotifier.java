package com.lordatra.smi.stats;

import android.content.Context;

import com.lordatra.smi.j.DataStore;
import com.lordatra.smi.j.StatusCheckTask;

/**
 * Tells the user about the sponsored-data status: sends the event for the URL DataStore keeps for the status.
 */
public final class UsageNotifier {

    public enum Period { SESSION, TOTAL }

    /** The session event carries the status's URL; the total one the URL with the usage counts (DataStore.resolveUrl). */
    public static void send(Context context, Period period, int status) {
        String url = period == Period.SESSION ? DataStore.getUrl(status) : DataStore.resolveUrl(status);
        new StatusCheckTask(status, url).run();
    }

    /** Sends the session event for the status stored last. */
    public static void sendStatus(Context context) {
        send(context, Period.SESSION, DataStore.getLastStatus());
    }
}
