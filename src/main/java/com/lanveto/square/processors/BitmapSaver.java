package com.lanveto.square.processors;

import android.graphics.Bitmap;

import com.lanveto.square.constants.FileDefinitions;
import com.lanveto.square.utils.Logger;
import com.lanveto.square.utils.Util;

import java.io.FileOutputStream;

/**
 * Class to save bitmaps in files
 */
public class BitmapSaver {
    // -----------------------------
    // Variables
    // -----------------------------
    private static final String TAG = "BitmapSaver";

    /**
     * Save a bitmap into a file, using the temporary compression format.
     * Bitmap is recycled right after the saving.
     *
     * @param bitmapInput       Bitmap to save
     * @param strPath           Path of the file to save as.
     *
     * @return True on success, False otherwise
     */
    public static Boolean save(Bitmap bitmapInput, String strPath) {
        // Quality 100 and the temporary format. For lossless formats such as PNG, compress ignores
        // the quality value. The bitmap is recycled afterwards.
        return save(bitmapInput, strPath, 100, FileDefinitions.COMPRESSION.TEMP_FORMAT);
    }

    /**
     * Save a bitmap into a file, using the temporary compression format.
     *
     * @param bitmapInput       Bitmap to save
     * @param strPath           Path of the file to save as.
     * @param recycleBitmap     Boolean tro know if the bitmap should be recycled (true) or not (false)
     *
     * @return True on success, False otherwise
     */
    public static Boolean save(Bitmap bitmapInput, String strPath, Boolean recycleBitmap) {
        // Like the two-argument save, but the caller decides whether the bitmap survives.
        return save(bitmapInput, strPath, 100, FileDefinitions.COMPRESSION.TEMP_FORMAT, recycleBitmap);
    }

    /**
     * Save a bitmap into a file.
     * Bitmap is recycled right after the saving.
     *
     * @param bitmapInput       Bitmap to save
     * @param strPath           Path of the file to save as.
     * @param intQuality        Quality of the file when saving
     * @param formatName        Format to save the bitmap as
     *
     * @return True on success, False otherwise
     */
    public static Boolean save(Bitmap bitmapInput, String strPath, int intQuality, Bitmap.CompressFormat formatName) {
        return save(bitmapInput, strPath, intQuality, formatName, true);
    }

    /**
     * Save a bitmap into a file.
     * Bitmap is recycled if requested.
     *
     * @param bitmapInput       Bitmap to save
     * @param strPath           Path of the file to save as.
     * @param intQuality        Quality of the file when saving
     * @param formatName        Format to save the bitmap as
     * @param recycleBitmap     Do we want to recycle the bitmap once saved? (true) or not (false)
     *
     * @return True on success, False otherwise
     */
    public static Boolean save(Bitmap bitmapInput, String strPath, int intQuality, Bitmap.CompressFormat formatName, Boolean recycleBitmap) {
        // ret is what compress answers: false when the bitmap could not be encoded or written.
        Boolean ret = false;
        FileOutputStream outputStream = null;

        // Saving the file
        try {
            outputStream = new FileOutputStream(strPath);

            Logger.debug(TAG, "Saving file: " + strPath);
            ret = bitmapInput.compress(formatName, intQuality, outputStream);
        } catch (Exception e) {
            Logger.error(TAG, "Cannot open file for saving: " + strPath);
            e.printStackTrace();
        } finally {
            // Runs whether or not writing failed. outputStream is still null when opening the file
            // threw.
            Util.closeSilently(outputStream);
        }

        // Recycling the bitmap
        Logger.debug(TAG, "Want to recycle the bitmap? -> " + recycleBitmap);
        // Recycling happens even when saving failed, so the bitmap must not be used afterwards
        // when recycleBitmap is true. A null recycleBitmap throws NullPointerException on
        // unboxing.
        if(recycleBitmap) {
            bitmapInput.recycle();
            Logger.debug(TAG, "Bitmap recycled.");
        }

        return ret;
    }
}
