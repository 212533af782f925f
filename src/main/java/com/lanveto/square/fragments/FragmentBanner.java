/*
 * Loads a banner ad into the fragment's ad container once the personalized-ads consent has been
 * asked, trying networks in a fixed order. With no forced network AdMob goes first; its failure,
 * or a ban on it, clears the container and tries Amazon, and a failure reported to
 * onAdFailedToLoad clears it again and loads the Fallout banner. When AdsDefinitions.FORCE_ADS
 * names a network, only that one loads and failures do not fall through. All three loaders draw
 * into rootView, which postInflateViewActions sets.
 */
package com.lanveto.square.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.lanveto.square.R;
import com.lanveto.square.ads.AdMobBannerLoader;
import com.lanveto.square.ads.AdResponseCallbacks;
import com.lanveto.square.ads.AmazonBannerLoader;
import com.lanveto.square.ads.FalloutBannerLoader;
import com.lanveto.square.constants.AdsDefinitions;
import com.lanveto.square.parameters.LoggerConfig;
import com.lanveto.square.utils.App;
import com.lanveto.square.utils.Logger;

@SuppressWarnings("unused")
public class FragmentBanner extends FragmentBase implements AdListener {
    private static final String TAG = "FragmentBanner";

    private static final LoggerConfig loggerConfig = new LoggerConfig(TAG)
            .setCategory(1);

    protected View rootView;

    /**
     * Each loader receives this fragment and is pointed at the current rootView through setView
     * just before each load.
     */
    private AdMobBannerLoader admob = new AdMobBannerLoader(this);
    private AmazonBannerLoader amazon = new AmazonBannerLoader(this);
    private FalloutBannerLoader fallout = new FalloutBannerLoader(this);

    @Override
    protected void postInflateViewActions(View rootView) {
        this.rootView = rootView;

        // Without consent no ad is requested; loadBanner is public and can be called once consent
        // has been asked.
        if (App.isPersonalizedAdsAsked()) {
            Logger.debug(new LoggerConfig(TAG).setCategory(3), "[GDPR] The Consent is already Asked");
            loadBanner();
        } else {
            Logger.debug(new LoggerConfig(TAG).setCategory(3), "[GDPR] The Consent is not yet Asked. Aborting Ads");
        }
    }

    public void loadBanner() {
        try {
            if (AdsDefinitions.FORCE_ADS == null) {
                loadAdMobBanner();
            } else {
                // A FORCE_ADS value matching none of the three IDs loads no banner at all.
                if (AdsDefinitions.FORCE_ADS.equals(AdsDefinitions.ADMOB.ID)) {
                    loadAdMobBanner();
                } else if (AdsDefinitions.FORCE_ADS.equals(AdsDefinitions.AMAZON.ID)) {
                    loadAmazonBanner();
                } else if (AdsDefinitions.FORCE_ADS.equals(AdsDefinitions.FALLOUT.ID)) {
                    loadFalloutBanner();
                }
            }
        } catch (Exception e) {
            Logger.error(loggerConfig, "Something happened. Is there a view to attach the Ad to?");
            e.printStackTrace();
        }
    }

    public void cleanLayout() {
        RelativeLayout body_layout;

        // Before postInflateViewActions runs, rootView is null and the container is looked up in
        // the activity instead.
        if (rootView == null) {
            body_layout = (RelativeLayout) getActivity().findViewById(R.id.ad_container);
        } else {
            body_layout = (RelativeLayout) rootView.findViewById(R.id.ad_container);
        }
        // Clearing removes the failed network's views so the next network starts from an empty
        // container.
        body_layout.removeAllViewsInLayout();
    }

    @Override
    public void onAdCollapsed(Ad ad) {
        Logger.debug(loggerConfig, "Ad collapsed.");
    }
    @Override
    public void onAdDismissed(Ad ad) {
        Logger.debug(loggerConfig, "Ad dismissed.");
    }
    @Override
    public void onAdFailedToLoad(Ad ad, AdError error) {
        Logger.warn(loggerConfig, "Ad failed to load. Code: "
                + error.getCode() + ", Message: " + error.getMessage());

        // Falls back only when no network is forced; a forced network's failure is just logged.
        if (AdsDefinitions.FORCE_ADS == null) {
            cleanLayout();
            loadFalloutBanner();
        }
    }
    @Override
    public void onAdLoaded(Ad ad, AdProperties adProperties) {
        Logger.debug(loggerConfig, adProperties.getAdType().toString() + " Ad loaded successfully.");

        App.trackEvent("Ad", "Ad_Shown_Amazon");

        // Passes the event to the FragmentBase hook; an AdMob success only records its tracking
        // event and does not call it.
        onAdShowed();
    }
    @Override
    public void onAdExpanded(Ad ad) {
        Logger.debug(loggerConfig, "Ad expanded.");
    }

    public void loadAdMobBanner() {
        AdResponseCallbacks callbacks = new AdResponseCallbacks() {
            @Override
            public void onAdFailToLoad() {
                if (AdsDefinitions.FORCE_ADS == null) {
                    cleanLayout();
                    loadAmazonBanner();
                }
            }

            @Override
            public void onAdSuccessToLoad() {
                App.trackEvent("Ad", "Ad_Shown_AdMob");
            }
        };

        // A banned AdMob goes straight to the failure path, so the chain moves on to Amazon
        // without making a request.
        if (!App.isAdNetworkBanned(AdsDefinitions.ADMOB.ID)) {
            admob.setView(rootView);
            admob.loadBanner(callbacks);
        } else {
            callbacks.onAdFailToLoad();
        }
    }

    public void loadAmazonBanner() {
        amazon.setView(rootView);
        amazon.loadBanner();
    }

    public void loadFalloutBanner() {
        fallout.setView(rootView);
        fallout.loadBanner();
    }
}
