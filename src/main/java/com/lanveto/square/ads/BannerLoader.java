/*
 * Holds the fragment a banner is loaded for, and adds a finished ad view at its own size, centred
 * horizontally, to the RelativeLayout with id ad_container.
 */
package com.lanveto.square.ads;

import android.view.View;
import android.widget.RelativeLayout;

import com.lanveto.square.R;
import com.lanveto.square.fragments.FragmentBanner;

/**
 * Puts one network's banner into the ad container of its fragment.
 */
abstract class BannerLoader {

    protected FragmentBanner callerFragment;
    protected View rootView = null;

    BannerLoader(FragmentBanner fragment) {
        callerFragment = fragment;
    }

    /**
     * Optional; while null, the container is looked up in the fragment's activity.
     */
    public void setView(View aView) {
        rootView = aView;
    }

    /**
     * The searched view must contain a RelativeLayout with id ad_container, since the cast and
     * addView depend on it.
     */
    protected void placeAdViewToLayout(View adView) {
        RelativeLayout adContainer;
        if (rootView == null) {
            adContainer = (RelativeLayout) callerFragment.getActivity().findViewById(R.id.ad_container);
        } else {
            adContainer = (RelativeLayout) rootView.findViewById(R.id.ad_container);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adView.setLayoutParams(params);
        adContainer.addView(adView);
    }
}
