/*
 * Stand-in for Google Mobile Ads' AdRequest (see MobileAds in this folder): it keeps the network
 * extras it is built with, such as "npa" for non-personalised ads.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private final Map<Class<?>, Bundle> network_extras;

    private AdRequest(Map<Class<?>, Bundle> network_extras) {
        this.network_extras = network_extras;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return network_extras.get(adapterClass);
    }

    public static class Builder {
        private final Map<Class<?>, Bundle> network_extras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            network_extras.put(adapterClass, extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new HashMap<>(network_extras));
        }
    }
}
