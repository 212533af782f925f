package com.lanveto.square.utils;

import android.app.Application;
import android.content.Context;

import com.lanveto.square.R;
import com.lanveto.square.constants.AdsDefinitions;
import com.lanveto.square.parameters.LoggerConfig;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.michaelflisar.gdprdialog.GDPR;

import java.util.ArrayList;

/**
 * Holds process-wide state in static fields. Most of it is filled in by onCreate, so the static
 * getters that rely on instance (getContext, and getTracker or getAnalytics before the tracker
 * exists) only work once onCreate has run.
 */
public class App extends Application {

    // Constants
    private final static String TAG = "App";
    /**
     * Shared by the screen-size and memory-profile lookups. Category 4 decides whether Logger lets
     * their messages through.
     */
    private final static LoggerConfig loggerConfig = new LoggerConfig(TAG).setCategory(4);

    // Singletons
    private static App instance;

    // Google Analytics
    private static GoogleAnalytics google_analytics = null;
    private static Tracker google_analytics_tracker = null;

    // Screen Sizes
    private static String screen_size = null;

    // RAM Profile
    private static int memory_profile = 0;

    // Ad networks that have been banned, e.g. because their initialization failed
    private static ArrayList<String> banned_ad_networks = new ArrayList<String>();

    // All we need to know about GDPR
    private static Boolean gdpr_already_asked = false;
    private static Boolean allowed_personalized_ads = true; // lets hope this is in most countries true.

    /* ==============================================================================================
     *      Inheritance
     * ===========================================================================================*/
    @Override
    public void onCreate() {
        super.onCreate();

        initSingletons();
    }

    /**
     * Order matters here. instance is set and the tracker is built before AdMob starts, so a
     * failed AdMob init can still be reported through trackEvent.
     */
    protected void initSingletons() {
        // Assign the false-final references to an instance of the own class.
        instance = this;

        initGATracker();

        // Initialize the ad networks, which should be always loaded
        try {
            // If this throws, AdMob stays in banned_ad_networks for the rest of the process.
            // Nothing shown ever removes an entry.
            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        }
        catch(Exception ex) {
            Logger.warn(new LoggerConfig(TAG).setCategory(1), "Init AdMob failed: " + ex.getMessage());
            trackEvent("Error", "Failed_Init_Ads_AdMob");
            banned_ad_networks.add(AdsDefinitions.ADMOB.ID);
        }

        // Initialize the gdpr library.
        GDPR.getInstance().init(this);
    }

    protected void initGATracker() {
        // Initialise Google Analytics Stuff:
        google_analytics = GoogleAnalytics.getInstance(this);
        // The period is in seconds, so queued hits are sent about every 5 seconds.
        google_analytics.setLocalDispatchPeriod(5);
        google_analytics.enableAutoActivityReports(this);
        google_analytics_tracker = google_analytics.newTracker(R.xml.tracker_analytics);
        google_analytics_tracker.enableAutoActivityTracking(true);
    }

    /* ==============================================================================================
     *      Ad Networks
     * ===========================================================================================*/
    /**
     * Check, if an ad network is banned form the ad queue.
     */
    public static boolean isAdNetworkBanned(String ad_network) {
        // Matches with equals against the IDs added on init failure. An unknown or null name
        // returns false.
        return banned_ad_networks.contains(ad_network);
    }

    /* ==============================================================================================
     *      Context
     * ===========================================================================================*/
    public static Context getContext() {
        return instance;
    }


    /* ==============================================================================================
     *      Google Analytics
     * ===========================================================================================*/
    public static Tracker getTracker() {
        // Builds the tracker again on demand. This needs instance, so it fails if called before
        // onCreate.
        if (google_analytics_tracker == null) {
            instance.initGATracker();
        }
        return google_analytics_tracker;
    }

    public static GoogleAnalytics getAnalytics() {
        if (google_analytics == null) {
            instance.initGATracker();
        }
        return google_analytics;
    }


    /* ==============================================================================================
     *      Image paths (e.g. for resizing)
     * ===========================================================================================*/
    protected String original_image_path = null;
    /**
     * Unlike the other state this field is per instance, so it has to be reached through the App
     * object, e.g. getContext().
     */
    public void setOriginalImagePath(String path) { original_image_path = path; }
    public String getOriginalImagePath() { return original_image_path; }

