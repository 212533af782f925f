/*
 * Stand-in for the Amazon Mobile Ads SDK's AdProperties (see Ad in this folder). No ad loads
 * here, so none is ever made.
 */
package com.amazon.device.ads;

public class AdProperties {

    public enum AdType { IMAGE_BANNER }

    public AdType getAdType() {
        return AdType.IMAGE_BANNER;
    }
}
