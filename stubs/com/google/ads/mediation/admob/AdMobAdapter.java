/*
 * Stand-in for Google Mobile Ads' AdMob adapter class (see com.google.android.gms.ads.MobileAds
 * in stubs/): it only names the network whose extras an AdRequest carries.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
