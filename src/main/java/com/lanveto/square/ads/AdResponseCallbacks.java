package com.lanveto.square.ads;

/**
 * What a banner loader tells its fragment once its network has answered.
 */
public interface AdResponseCallbacks {
    void onAdFailToLoad();

    void onAdSuccessToLoad();
}
