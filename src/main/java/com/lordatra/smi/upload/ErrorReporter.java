package com.lordatra.smi.upload;

import android.util.Log;

import com.lordatra.smi.config.SdSession;
import com.lordatra.smi.util.SmiReportScheduler;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's log/event record. {@link #report} logs a line and queues it as a record in
 * {@code SdSession.syncQueue}, beside the records SmiReportScheduler queues from intents; SyncTask and the
 * upload task send the queued records as {@link #buildPayload()} / {@link #buildSummary()}.
 */
public final class ErrorReporter {

    public enum LogTag { CARRIER, USAGE, SYNC, CONNECTIVITY, MAIN }

    public enum Component { CONTROLLER, SERVICE, SDK_HANDLER, VPN }

    public enum Tag { SMI }

    public enum Source { DEVICE_INFO }

    public enum Category { ERROR, SUCCESS, INFO, NETWORK, GENERAL, USAGE }

    public enum Level { INFO, WARNING, ERROR }

    public enum Outcome { SUCCESS, FAILURE, HTTP_ERROR }

    private final String time;
    private final String group;
    private final Map payload;
    private final String sender;
    private final boolean needAck;

    public ErrorReporter(String time, String group, HashMap payload, String sender, boolean needAck) {
        this.time = time;
        this.group = group;
        this.payload = payload;
        this.sender = sender;
        this.needAck = needAck;
    }

    /** Logs the message under the tag and queues it as a record: the category maps to the message, the code is its sender. */
    public static void report(String tag, String category, String message, int code) {
        Log.i(tag, message);
        HashMap<String, String> payload = new HashMap<>();
        payload.put(category, message);
        ErrorReporter record = new ErrorReporter(SmiReportScheduler.formatUtcTime(), tag, payload, String.valueOf(code), false);
        Queue queue = SdSession.syncQueue;
        synchronized (queue) {
            // Drop the oldest entry once the queue holds 1000 items, as SmiReportScheduler does
            if (queue.size() == 1000) {
                queue.poll();
            }
            queue.offer(record);
        }
    }

    public static void log(String tag, String category, String message, int code) {
        report(tag, category, message, code);
    }

    public static String tag(LogTag tag) {
        return tag.name();
    }

    public static String tag(Component component) {
        return component.name();
    }

    public static String getTag(LogTag tag) {
        return tag.name();
    }

    public static String resolveTag(LogTag tag) {
        return tag.name();
    }

    public static String resolveTagAsName(Tag tag) {
        return tag.name();
    }

    public static String sourceName(Source source) {
        return source.name();
    }

    public static String category(Category category) {
        return category.name();
    }

    public static String level(Level level) {
        return level.name();
    }

    public static String getCategory(Category category) {
        return category.name();
    }

    public static String resolveCategory(Category category) {
        return category.name();
    }

    public static String resolveCategoryAsName(Category category) {
        return category.name();
    }

    public static String outcomeName(Outcome outcome) {
        return outcome.name();
    }

    /** The records waiting for SyncTask, grouped by their group id. */
    public static JSONObject buildPayload() throws JSONException {
        return toJson(SdSession.pendingSync);
    }

    /** The records waiting for the upload task, grouped by their group id. */
    public static JSONObject buildSummary() throws JSONException {
        return toJson(SdSession.pendingUpload);
    }

    private static JSONObject toJson(Collection records) throws JSONException {
        JSONObject json = new JSONObject();
        for (Object item : records) {
            ErrorReporter record = (ErrorReporter) item;
            JSONArray entry = new JSONArray();
            entry.put(record.time);
            entry.put(record.payload != null ? new JSONObject(record.payload) : JSONObject.NULL);
            entry.put(record.sender);
            entry.put(record.needAck);
            JSONArray group = json.optJSONArray(String.valueOf(record.group));
            if (group == null) {
                group = new JSONArray();
                json.put(String.valueOf(record.group), group);
            }
            group.put(entry);
        }
        return json;
    }
}
