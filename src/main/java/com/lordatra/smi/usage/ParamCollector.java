package com.lordatra.smi.usage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Collects the elapsed times of the SDK's server requests until the upload task takes them.
 */
public final class ParamCollector {
    private static final ParamCollector instance = new ParamCollector();
    private final List<Long> elapsedTimes = new ArrayList<>();

    public static ParamCollector getInstance() {
        return instance;
    }

    public final synchronized void addElapsedTime(long millis) {
        elapsedTimes.add(millis);
    }

    /** Hands over the times recorded since the last call, keyed by their order, and starts afresh. */
    public final synchronized HashMap<String, String> collect() {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < elapsedTimes.size(); i++) {
            params.put(String.valueOf(i), String.valueOf(elapsedTimes.get(i)));
        }
        elapsedTimes.clear();
        return params;
    }
}
