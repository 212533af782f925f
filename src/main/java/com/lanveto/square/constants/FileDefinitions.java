/*
 * Output locations and formats: final images go to a Square folder in the shared Pictures
 * directory, intermediate files are PNG and final ones JPEG, and the DEBUG flags, all off, control
 * extra copies of processing steps.
 */
package com.lanveto.square.constants;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

public class FileDefinitions {

    /**
     * Computed once, when the class loads.
     */
    public static final String SAVING_FOLDER = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).getPath() + File.separator + "Square";

    public static class COMPRESSION {
        public static final Bitmap.CompressFormat TEMP_FORMAT = Bitmap.CompressFormat.PNG;
        public static final Bitmap.CompressFormat FINAL_FORMAT = Bitmap.CompressFormat.JPEG;
    }

    /**
     * Each flag writes an extra copy of one processing step to the Download folder.
     */
    public static class DEBUG {
        public static final boolean CROPPED_FILE = false;
        public static final boolean PROCESSED_INNER_FILE = false;
        public static final boolean PROCESSED_FILE = false;
    }
}
