package com.lanveto.square.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.support.media.ExifInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.lanveto.square.objects.ImageSize;
import com.lanveto.square.processors.BitmapLoader;
import com.lanveto.square.utils.App;
import com.lanveto.square.utils.Logger;
import com.lanveto.square.utils.Util;
import com.edmodo.cropper.CropImageView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helper to easy the work around Images.
 */
public class ImageHelper {

    private static final String TAG = "ImageHelper";
    private static final int NO_PREVIOUS_FAIL = 0;

    /**
     * Gets the mime type by the URL of the file
     *
     * @param url File URI
     * @return String the Mime Type
     */
    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url).toLowerCase();
        if (extension != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return null;
    }

    /**
     * Checks if the Path of the file is and image.
     *
     * @param path Path of the file.
     * @return Boolean True if is and image, false in other cases.
     */
    public static Boolean isValidImage(String path) {
        String mimeType = getMimeType(path);
        if (mimeType != null) {
            return mimeType.startsWith("image/");
        }
        return false;
    }

    /**
     * Return bitmap image
     *
     * @param path Image Path
     * @param size Resize size
     * @return Bitmap
     */
    public static Bitmap getResizedImage(String path, int size) {
        return getResizedImage(path, size, NO_PREVIOUS_FAIL);
    }

    /**
     * Return bitmap image.
     *
     * The resizing is done in 4 steps:
     * Step 1 - Load the image a the suggested loading size
     * Step 2 - Resize it to the desired size
     * Step 3 - OPTIONAL If Step 2 fails due to OutOfMemoryError take the failed size and retry the process but with a smaller loading size
     * Step 4 - OPTIONAL If Step 3 fails return the Bitmap without resizing it
     *
     * @param path          Image Path
     * @param size          Resize size
     * @param previousImage Previous resized image, in case of failing the creation of it.
     * @return Bitmap
     */
    public static Bitmap getResizedImage(String path, int size, int previousImage) {

        // 1 - Get loading image size
        ImageSize originalSize = getImageSizeFromPath(path);
        if (originalSize == null) {
            App.trackEvent("Error", "Image_Not_Found", "ImageHelper_getResizedImage path: " + path);
            return null;
        }
        ImageSize desiredSize = getImageSizeFitInSquare(originalSize, size);

        Logger.debug(TAG, "Getting resized image at " + desiredSize.width + "x" + desiredSize.height);
        Bitmap res = BitmapLoader.getFromPath(path, desiredSize.width, desiredSize.height);
        if (res == null) {
            Logger.error(TAG, "Could not create bitmap from " + path);
            App.trackEvent("Error", "Image_Not_Found", "ImageHelper_getResizedImage path: " + path);
            return null;
        }

        int biggestEdge = Math.max(res.getWidth(), res.getHeight());

        // 2 - If we are in step 2, we need to resize the image in the exact size of the desired, so square
        if ((previousImage == NO_PREVIOUS_FAIL || previousImage == -1)
                && biggestEdge > size) {
            try {
                res = resizeBitmapAccurate(res, size);
            } catch (OutOfMemoryError e) {
                Logger.debug(TAG, "Second step caused OutOfMemoryError from " + res.getWidth() + " to " + size);

                // 3 - End of line of this step, do not try with bigger sizes as step 3 will try with smaller.
                if (previousImage == NO_PREVIOUS_FAIL) {
                    int nextSuggestedSize = getSuggestedLoadingSize(size);
                    Logger.debug(TAG, "Third step retrying to resize to " + nextSuggestedSize);

                    // 4 - If 3 fails, the loading size is too small, thus, we return the image loaded with no resize factor
                    res = getResizedImage(path, nextSuggestedSize, -1);
                }
            }

        }

        return res;
    }

    /**
     * Resize the bitmap to a ACCURATE size.
     *
     * @param bitmap       Bitmap instance to resize.
     * @param desiredWidth Desired Width.
     * @return The resizes Bitmap representing the desired Width
     * @throws OutOfMemoryError If Android can not allocate the memory for this Bitmap transformation
     */
    protected static Bitmap resizeBitmapAccurate(Bitmap bitmap, int desiredWidth) throws OutOfMemoryError {
        if (bitmap == null) {
            return null;
        }

        int biggestSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // The scale is taken from the longest side, so desiredWidth is really the target for the
        // longer edge. For example, 4000x3000 to 1000 gives scale 0.25 and a 1000x750 result.
        float scale = desiredWidth / (float) biggestSide;

        Logger.debug(TAG, "Accurate resizing: " + biggestSide + " > " + desiredWidth + " scale: " + scale);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Gets the image size from a given path.
     *
     * @param imagePath Path of the image.
     * @return ImageSize with all the data.
     */
    public static ImageSize getImageSizeFromPath(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header, so no pixel memory is allocated. A stream that
        // cannot be decoded leaves outWidth and outHeight at -1.
        options.inJustDecodeBounds = true;
        try {
            if (!FileHelper.exists(imagePath)) {
                Logger.error(TAG, "File " + imagePath + " NOT FOUND! ");
                return null;
            }
            InputStream in = new FileInputStream(imagePath);
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            ImageSize is = new ImageSize(options.outWidth, options.outHeight);
            Logger.debug(TAG, "Bounds for file " + imagePath + ": " + is.width + "x" + is.height);

            return is;

        } catch (FileNotFoundException e) {
            Logger.error(TAG, "File " + imagePath + " NOT FOUND! ");
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            Logger.error(TAG, "File " + imagePath + " produced a IO failure! ");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * This method calculates the size that the Square Bitmap will fit inside the square size.
     *
     * @param originalSize Original size of the Bitmap.
     * @param squareSize   Size of the final Square that Bitmap is going to fit.
     * @return ImageSize
     */
    public static ImageSize getImageSizeFitInSquare(ImageSize originalSize, int squareSize) {
        // Only a side larger than the square shrinks the image, and the aspect ratio is kept. For
        // example, 4000x3000 into 1000 gives 1000x750, while 800x600 stays 800x600. The cast
        // truncates fractions.
        float width = originalSize.width;
        float height = originalSize.height;

        if (height > width) {
            if (height > squareSize) {
                float scale = (squareSize / height);
                height = squareSize;
                width *= scale;
            }
        } else {
            if (width > squareSize) {
                float scale = (squareSize / width);
                width = squareSize;
                height *= scale;
            }
        }

        return new ImageSize((int) width, (int) height);
    }

    /**
     * This method calculates the size in which the Bitmap covers the square size, its smaller side matching the square.
     *
     * @param originalSize Original size of the Bitmap.
     * @param squareSize   Size of the final Square that Bitmap is going to cover.
     * @return ImageSize
     */
    public static ImageSize getImageSizeBackgroundSquare(ImageSize originalSize, int squareSize) {
        float width = originalSize.width;
        float height = originalSize.height;

        // Scaling starts only when the longer side exceeds the square; the shorter side is then
        // set to the square so the image covers it. For example, 4000x3000 with 1000 gives
        // 1333x1000, and 3000x800 with 1000 gives 3750x1000, an enlargement of the short side.
        if (height > width) {
            if (height > squareSize) {
                float scale = squareSize / width;
                width = squareSize;
                height *= scale;
            }
        } else {
            if (width > squareSize) {
                float scale = squareSize / height;
                height = squareSize;
                width *= scale;
            }
        }

        return new ImageSize((int) width, (int) height);
    }


    /**
     * Gets the bitmap with the background options.
     *
     * @param size Size representing the resize.
     * @param img  Full path of the image to generate.
     * @return Bitmap representing the image.
     */
    public static Bitmap getBitmapBackground(int size, String img) {
        ImageSize originSize = getImageSizeFromPath(img);
        if (originSize == null) {
            App.trackEvent("Error", "Image_Not_Found", "ImageHelper_getBitmapBackground path: " + img);
            return null;
        }
        ImageSize finalSize = getImageSizeBackgroundSquare(originSize, size);
        Bitmap bitmapToCrop = BitmapLoader.getFromPath(img, finalSize.width, finalSize.height);

        if (bitmapToCrop == null) {
            App.trackEvent("Error", "Image_Not_Found", "ImageHelper_getBitmapBackground path: " + img);
            return null;
        }

        // Let's resize to the desired size
        int minValue = Math.min(bitmapToCrop.getWidth(), bitmapToCrop.getHeight());
        // The loader may return a size other than the one requested, so the shorter side is forced
        // to exactly size here. Nothing is cropped; the longer side stays longer than size.
        if (minValue != size) {
            float scale = size / (float) minValue;

            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);

            bitmapToCrop = Bitmap.createBitmap(bitmapToCrop, 0, 0, bitmapToCrop.getWidth(), bitmapToCrop.getHeight(), matrix, true);
        }
        return bitmapToCrop;
    }

    /**
     * Gets a bitmap and returns a copy of it with a rounded border
     *
     * @param src           Image source to add the radius
     * @param roundedRadius Number representing the radius of the image
     * @return Bitmap bitmap with rounded corners.
     */
    public static Bitmap applyRoundedCorners(Bitmap src, float roundedRadius) {
        // Get size of src bitmap
        int width = src.getWidth();
        int height = src.getHeight();

        // Create rounded rect bitmap
        Bitmap rounded = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rounded);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        RectF rect = new RectF(0.0f, 0.0f, width, height);
        canvas.drawRoundRect(rect, roundedRadius, roundedRadius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas targetCanvas = new Canvas(result);
        // The source must be drawn before the mask; drawing the mask first would leave nothing for
        // DST_IN to keep.
        targetCanvas.drawBitmap(src, 0, 0, null);
        // The source is recycled, so callers must not use src after this call.
        src.recycle();
        targetCanvas.drawBitmap(rounded, 0, 0, paint);
        rounded.recycle();

        return result;
    }

    /**
     * Gets the "optimal" radius of the shadow, this is a graphical hack.
     *
     * @param imgSize Size of the final square
     * @return The radius of the shadow in int.
     */
    public static int getFixedShadowRadius(int imgSize) {
        if (imgSize == 720) {
            return 10;
        }

        // Linear in the square size, 10 at 720. For example, 1080 gives 15 and 360 gives 5.
        return Math.round((imgSize * 10.0f) / 720);
    }

    /**
     * Applies a black shadow to the image.
     *
     * @param img Image bitmap
     * @param r   Radius of the shadow.
     * @return Bitmap of the image with the shadow applied.
     */
    public static Bitmap applyShadow(Bitmap img, int r) {
        BlurMaskFilter blurFilter = new BlurMaskFilter(r, BlurMaskFilter.Blur.OUTER);
        Paint shadowPaint = new Paint();
        shadowPaint.setMaskFilter(blurFilter);

        int[] offsetXY = new int[2];
        // With an OUTER blur the extracted alpha is larger than img. offsetXY holds the
        // non-positive offset of img inside it, so drawing at its negation places img over its own
        // shadow.
        Bitmap scaledAlpha = img.extractAlpha(shadowPaint, offsetXY);
        // The extracted alpha bitmap is copied into a mutable ARGB_8888 bitmap so the Canvas can
        // draw colour pixels into it.
        Bitmap newBitmap = scaledAlpha.copy(Bitmap.Config.ARGB_8888, true);

        // setPremultiplied exists only from API 19, and Canvas draws only into premultiplied
        // bitmaps.
        if (Build.VERSION.SDK_INT >= 19 && !newBitmap.isPremultiplied()) {
            newBitmap.setPremultiplied(true);
        }

        Canvas tmpCanvas = new Canvas(newBitmap);
        tmpCanvas.drawBitmap(img, -offsetXY[0], -offsetXY[1], null);
        // img is recycled, so callers must not use it after this call.
        img.recycle();

        Bitmap bitmapCopy = newBitmap.copy(newBitmap.getConfig(), newBitmap.isMutable());
        newBitmap.recycle();

        return bitmapCopy;
    }

    /**
     * Gets the real size of the square, if the image is smaller than the square, will return the Bigger side of the image.
     * In other case, it will return the square size.
     *
     * @param imageSize  Image Size.
     * @param squareSize Square size
     * @return int The real size of the square.
     */
    public static int getRealSquareSize(ImageSize imageSize, int squareSize) {
        // This clamps the square to the image's longer side. Equal sides take the height branch
        // with the same result. For example, 800x600 with 1080 gives 800, and 4000x3000 with 1080
        // gives 1080.
        if (imageSize.width > imageSize.height) {
            if (squareSize > imageSize.width) {
                return imageSize.width;
            }
        } else {
            if (squareSize > imageSize.height) {
                return imageSize.height;
            }
        }
        return squareSize;
    }

    /**
     * Get the scale for the dp to px
     *
     * @param context Context
     * @return float with the dp to px scale.
     */
    public static float getDpToPXScale(Context context) {
        // Density relative to the 160 dpi baseline. For example, 480 dpi gives 3.0.
        return context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
    }

    /**
     * Gets the density independent pixels (dp) to screen pixels (px)
     *
     * @param dp      Density independent pixels
     * @param context Android context
     * @return Number of pixels equivalent to the dp.
     */
    public static float getDpToPx(float dp, Context context) {
        return getDpToPx(dp, getDpToPXScale(context));
    }

    /**
     * Gets the density independent pixels (dp) to screen pixels (px)
     *
     * @param dp    Density independent pixels
     * @param scale Scale to apply to the dp
     * @return Number of pixels equivalent to the dp.
     */
    public static float getDpToPx(float dp, float scale) {
        return dp * scale;
    }


    /**
     * Gets the size of the device screen.
     * <ul>
     * <li>API level < 13: Uses getWidth and getHeight from Display object</li>
     * <li>API level >= 13: Uses getSize from Display object</li>
     * </ul>
     *
     * @return Screen size
     */
    public static ImageSize getDisplaySize() {
        Point size = new Point();
        ImageSize res = new ImageSize();
        WindowManager wm = (WindowManager) App.getContext().getSystemService(Context.WINDOW_SERVICE);

        // Display.getSize exists only from API 13; older levels use the width and height getters.
        if (Build.VERSION.SDK_INT >= 13) {
            wm.getDefaultDisplay().getSize(size);
            res.width = size.x;
            res.height = size.y;

        } else {
            Display display = wm.getDefaultDisplay();
            res.width = display.getWidth();
            res.height = display.getHeight();
        }
        return res;
    }

    /**
     * Gives the maximum size that the library will accept for a Square Bitmap.
     * The calculation is based on the screen size and whether the image is landscape or not.
     *
     * @param image Path of the image to crop
     * @return int with the side of the square.
     */
    public static int getMaxSizeForCroppingBitmap(String image) {
        ImageSize displaySize = getDisplaySize();

        Logger.debug(TAG, "Screen size: " + displaySize.width + " x " + displaySize.height);

        // The answer uses the screen size in its current orientation, taking the width for
        // landscape images and the height otherwise.
        if (isLandscape(image, true)) {
            Logger.debug(TAG, "Landscape. ImageView will be " + displaySize.width);
            return displaySize.width;
        } else {
            Logger.debug(TAG, "Portrait. ImageView will be " + displaySize.height);
            return displaySize.height;
        }
    }

    /**
     * Tries to get the size of the Bitmap, orientation and if the bitmap is Landscape or not
     *
     * @param imagePath The complete path of the image
     * @param useExif   Use Exif to read the size
     * @return Boolean if is landscape or not
     */
    public static Boolean isLandscape(String imagePath, Boolean useExif) {
        if (useExif && imagePath != null) {
            try {
                ExifInterface exif = new ExifInterface(imagePath);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                // -1 covers normal orientation and every EXIF value not listed, such as flips and
                // transposes, which keep width and height unswapped.
                int rotateFactor = -1;

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotateFactor = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotateFactor = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotateFactor = 270;
                        break;
                }

                // A missing dimension tag makes getAttribute return null, and parseInt throws
                // NumberFormatException; the method then falls back to decoding the bounds.
                int width = Integer.parseInt(exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
                int height = Integer.parseInt(exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
                // For 90 or 270 degrees the stored sides are swapped. A square image is never
                // landscape on this path.
                Boolean isLandscape = rotateFactor == -1 || rotateFactor == 180 ? (width > height) : (height > width);
                Logger.debug(TAG, "Image size, using Exif: " + width + " x " + height + ", orientation: " + rotateFactor + ", isLandscape? " + isLandscape);

                return isLandscape;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        ImageSize is = getImageSizeFromPath(imagePath);
        if (is != null) {
            Logger.debug(TAG, "Image size, using simple image analysis: " + is.width + " x " + is.height);
            return is.isLandscape();
        } else {
            Logger.debug(TAG, "Image size, using simple image analysis is NULL! Defaults to isLandscape = TRUE");
        }
        // An unreadable size defaults to landscape.
        return true;
    }

    /**
     * Gets the suggested size of the square.
     *
     * @return int with the proposed size.
     */
    public static int getSuggestedSquareSize() {
        return getSuggestedSquareSize(0);
    }


    /**
     * Gets the suggested size when previously fail to load. For the first time call it without arguments
     *
     * @param previouslyFailedSize Square size that previously failed. ZERO means no previous errors
     * @return int with the proposed size.
     */
    public static int getSuggestedSquareSize(int previouslyFailedSize) {
        String[] sizes = Util.getImageSizeValues();
        // The size arrays are expected in ascending order with at least one entry; an empty array
        // throws here.
        int index = sizes.length - 1;
        int suggestedSize = Integer.parseInt(sizes[index]);

        Logger.debug(TAG, "Previously failed size: " + previouslyFailedSize);
        Logger.debug(TAG, "Square sizes array: " + TextUtils.join(", ", sizes));

        // If no previous fails recommend the last (biggest) from the array
        if (previouslyFailedSize == NO_PREVIOUS_FAIL) {
            Logger.debug(TAG, "Returning the bigger one");
            return Integer.parseInt(sizes[sizes.length - 1]);
        }

        // Trying to search for a suggestion
        while (suggestedSize >= previouslyFailedSize && index > 0) {
            index--;
            suggestedSize = Integer.parseInt(sizes[index]);
            Logger.debug(TAG, "Iteration for index " + index + ": " + suggestedSize);
        }

        // No smaller size is left to offer
        if (index == 0 && previouslyFailedSize <= suggestedSize) {
            Logger.debug(TAG, "The end of options has been reached but no better options to offer");
        }

        Logger.debug(TAG, "Final result: " + suggestedSize);
        return suggestedSize;
    }

    /**
     * Gets the suggested size to load a Bitmap when previously fail to load.
     *
     * @param previouslyFailedSize Square size that previously failed. ZERO means no previous errors
     * @return int with the proposed size.
     */
    public static int getSuggestedLoadingSize(int previouslyFailedSize) {
        String[] sizes = Util.getLoadingImageSizeValues();
        // Same walk as getSuggestedSquareSize, applied to the loading sizes array.
        int index = sizes.length - 1;
        int suggestedSize = Integer.parseInt(sizes[index]);

        Logger.debug(TAG, "Previously failed loading size: " + previouslyFailedSize);
        Logger.debug(TAG, "Loading sizes array: " + TextUtils.join(", ", sizes));

        // If no previous fails recommend the last (biggest) from the array
        if (previouslyFailedSize == NO_PREVIOUS_FAIL) {
            Logger.debug(TAG, "Returning the bigger one");
            return Integer.parseInt(sizes[sizes.length - 1]);
        }

        // Trying to search for a suggestion
        while (suggestedSize >= previouslyFailedSize && index > 0) {
            index--;
            suggestedSize = Integer.parseInt(sizes[index]);
            Logger.debug(TAG, "Iteration for index " + index + ": " + suggestedSize);
        }

        // No smaller size is left to offer
        if (index == 0 && previouslyFailedSize <= suggestedSize) {
            Logger.debug(TAG, "The end of options has been reached but no better options to offer");
        }

        Logger.debug(TAG, "Final result: " + suggestedSize);
        return suggestedSize;
    }

    /**
     * Gets a rect in a image with the inner square of it. Usefull when need to know what position the inner square of customize image will have.
     *
     * @param imageWidth  Width of the image to crop.
     * @param imageHeight Height of the image to crop.
     * @param xPosition   X position of the square (upper-left position)
     * @param yPosition   Y position of the square (upper-left position)
     * @return Rect
     */
    public static Rect getRectFromImageAndPosition(int xPosition, int yPosition, int imageWidth, int imageHeight) {
        Rect r = new Rect();
        r.left = xPosition;
        r.top = yPosition;
        r.right = xPosition + imageWidth;
        r.bottom = yPosition + imageHeight;
        return r;
    }

    /**
     * Gets a rect with the size and position of the Square area that overlaps the image in the ImageView
     *
     * @param imageView ImageView to work with.
     * @return Rect
     */
    public static Rect getSquareRectFromImageViewArea(ImageView imageView) {

        int left, top, bottom, right;
        int width = imageView.getWidth();
        int height = imageView.getHeight();
        int squareSide = Math.min(height, width);

        Rect imageViewArea = new Rect();

        // Get coordinates of
        // the upper-left corner of the square
        left = Math.round((width / 2) - (squareSide / 2));
        top = Math.round((height / 2) - (squareSide / 2));

        // Get coordinates of
        // the lower-right corner of the square
        right = Math.round((width / 2) + (squareSide / 2));
        bottom = Math.round((height / 2) + (squareSide / 2));

        imageViewArea.left = left;
        imageViewArea.top = top;
        imageViewArea.right = right;
        imageViewArea.bottom = bottom;

        Logger.debug(TAG, "Image area: " + imageViewArea.left + "x" + imageViewArea.top + " - " +
                imageViewArea.right + "x" + imageViewArea.bottom);

        return imageViewArea;
    }

    /**
     * Checks if a touch position in the ImageView is inside a given ImageView area.
     *
     * @param touchX         Touch position X
     * @param touchY         Touch position Y
     * @param imageViewArea Square from the image
     * @return true if the position is inside the area, false if not.
     */
    public static boolean isCoordinateInsideRect(int touchX, int touchY, Rect imageViewArea) {
        // All four edges count as inside, unlike Rect.contains, which excludes the right and
        // bottom edges.
        if (touchX >= imageViewArea.left && touchX <= imageViewArea.right &&
                touchY >= imageViewArea.top && touchY <= imageViewArea.bottom) {
            return true;
        }
        return false;
    }

    /**
     * Gets the display resize factor for resize a image that is displayed in a ImageView.
     *
     * @param realWidth  Real image width.
     * @param realHeight Real image height.
     * @param imvWidth   ImageView width
     * @param imvHeight  ImageView Height
     * @return float representing the display resize factor.
     */
    public static float getDisplayResizeFactor(int realWidth, int realHeight, int imvWidth, int imvHeight) {
        float resizeFactor;
        int minWH = Math.min(imvHeight, imvWidth);
        // The image's longer side is fitted to the view's shorter side. For example, 4000x3000 in
        // a 1080x1920 view gives 0.27.
        if (realWidth >= realHeight) {
            resizeFactor = minWH / (float) realWidth;
        } else {
            resizeFactor = minWH / (float) realHeight;
        }
        Logger.debug(TAG, "Resize factor from " + realWidth + "x" + realHeight + " to " + imvWidth + "x" + imvHeight + " is: " + resizeFactor);

        return resizeFactor;
    }

    /**
     * Gives the position that would represent the percentage in a given value. e.g. 20% from 200 = 40
     *
     * @param fullLength Full length of the given value.
     * @param percentage Percentage to be converted to size
     * @return int equivalent to the percentage.
     */
    public static int getPositionFromPercentage(int fullLength, int percentage) {
        return Math.round((float) fullLength * ((float) percentage / 100));
    }

    /**
     * Gives the percentage that would represent the position in a given value. e.g. 20 in 200 = 10%
     *
     * @param fullLength Full length of the given value.
     * @param position   Position to be converted to size
     * @return int equivalent to the percentage.
     */
    public static int getPercentageFromPosition(int fullLength, int position) {
        // position*100 is computed in int, so positions above about 21 million overflow. A
        // fullLength of 0 gives a float division by zero, which rounds to 0 or Integer.MAX_VALUE.
        return Math.round(((float) (position * 100) / fullLength));
    }

    /**
     * Assign the Bitmap for the viewer
     *
     * @param mImageView Image View to set the bitmap to
     * @param mBitmap    Bitmap to set to the image view
     * @param mImagePath Image path, for the ExifInterface
     */
    public static void setBitmapToCropImageView(final CropImageView mImageView, final Bitmap mBitmap, final String mImagePath) {
        try {
            Logger.debug(TAG, "Setting the bitmap " + mBitmap.getWidth() + "x" + mBitmap.getHeight() + " to the view");

            mImageView.setImageBitmap(mBitmap, new ExifInterface(mImagePath));
            Logger.debug(TAG, "Bitmap " + mBitmap.getWidth() + "x" + mBitmap.getHeight() + " has been set to the view");

        } catch (IOException e) {
            e.printStackTrace();

            // Something wrong on the ExifInterface, let's do it with  out it
            mImageView.setImageBitmap(mBitmap);

        } catch (OutOfMemoryError e) {
            Logger.debug(TAG, "Bitmap " + mBitmap.getWidth() + "x" + mBitmap.getHeight() + " FAILED to be set to the view");

            int loadingSize = Math.max(mBitmap.getWidth(), mBitmap.getHeight());
            // The retry loads at the next loading size strictly below the bitmap's longer side,
            // then sets the result through this same method.
            int nextSuggestedSize = getSuggestedLoadingSize(loadingSize);

            Logger.error(TAG, "Loading " + mImagePath + " caused OutOfMemoryError with a size of " + loadingSize + ", loading forced to " + nextSuggestedSize);

            Bitmap newResizedBitmap = ImageHelper.getResizedImage(mImagePath, nextSuggestedSize, -1);
            if (newResizedBitmap != null) {
                setBitmapToCropImageView(mImageView, newResizedBitmap, mImagePath);
            }
        }
    }

    /**
     * Gets the dens rounded corners.
     *
     * @param imgSize Size of the final square
     * @return The density of the radius
     */
    public static float getFixedRoundedCornersRadius(int imgSize) {
        if (imgSize == 720) {
            return 20;
        }

        // Linear in the square size, 20 at 720. For example, 1080 gives 30.0 and 360 gives 10.0.
        return (imgSize * 20.0f) / 720;
    }
}
