/*
 * Checks that App's event and screen tracking put the expected Google Analytics fields into the
 * tracker's hits. It also checks that Logger prints only allowed categories and logs an unexpected
 * level under its own tag.
 */
package com.lanveto.square.utils;

import android.util.Log;

import com.lanveto.square.TestSupport;
import com.lanveto.square.activities.Init;
import com.lanveto.square.parameters.LoggerConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsAndLoggingTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    /**
     * The last hit in the list is the newest; an empty list would throw.
     */
    private static Map<String, String> lastHit() {
        List<Map<String, String>> hits = App.getTracker().getHits();
        return hits.get(hits.size() - 1);
    }

    @Test
    public void eventsAndScreensReachTheTracker() {
        // The keys follow the Analytics measurement protocol: &t is the hit type, &ec the
        // category, &ea the action, &el the label and &ev the value, with the long sent as its
        // decimal string.
        App.trackEvent("Error", "Image_Not_Found", "Crop_onResume", 3L);
        Map<String, String> event = lastHit();
        assertEquals("event", event.get("&t"));
        assertEquals("Error", event.get("&ec"));
        assertEquals("Image_Not_Found", event.get("&ea"));
        assertEquals("Crop_onResume", event.get("&el"));
        assertEquals("3", event.get("&ev"));
        App.trackEvent("Button", "Crop_Accept");
        // The two-argument form sends no label key at all, not an empty one.
        assertTrue(!lastHit().containsKey("&el"));

        ActivityController<Init> init = Robolectric.buildActivity(Init.class).setup();
        // Starting Init sends a screen hit named by the activity's class with session control
        // "start"; stopping it sends "end".
        assertEquals(Init.class.getName(), lastHit().get("&cd"));
        assertEquals("start", lastHit().get("&sc"));
        init.pause().stop();
        assertEquals("end", lastHit().get("&sc"));
    }

    @Test
    public void loggerPrintsOnlyAllowedCategoriesAtTheirLevel() {
        // Clears earlier logs so the count covers only these three calls.
        ShadowLog.clear();
        Logger.error(new LoggerConfig("Allowed").setCategory(1), "shown");
        Logger.debug(new LoggerConfig("Refused").setCategory(2), "hidden");
        Logger.log("odd level", new LoggerConfig("Odd").setErrorLevel(Log.VERBOSE));

        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // The category 2 debug call prints nothing, and the VERBOSE call is logged under the tag
        // "Logger" rather than "Odd".
        assertEquals(2, logs.size());
        assertEquals("Allowed", logs.get(0).tag);
        assertEquals(Log.ERROR, logs.get(0).type);
        assertEquals("Logger", logs.get(1).tag);
        assertTrue(logs.get(1).msg.contains("odd level"));
    }
}
