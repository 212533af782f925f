/*
 * Loads a Millennial Media banner ad into the ad_container RelativeLayout of a FragmentBanner.
 * loadBanner builds the ad view with prepareAdView, sizes and attaches it with
 * placeAdViewToLayout, and only then requests the ad. If setView was called beforehand, the
 * container is looked up in that view; otherwise it is looked up in the fragment's activity. Any
 * exception is logged and tracked, and the fragment's fallback banner is loaded unless a forced ad
 * network is set.
 */
package com.lanveto.square.ads;

import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanveto.square.R;
import com.lanveto.square.constants.AdsDefinitions;
import com.lanveto.square.fragments.FragmentBanner;
import com.lanveto.square.objects.ImageSize;
import com.lanveto.square.utils.App;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;

public class MillennialMediaBannerLoader {

    private static final String TAG = "MillennialMediaBannerLoader";

    private static final String MILLENIALMEDIA_APID = "YOUR_MILLENNIAL_MEDIA_APID";

    private FragmentBanner callerActivity;
    protected View rootView = null;

    public MillennialMediaBannerLoader(FragmentBanner activity){
        callerActivity = activity;
    }

    public void setView(View aView){
        rootView = aView;
    }

    public void loadBanner(){
        try{
            Log.w(TAG,"*** Loading MMedia banner Ad");

            MMAdView mView = prepareAdView();

            // The placement size is treated as dp; placeAdViewToLayout converts it to pixels for
            // the layout params.
            ImageSize placementSize = Util.getPlacementSize(callerActivity);
            int width = placementSize.width;
            int height = placementSize.height;

            placeAdViewToLayout(mView, width, height);
            mView.getAd(callerActivity);
            Log.w(TAG, "*** Load Finished MMedia banner Ad");
        }
        catch(Exception e){
            Log.e(TAG,"*** FAILED TO LOAD MMedia banner Ad: "+e.getMessage());
            App.trackEvent("Error", "Failed_Loading_Ads_MM");
            e.printStackTrace();
            // A non-null FORCE_ADS suppresses the fallback, so a failure then leaves no banner.
            if (AdsDefinitions.FORCE_ADS == null) callerActivity.loadFalloutBanner();
        }
    }

    protected void placeAdViewToLayout(MMAdView mmAdView, int width, int height) {
        // The SDK view receives the unconverted dp size, while the layout params below receive
        // pixels.
        mmAdView.setWidth(width);
        mmAdView.setHeight(height);

        // applyDimension scales dp by the display density, e.g. 320 dp at density 2.0 gives 640
        // px; the int cast drops any fraction.
        int dp_width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, callerActivity.getResources().getDisplayMetrics());
        int dp_height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, callerActivity.getResources().getDisplayMetrics());

        Log.d(TAG,"Banner view size: " + dp_width +"x"+dp_height);

        RelativeLayout.LayoutParams lParams_mmadview = new RelativeLayout.LayoutParams(dp_width, dp_height);
        lParams_mmadview.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lParams_mmadview.addRule(RelativeLayout.ABOVE);
        mmAdView.setLayoutParams(lParams_mmadview);

        // Use the given view's container if one was set, otherwise the activity's
        RelativeLayout adContainer = null;
        if (rootView == null){
            adContainer = (RelativeLayout) callerActivity.getActivity().findViewById(R.id.ad_container);
        }
        else {
            adContainer = (RelativeLayout) rootView.findViewById(R.id.ad_container);
        }
        // The view joins the hierarchy here, before loadBanner calls getAd on it.
        adContainer.addView(mmAdView);
    }

    protected MMAdView prepareAdView() {
        // The fragment's host activity is the view's context.
        MMAdView mmAdView = new MMAdView(callerActivity.getActivity());

        mmAdView.setApid(MILLENIALMEDIA_APID);

        MMRequest mmRequest = new MMRequest();
        mmAdView.setMMRequest(mmRequest);

        // Use the SDK's default ad id as this view's id
        mmAdView.setId(MMSDK.getDefaultAdId());

        return mmAdView;
    }
}
