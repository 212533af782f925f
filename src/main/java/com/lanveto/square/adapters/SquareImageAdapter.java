package com.lanveto.square.adapters;

import android.graphics.Color;

/**
 * Settings of one square: where the image sits (0..100 percent of the free space on each axis),
 * its effects, the background, and for an export the size and the photo whose EXIF it gets.
 */
public class SquareImageAdapter {

    /**
     * Size of the loaded inner image, written by SquareImage.loadImage.
     */
    public Integer image_width = 0;
    public Integer image_height = 0;

    public int position_x = 50;
    public int position_y = 50;

    public int background_color = Color.WHITE;
    public boolean use_ghost_background = false;
    public boolean use_shadow = false;
    public boolean use_rounded_corners = false;

    public int saving_image_size = 0;
    public String original_image_path = null;

    /**
     * A copy for an export, so that the export's loading leaves these sizes as they are.
     */
    public SquareImageAdapter copy() {
        SquareImageAdapter copy = new SquareImageAdapter();
        copy.image_width = image_width;
        copy.image_height = image_height;
        copy.position_x = position_x;
        copy.position_y = position_y;
        copy.background_color = background_color;
        copy.use_ghost_background = use_ghost_background;
        copy.use_shadow = use_shadow;
        copy.use_rounded_corners = use_rounded_corners;
        copy.saving_image_size = saving_image_size;
        copy.original_image_path = original_image_path;
        return copy;
    }
}
