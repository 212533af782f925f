/*
 * Robolectric tests of the banner chain on the Crop screen. Each test opens the activity, then
 * reads the loaders' log lines and the ad container to see which networks were tried and what was
 * shown. setUp gives the app a 400 x 300 green PNG as its original image and marks the
 * personalised-ads question as asked. It also starts a local banner server and points the Fallout
 * URL at it, so the last loader in the chain talks only to this process. When AdMob and Amazon
 * give no banner, the chain ends at Fallout, as the first test shows.
 */
package com.lanveto.square.ads;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.lanveto.square.R;
import com.lanveto.square.TestSupport;
import com.lanveto.square.activities.Crop;
import com.lanveto.square.constants.AdsDefinitions;
import com.lanveto.square.fragments.FragmentBanner;
import com.lanveto.square.utils.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fallout.FalloutBannerServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    /**
     * Local HTTP server that answers /banner with the banner item and serves its image; a new one
     * is started in each setUp and stopped in tearDown.
     */
    private FalloutBannerServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        App app = (App) RuntimeEnvironment.getApplication();
        File photo = TestSupport.photo(new File(app.getCacheDir(), "photo.png"), Bitmap.CompressFormat.PNG, 400, 300, Color.GREEN);
        app.setOriginalImagePath(photo.getPath());
        App.setPersonalizedAdsAsked(true);
        // Port 0 lets the server take any free port; getPort then gives the real one for the URL.
        server = FalloutBannerServer.start(0);
        AdsDefinitions.FALLOUT.URL = "http://localhost:" + server.getPort() + "/banner";
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // The banned list is static on App, so entries added by one test would otherwise still ban
        // AdMob in the next.
        bannedNetworks().clear();
    }

    @SuppressWarnings("unchecked")
    private static List<String> bannedNetworks() throws Exception {
        // The field is private, so it is read by reflection; get(null) works because it is static,
        // and the live list comes back, so add and clear change what App sees.
        Field banned = App.class.getDeclaredField("banned_ad_networks");
        banned.setAccessible(true);
        return (List<String>) banned.get(null);
    }

    private static ViewGroup openCrop() {
        // setup drives the activity through create, start and resume, so any loading those
        // callbacks start has begun when the container is returned.
        return Robolectric.buildActivity(Crop.class).setup().get().findViewById(R.id.ad_container);
    }

    /**
     * The loaders that started, in order, as their logs tell.
     */
    private static List<String> loaders() {
        // Log order and duplicates are kept, so a loader started twice would show up twice and
        // fail the equality checks.
        List<String> loaders = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.endsWith("BannerLoader") && item.msg.startsWith("Loading")) {
                loaders.add(item.tag);
            }
        }
        return loaders;
    }

    @Test
    public void theChainEndsWithTheFalloutBannerWhoseTapOpensItsTarget() {
        ViewGroup container = openCrop();
        TestSupport.runTasks();

        // The exact list also proves that no loader ran twice.
        assertEquals(Arrays.asList("AdMobBannerLoader", "AmazonBannerLoader", "FalloutBannerLoader"), loaders());
        assertEquals(1, container.getChildCount());
        ImageView banner = (ImageView) container.getChildAt(0);
        // 320 matches the banner width the local server reports, as
        // FalloutBannerItemRequestTaskTest checks.
        assertEquals(320, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());
        banner.performClick();
        // Robolectric records started activities instead of launching them; the click's intent is
        // read from that record.
        Intent target = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, target.getAction());
        assertEquals("https://www.example.org/square-frames", target.getDataString());
    }

    @Test
    public void adMobAsksForNonPersonalisedAdsOnlyWithoutConsent() {
        AdMobBannerLoader loader = new AdMobBannerLoader(new FragmentBanner());
        // With consent not refused, the request carries no AdMob extras bundle at all; after
        // setPersonalizedAdsConsent(false) it carries "npa" set to "1".
        assertNull(loader.buildAdRequest().getNetworkExtrasBundle(AdMobAdapter.class));
        App.setPersonalizedAdsConsent(false);
        assertEquals("1", loader.buildAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void aBannedAdMobGoesStraightToAmazon() throws Exception {
        // AdMob's ID in the banned list makes the chain skip it without logging a start.
        bannedNetworks().add(AdsDefinitions.ADMOB.ID);
        openCrop();
        // No runTasks call here: only which loaders started is checked, not the container.
        assertEquals(Arrays.asList("AmazonBannerLoader", "FalloutBannerLoader"), loaders());
    }

    @Test
    public void aForcedNetworkIsTheOnlyOneLoaded() {
        // FORCE_ADS holds a network ID; with Fallout's ID set, AdMob and Amazon are never started.
        AdsDefinitions.FORCE_ADS = AdsDefinitions.FALLOUT.ID;
        ViewGroup container = openCrop();
        TestSupport.runTasks();
        assertEquals(Arrays.asList("FalloutBannerLoader"), loaders());
        assertTrue(container.getChildAt(0) instanceof ImageView);
    }

    @Test
    public void noBannerLoadsBeforeConsentWasAsked() {
        // Overrides the true set in setUp; neither a loader start nor a child view may appear.
        App.setPersonalizedAdsAsked(false);
        ViewGroup container = openCrop();
        TestSupport.runTasks();
        assertEquals(0, container.getChildCount());
        assertTrue(loaders().isEmpty());
    }

    @Test
    public void aServerErrorOrBadJsonLeavesTheAreaEmpty() {
        AdsDefinitions.FORCE_ADS = AdsDefinitions.FALLOUT.ID;
        // "/nothing" answers with an error status and "/banner/1.png" with image bytes that are
        // not JSON. Each path gets a fresh Crop activity, and the path is the assertion message,
        // so a failure names it.
        for (String path : new String[]{"/nothing", "/banner/1.png"}) {
            AdsDefinitions.FALLOUT.URL = "http://localhost:" + server.getPort() + path;
            ViewGroup container = openCrop();
            TestSupport.runTasks();
            assertEquals(path, 0, container.getChildCount());
        }
    }
}
