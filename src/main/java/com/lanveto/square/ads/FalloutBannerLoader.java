/*
 * Shows a banner from the Fallout server in two asynchronous steps. An item request goes to
 * AdsDefinitions.FALLOUT.URL, and its answer arrives in onItemRequestAnswered. The item's image is
 * then downloaded, and that answer arrives in onImageIsDownloaded. Only then is an ImageView
 * placed in the container. Either answer with a non-zero error or a missing result ends the chain
 * with a warning, and nothing is reported back to the fragment through AdResponseCallbacks.
 */
package com.lanveto.square.ads;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.lanveto.square.adapters.FalloutBannerImageRequestAdapter;
import com.lanveto.square.adapters.FalloutBannerItemRequestAdapter;
import com.lanveto.square.constants.AdsDefinitions;
import com.lanveto.square.fragments.FragmentBanner;
import com.lanveto.square.parameters.LoggerConfig;
import com.lanveto.square.tasks.FalloutBannerImageRequestTask;
import com.lanveto.square.tasks.FalloutBannerItemRequestTask;
import com.lanveto.square.utils.App;
import com.lanveto.square.utils.Logger;

/**
 * Asks the Fallout server for a banner, downloads its image and shows it; a tap opens its target.
 * Any error leaves the container empty.
 */
public class FalloutBannerLoader extends BannerLoader
        implements FalloutBannerItemRequestTask.Callback, FalloutBannerImageRequestTask.Callback {

    private static final String TAG = "FalloutBannerLoader";
    private static final LoggerConfig loggerConfig = new LoggerConfig(TAG).setCategory(1);

    public FalloutBannerLoader(FragmentBanner fragment) {
        super(fragment);
    }

    public void loadBanner() {
        Logger.debug(loggerConfig, "Loading Fallout banner from " + AdsDefinitions.FALLOUT.URL);
        FalloutBannerItemRequestAdapter request = new FalloutBannerItemRequestAdapter();
        request.request_url = AdsDefinitions.FALLOUT.URL;
        new FalloutBannerItemRequestTask(this, request).execute();
    }

    @Override
    public void onItemRequestAnswered(FalloutBannerItemRequestAdapter requestAdapter) {
        // The error code and the missing item are checked apart, since either one alone stops the
        // chain.
        if (requestAdapter.error != 0 || requestAdapter.item_data == null) {
            Logger.warn(loggerConfig, "No Fallout banner. Error: " + requestAdapter.error);
            return;
        }
        FalloutBannerImageRequestAdapter imageRequest = new FalloutBannerImageRequestAdapter();
        // The item travels with the image request, so the later tap still knows its target URL.
        imageRequest.item_data = requestAdapter.item_data;
        new FalloutBannerImageRequestTask(this, imageRequest).execute();
    }

    @Override
    public void onImageIsDownloaded(final FalloutBannerImageRequestAdapter bannerImageRequestAdapter) {
        if (bannerImageRequestAdapter.error != 0 || bannerImageRequestAdapter.banner_image == null) {
            Logger.warn(loggerConfig, "No Fallout banner image. Error: " + bannerImageRequestAdapter.error);
            return;
        }
        ImageView banner = new ImageView(callerFragment.getActivity());
        banner.setImageDrawable(bannerImageRequestAdapter.banner_image);
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's own context starts the target, which opens in whatever app handles
                // ACTION_VIEW for that URL.
                v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bannerImageRequestAdapter.item_data.url_target)));
            }
        });
        placeAdViewToLayout(banner);
        // Tracked only after the banner is placed, so failed loads count nothing.
        App.trackEvent("Ad", "Ad_Shown_Fallout");
    }
}
