package com.lanveto.square.constants;

public class Definitions {

    /**
     * The profiles Util.getMemoryProfile returns, index-aligned with R.array.image_size_values and
     * R.array.image_size_labels.
     */
    public static final int[] MEMORY_PROFILES = {32, 64, 256, 9999};
}
