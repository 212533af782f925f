package com.lanveto.square.ads;

import com.amazon.device.ads.AdLayout;
import com.lanveto.square.fragments.FragmentBanner;
import com.lanveto.square.parameters.LoggerConfig;
import com.lanveto.square.utils.Logger;

/**
 * Builds an Amazon banner and adds it to the ad container; the fragment hears how it loads.
 */
public class AmazonBannerLoader extends BannerLoader {

    private static final String TAG = "AmazonBannerLoader";
    private static final LoggerConfig loggerConfig = new LoggerConfig(TAG).setCategory(1);

    public AmazonBannerLoader(FragmentBanner fragment) {
        super(fragment);
    }

    public void loadBanner() {
        Logger.debug(loggerConfig, "Loading Amazon banner");
        AdLayout adLayout = new AdLayout(callerFragment.getActivity());
        adLayout.setListener(callerFragment);
        placeAdViewToLayout(adLayout);
        adLayout.loadAd();
    }
}
