package com.lanveto.square.adapters;

/**
 * A banner request: the URL asked, then the item or the error code (0 when none).
 */
public class FalloutBannerItemRequestAdapter {

    public String request_url;
    public int error = 0;
    public FalloutBannerItemDataAdapter item_data;
}
