/*
 * Loads an AdMob banner of the standard banner size for the configured ad unit. The view is added
 * to the ad container first, then the request is built and sent. The listener reports success or
 * failure to the caller's callbacks.
 */
package com.lanveto.square.ads;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lanveto.square.constants.AdsDefinitions;
import com.lanveto.square.fragments.FragmentBanner;
import com.lanveto.square.parameters.LoggerConfig;
import com.lanveto.square.utils.App;
import com.lanveto.square.utils.Logger;

/**
 * Builds an AdMob banner, adds it to the ad container and passes its load result on.
 */
public class AdMobBannerLoader extends BannerLoader {

    private static final String TAG = "AdMobBannerLoader";
    private static final LoggerConfig loggerConfig = new LoggerConfig(TAG).setCategory(1);

    public AdMobBannerLoader(FragmentBanner fragment) {
        super(fragment);
    }

    public void loadBanner(final AdResponseCallbacks callbacks) {
        Logger.debug(loggerConfig, "Loading AdMob banner");
        // The view is built on the fragment's activity, so the fragment must be attached when this
        // runs.
        AdView adView = new AdView(callerFragment.getActivity());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AdsDefinitions.ADMOB.UNIT_ID);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                callbacks.onAdSuccessToLoad();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The error code is only logged; the callbacks get no detail.
                Logger.warn(loggerConfig, "AdMob banner failed to load. Code: " + errorCode);
                callbacks.onAdFailToLoad();
            }
        });
        placeAdViewToLayout(adView);
        adView.loadAd(buildAdRequest());
    }

    /**
     * Without consent to personalised ads, the request asks for non-personalised ones.
     */
    protected AdRequest buildAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        // The "npa" extra set to "1" asks AdMob for non-personalised ads; with consent, the
        // builder stays plain.
        if (!App.isPersonalizedAdsAllowed()) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }
}
