/*
 * Stand-in for the Amazon Mobile Ads SDK, an ad service that is not rebuilt here: AdLayout has no
 * ad to show and reports the failure to its AdListener.
 */
package com.amazon.device.ads;

public interface Ad {
}
