/*
 * Stand-in for Google Analytics' Tracker (see GoogleAnalytics in this folder): it keeps every hit
 * it is sent, in order, so that a run can read them.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    boolean auto_activity_tracking = false;
    private final List<Map<String, String>> hits = new ArrayList<>();

    public void enableAutoActivityTracking(boolean enabled) {
        auto_activity_tracking = enabled;
    }

    public void send(Map<String, String> hit) {
        hits.add(new HashMap<>(hit));
    }

    public List<Map<String, String>> getHits() {
        return hits;
    }
}
