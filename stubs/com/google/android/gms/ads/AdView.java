/*
 * Stand-in for Google Mobile Ads' AdView (see MobileAds in this folder): an empty view that has no
 * ad to show and tells its listener so, as the SDK does, on the main thread after loadAd returns.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdSize ad_size;
    private String ad_unit_id;
    private AdListener ad_listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        ad_size = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        ad_unit_id = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        ad_listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ad_listener != null) {
                    ad_listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
