package com.lanveto.square.adapters;

import android.graphics.drawable.Drawable;

/**
 * The download of a banner's image: the item, then the image or the error code (0 when none).
 */
public class FalloutBannerImageRequestAdapter {

    public FalloutBannerItemDataAdapter item_data;
    public int error = 0;
    public Drawable banner_image;
}
