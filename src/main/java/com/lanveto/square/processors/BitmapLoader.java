package com.lanveto.square.processors;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanveto.square.helpers.ImageHelper;
import com.lanveto.square.objects.ImageSize;
import com.lanveto.square.utils.Logger;
import com.lanveto.square.utils.Util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Class in charge of loading and processing the biggest version our treated bitmaps
 */
public class BitmapLoader {
    // ---------------------------
    // Variables
    // ---------------------------
    private static final String TAG = "BitmapLoader";

    // -------------------------------------------------------------------------
    // Public methods
    // -------------------------------------------------------------------------

    /**
     * Get the bitmap from the image file path.
     * Falls back to a slow, resized loading on OOM errors.
     *
     * @param imagePath         Path of the image file
     *
     * @return                  The bitmap of the image
     */
    public static Bitmap getFromPath(String imagePath) {
        // Load with "plain" method first.
        try {
            // decodeFile returns null rather than throwing on an unreadable file. Only
            // OutOfMemoryError triggers the fallback, so a null from here is returned as it is.
            return getSimple(imagePath);
        } catch (OutOfMemoryError e) {
            // OOM exception: let's try loading slowly
            return getSlowFixedSize(imagePath, ImageHelper.getImageSizeFromPath(imagePath));
        }
    }

    /**
     * Get the bitmap from tmage file path.
     * Resize it slowly, without getting out OOM exceptions.
     * Se this as a "last resource" measure.
     *
     * @param imagePath         Path of the image file
     * @param intCalcWidth      Calculate as this width
     * @param intCalcHeight     Calculate as this height
     *
     * @return  The loaded, resized image. Can be null on error
     */
    public static Bitmap getFromPath(String imagePath, int intCalcWidth, int intCalcHeight) {
        // This overload always takes the sampled path and never tries a full-size decode first.
        return getSlowFixedSize(imagePath, new ImageSize(intCalcWidth, intCalcHeight));
    }

    /**
     * Get the bitmap from the image file path, using the fastest way.
     *
     * @param imagePath         Path of the image file
     *
     * @return The bitmap of the image
     */
    public static Bitmap getSimple(String imagePath) {
        // Decodes at full resolution, so memory grows with the pixel count. This is why
        // getFromPath catches OutOfMemoryError.
        return BitmapFactory.decodeFile(imagePath);
    }

    /**
     * Get the bitmap from image path, resizing it slowly.
     *
     * @param imagePath           Path of the image file
     * @param imageSize           Size to resize the image
     *
     * @return The loaded, resized image. Can be null on error
     */
    public static Bitmap getSlowFixedSize(String imagePath, ImageSize imageSize) {
        return getSlowFixedSize(imagePath, imageSize, null);
    }

    /**
     * Get the bitmap from image path, resizing it slowly.
     *
     * @param imagePath           Path of the image file
     * @param imageSize           Size to resize the image
     * @param intForceLoading     Side length forced by a previous OOM retry, or null
     *
     * @return The loaded, resized image. Can be null on error
     */
    public static Bitmap getSlowFixedSize(String imagePath, ImageSize imageSize, Integer intForceLoading) {
        Bitmap newBitmap;
        InputStream inputStream = null;

        try {
            inputStream = new FileInputStream(imagePath);
            BitmapFactory.Options options = new BitmapFactory.Options();

            // The first pass reads only the header into outWidth and outHeight, and no pixel
            // memory is allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);

            // The bounds pass has consumed this stream, so a new one is opened for the real
            // decode.
            inputStream.close();

            int intSampleSize = 1;
            // Sampling applies only when the file is larger than the target on either side.
            // Smaller images load at 1:1 and are never scaled up.
            if (options.outHeight > imageSize.height || options.outWidth > imageSize.width) {
                intSampleSize = BitmapLoader.calculateInSampleSize(options, imageSize.width, imageSize.height);
            }

            BitmapFactory.Options options_sampled = new BitmapFactory.Options();
            options_sampled.inSampleSize = intSampleSize;
            options_sampled.inPreferredConfig = Bitmap.Config.ARGB_8888;
            inputStream = new FileInputStream(imagePath);

            // inSampleSize divides each side by that factor. The decoder uses a power of two,
            // rounding down.
            newBitmap = BitmapFactory.decodeStream(inputStream, null, options_sampled);

            inputStream.close();

            return newBitmap;

        } catch(FileNotFoundException e) {
            Logger.error(TAG, "file " + imagePath + " not found");
        } catch (IOException e) {
            Logger.error(TAG, "file " + imagePath + " not found");
        } catch (OutOfMemoryError e) {
            // The stream of the failed decode is closed before the retry opens its own.
            Util.closeSilently(inputStream);
            // Let's try again with some more resource savings.
            int intSquareSizeAdjusted = ImageHelper.getSuggestedLoadingSize(intForceLoading == null ? imageSize.getMaxSideLength() : intForceLoading);
            // The retry passes the suggested side as intForceLoading. The next failure then
            // shrinks from that side, not from imageSize's longest side, so each attempt gets
            // smaller.
            ImageSize imageSizeAdjusted = ImageHelper.getImageSizeFitInSquare(imageSize, intSquareSizeAdjusted);

            Logger.error(TAG, "getSlowFixedSize: file " + imagePath + " caused OutOfMemoryError with " + imageSize.width + "x" + imageSize.height + ", loading forced to " + intSquareSizeAdjusted);

            return getSlowFixedSize(imagePath, imageSizeAdjusted, intSquareSizeAdjusted);
        }

        // Reached only after a file or I/O failure, so callers must handle null.
        return null;
    }

    // --------------------------------------------------------------------------------------------
    // Helper methods
    // --------------------------------------------------------------------------------------------

    /**
     * Calculates the proper sample size for loading the image.
     *
     * @param options               Options of the loading images
     * @param intCalcReqWidth       Calculated width requested
     * @param intCalcReqHeight      Calculated height requested
     *
     * @return  The sample size requested for the loading process
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int intCalcReqWidth, int intCalcReqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // 1 means no subsampling. It is returned unchanged when the image already fits.
        int inSampleSize = 1;

        // Example: a 4000x3000 image requested at 1000x1000 gives a height ratio of 3 and a width
        // ratio of 4. The smaller ratio, 3, keeps the short side at 1000.
        if (height > intCalcReqHeight || width > intCalcReqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = (int) Math.floor((float) height / (float) intCalcReqHeight);
            // A requested side of 0 gives an infinite ratio, which the cast turns into
            // Integer.MAX_VALUE, so the other side's ratio wins.
            final int widthRatio = (int) Math.floor((float) width / (float) intCalcReqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }
}
