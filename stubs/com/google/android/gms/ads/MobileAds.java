/*
 * Stand-in for Google Mobile Ads (AdMob), an ad service that is not rebuilt here. Nothing is
 * initialised and no ad is ever filled: AdView tells its listener that it has none.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * There is no SDK to start, so nothing fails here.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
