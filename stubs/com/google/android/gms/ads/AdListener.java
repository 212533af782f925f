/*
 * Stand-in for Google Mobile Ads' AdListener (see MobileAds in this folder).
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
