/*
 * Stand-in for the Amazon Mobile Ads SDK's AdLayout (see Ad in this folder): an empty view that
 * has no ad to show and reports the failure to its listener on the main thread after loadAd
 * returns.
 */
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout implements Ad {

    private AdListener listener;

    public AdLayout(Activity activity) {
        super(activity);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdLayout.this, new AdError(AdError.ErrorCode.NO_FILL, "No ad to show"));
                }
            }
        });
        return true;
    }
}
