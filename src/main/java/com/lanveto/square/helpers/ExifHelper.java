package com.lanveto.square.helpers;

import android.support.media.ExifInterface;

import com.lanveto.square.utils.Logger;

import java.io.IOException;

/**
 * Helper to carry the photo's metadata over to the squares made from it.
 */
public class ExifHelper {

    private static final String TAG = "ExifHelper";

    /**
     * Tags that describe the photo, not its pixels: size and orientation stay those of the new file.
     */
    private static final String[] COPIED_TAGS = {
            ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_DATETIME_DIGITIZED,
            ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL, ExifInterface.TAG_ARTIST, ExifInterface.TAG_COPYRIGHT,
            ExifInterface.TAG_IMAGE_DESCRIPTION, ExifInterface.TAG_USER_COMMENT,
            ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_F_NUMBER, ExifInterface.TAG_ISO_SPEED_RATINGS,
            ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_FLASH, ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP
    };

    /**
     * Copies the EXIF tags of one image into another, a JPEG. A file that cannot be read or
     * written is only logged, so the new file stays as it is.
     *
     * @param fromPath Image to read the tags from
     * @param toPath   JPEG to write them into
     */
    public static void copyExifData(String fromPath, String toPath) {
        try {
            ExifInterface from = new ExifInterface(fromPath);
            ExifInterface to = new ExifInterface(toPath);
            for (String tag : COPIED_TAGS) {
                String value = from.getAttribute(tag);
                if (value != null) {
                    to.setAttribute(tag, value);
                }
            }
            to.saveAttributes();
        } catch (IOException e) {
            Logger.error(TAG, "Could not copy the EXIF data from " + fromPath + " to " + toPath + ": " + e.getMessage());
        }
    }
}
