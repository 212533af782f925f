package com.lanveto.square.adapters;

import android.graphics.Bitmap;

/**
 * One bitmap write: bitmap, destination, and quality and format, by default 100 and PNG.
 */
public class SavingAdapter {

    public Bitmap origin_bitmap;
    public String destination_path;
    public int quality_percentage = 100;
    public Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
}
