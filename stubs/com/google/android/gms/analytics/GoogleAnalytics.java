/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics), an analytics service that is
 * not rebuilt here. It sends nothing anywhere: its trackers keep the hits they are sent, so that a
 * run can read them, and screens' start and stop reports become screen-view hits.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

    private final List<Tracker> trackers = new ArrayList<>();
    private int running_activities = 0;

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    /**
     * Hits are kept, not dispatched, so the period changes nothing here.
     */
    public void setLocalDispatchPeriod(int seconds) {
    }

    /**
     * The reports of reportActivityStart and reportActivityStop are always taken.
     */
    public void enableAutoActivityReports(Application application) {
    }

    public Tracker newTracker(int configResId) {
        Tracker tracker = new Tracker();
        trackers.add(tracker);
        return tracker;
    }

    /**
     * A screen view of the activity; the first running activity starts the session.
     */
    public void reportActivityStart(Activity activity) {
        running_activities++;
        report(activity, running_activities == 1 ? "start" : null);
    }

    /**
     * The last running activity to stop ends the session.
     */
    public void reportActivityStop(Activity activity) {
        running_activities--;
        if (running_activities == 0) {
            report(activity, "end");
        }
    }

    private void report(Activity activity, String session) {
        Map<String, String> hit = new HashMap<>();
        hit.put("&t", "screenview");
        hit.put("&cd", activity.getClass().getName());
        if (session != null) {
            hit.put("&sc", session);
        }
        for (Tracker tracker : trackers) {
            if (tracker.auto_activity_tracking) {
                tracker.send(hit);
            }
        }
    }
}