    /* ==============================================================================================
     *      Screen sizes
     * ===========================================================================================*/
    public static Boolean isLargeScreenDevice() {
        // The size name is read once and cached for the whole process, so a later configuration
        // change is not picked up.
        if (screen_size == null) {
            screen_size = Util.getSizeName();
        }

        Logger.debug(loggerConfig, "Screen size: " + screen_size);

        if (screen_size == "large" || screen_size == "xlarge") {
            return true;
        }

        return false;
    }

    /* ==============================================================================================
     *      Memory Profile
     * ===========================================================================================*/
    public static int getMemoryProfile() {
        // 0 means "not computed yet". Util.getMemoryProfile never returns 0, so the lookup runs
        // only once.
        if (memory_profile == 0) {
            memory_profile = Util.getMemoryProfile();
        }

        Logger.debug(loggerConfig, "Memory Profile based on Heap Size for this device: " + memory_profile);
        return memory_profile;
    }

    /* ==============================================================================================
     *      GDPR
     * ===========================================================================================*/
    public static boolean isPersonalizedAdsAllowed() {
        return allowed_personalized_ads;
    }
    /**
     * The consent flags live only in static fields. They return to their defaults (asked false,
     * allowed true) whenever the process restarts.
     */
    public static void setPersonalizedAdsConsent(Boolean allowed) {
        allowed_personalized_ads = allowed;
    }
    public static Boolean isPersonalizedAdsAsked() {
        return gdpr_already_asked;
    }
    public static void setPersonalizedAdsAsked(Boolean asked) {
        gdpr_already_asked = asked;
    }

    /* ==============================================================================================
     *      Helper Methods
     * ===========================================================================================*/

    /**
     * Track a new event for google analytics
     */
    public static void trackEvent(String category, String action) {
        trackEvent(category, action, null, null);
    }

    /**
     * Track a new event for google analytics
     */
    public static void trackEvent(String category, String action, String label) {
        trackEvent(category, action, label, null);
    }

    /**
     * Track a new event for google analytics.
     */
    public static void trackEvent(String category, String action, String label, Long value) {
        // Null arguments are left out of the hit rather than sent as empty values.
        try {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();

            if (category != null) {
                builder.setCategory(category);
            }

            if (action != null) {
                builder.setAction(action);
            }

            if (label != null) {
                builder.setLabel(label);
            }

            if (value != null) {
                builder.setValue(value);
            }

            getTracker().send(builder.build());
        }
        catch(StackOverflowError ex) {
            // Only StackOverflowError triggers the retry with a shorter label. With no label
            // nothing is resent, and every other exception reaches the caller.
            if (label != null) {
                // Try if it fixes the problem if we simplify the string
                String[] parts = label.split(" ");
                int counts = parts.length;

                // A label with no spaces keeps at most its first 37 characters plus "...", e.g. a
                // 50-character label becomes 40 characters.
                if (counts == 1) {
                    // It is all one string without empty spaces. Just cut it off:
                    HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();

                    if (category != null) {
                        builder.setCategory(category);
                    }

                    if (action != null) {
                        builder.setAction(action);
                    }

                    if (label != null) {
                        label = label.substring(0, Math.min(37, label.length())) + "...";
                        builder.setLabel(label);
                    }

                    if (value != null) {
                        builder.setValue(value);
                    }

                    getTracker().send(builder.build());
                }
                else if (counts >= 2) {
                    // We just take the first word together with the end
                    int missing_letters = 40 - parts[0].length();
                    // Start index for the tail of the last word. With a first word of "Error" (5
                    // chars): 40 - 5 + 4 = 39, so the first 39 characters of the last word are
                    // dropped, or all of a shorter one.
                    missing_letters += 4;

                    // All the middle words are dropped. Only the first word, " ..." and the end of
                    // the last word remain.
                    String last_word = parts[parts.length - 1];
                    String new_label = parts[0] + " ..." + last_word.substring(Math.min(missing_letters, last_word.length()));

                    HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();

                    if (category != null) {
                        builder.setCategory(category);
                    }

                    if (action != null) {
                        builder.setAction(action);
                    }

                    if (new_label != null) {
                        builder.setLabel(new_label);
                    }

                    if (value != null) {
                        builder.setValue(value);
                    }

                    getTracker().send(builder.build());
                }
            }
        }
    }
}
