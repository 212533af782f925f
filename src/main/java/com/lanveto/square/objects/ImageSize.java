/*
 * Mutable width and height pair with helpers for the longer side, the shorter side and whether it
 * is landscape.
 */
package com.lanveto.square.objects;

public class ImageSize {

    public int width;
    public int height;

    public ImageSize() {
    }

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getMaxSideLength() {
        return Math.max(width, height);
    }

    public int getMinSideLength() {
        return Math.min(width, height);
    }

    /**
     * Equal sides give false, so a square is not landscape.
     */
    public boolean isLandscape() {
        return width > height;
    }
}
