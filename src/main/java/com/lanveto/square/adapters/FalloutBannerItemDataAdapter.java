package com.lanveto.square.adapters;

/**
 * One banner as the Fallout server describes it.
 */
public class FalloutBannerItemDataAdapter {

    public String id;
    public String label;
    public int width;
    public int height;
    public String url_banner;
    public String url_target;
}
