package com.lanveto.square.processors;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.lanveto.square.R;
import com.lanveto.square.adapters.SquareImageAdapter;
import com.lanveto.square.constants.FileDefinitions;
import com.lanveto.square.helpers.ExifHelper;
import com.lanveto.square.helpers.FileHelper;
import com.lanveto.square.helpers.ImageHelper;
import com.lanveto.square.objects.ImageSize;
import com.lanveto.square.utils.App;
import com.lanveto.square.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Main class in charge of processing images.
 */
public class SquareImage {

    // ------------------------
    // Internal variables
    // ------------------------
    private static final String TAG = "SquareImage";

    /**
     * Temp file that carries the inner image between the load, process and draw steps. It is named
     * after this SquareImage's composed file, so an export's SquareImage leaves the editor's as it is.
     */
    protected String inner_processed_path;
    protected Bitmap inner_processed_bitmap = null;
    protected SquareImageAdapter image_parameters = new SquareImageAdapter();
    protected String original_image_path;
    protected String composed_image_path;
    /**
     * Set once loadImage has produced a bitmap at the target size. processInnerImage can then read
     * the temp file back without resampling it.
     */
    protected Boolean image_was_previously_resized = false;

    /**
     * Constructor
     *
     * @param originalImagePath     Path of the original image.
     * @param processedImagePath    Path of the location to save the processing image.
     */
    public SquareImage(String originalImagePath, String processedImagePath) {
        this.original_image_path = originalImagePath;
        this.composed_image_path = processedImagePath;
        this.inner_processed_path = FileHelper.getTempFile("tempProcessedInner_" + new File(processedImagePath).getName() + ".png").getPath();

        // Deleting temp files
        FileHelper.deleteTempFile(inner_processed_path);
        // Removes leftovers so that the later exists() checks on composed_image_path reflect only
        // this run.
        FileHelper.deleteTempFile(composed_image_path);
    }

    // ------------------------------------
    // Methods to obtain images
    // ------------------------------------

    /**
     * Obtain the path of the resulting processed image, using all the available options in the screen.
     *
     * @return The final, resulting, processed image.
     * @throws FileNotFoundException
     * @throws OutOfMemoryError
     */
    public String getPathForDisplay() throws FileNotFoundException, OutOfMemoryError {
        // The square side is the display's shorter side, capped at 720.
        int intSquareSize = getFittedDisplayImageSize();

        // Load the image
        loadImage(intSquareSize);

        // Something went wrong here
        if (inner_processed_bitmap == null) {
            // loadImage leaves the bitmap null when decoding failed, so processing is not
            // attempted.
            throw new FileNotFoundException(); // Inner image not found
        }

        // Finishing the image
        processInnerImage(intSquareSize);
        // The order matters: processInnerImage replaces inner_processed_bitmap, and
        // drawImageIntoSquare then places that result.
        if (!drawImageIntoSquare(intSquareSize, false)) {
            throw new FileNotFoundException(); // Square not drawn or not saved
        }

        return composed_image_path;
    }

    /**
     * Obtain the path of the resulting processed image, using all the available options in the screen. (Saving at once)
     *
     * @return The final, resulting, processed image.
     * @throws FileNotFoundException
     * @throws OutOfMemoryError
     */
    public String getPathOnceSave(SquareImageAdapter squareImageAdapter) throws FileNotFoundException, OutOfMemoryError {
        Logger.debug(TAG, ">>> Processing the image in several processes <<<");

        // Setting the parameters from the adapter
        setImageParameters(squareImageAdapter);

        // Load the image
        loadImage(image_parameters.saving_image_size, true);

        // Something went wrong here
        if (inner_processed_bitmap == null) {
            throw new FileNotFoundException(); // Inner image not found
        }

        // true means the bitmap is recycled after each save, so later steps work from
        // inner_processed_path rather than keeping the bitmap in memory.
        return processExportingImage(true);
    }

    /**
     * Obtain the path of the resulting processed image, using all the available options in the screen. (Saving at once).
     * This version uses the original image directly, without loading a resized copy first.
     *
     * @return The final, resulting, processed image.
     * @throws FileNotFoundException
     * @throws OutOfMemoryError
     */
    public String getPathOnceSaveHighMem(SquareImageAdapter squareImageAdapter) throws FileNotFoundException, OutOfMemoryError {
        Logger.debug(TAG, ">>> Processing the image in one single process <<<");

        // Setting the parameters from the adapter
        setImageParameters(squareImageAdapter);

        // We don't load the image. We just use the original one
        String temp_processed_path = inner_processed_path;
        inner_processed_path = original_image_path;

        // inner_processed_path points at the original file only for this export, so later calls
        // on this instance save to the temp file again. Passing false keeps processInnerImage from
        // writing its result over the original.
        try {
            return processExportingImage(false);
        } finally {
            inner_processed_path = temp_processed_path;
        }
    }
    /**
     * Obtain the path of the resulting processed image, using all the available options in the exporting options.
     *
     * @return The final, resulting, processed image.
     *
     * @throws FileNotFoundException
     * @throws OutOfMemoryError
     */
    protected String processExportingImage(Boolean boolRecycleInner) throws FileNotFoundException, OutOfMemoryError {
        // Processing the inner image
        processInnerImage(image_parameters.saving_image_size, boolRecycleInner);

        // Something went wrong (again) here
        if ((!drawImageIntoSquare(image_parameters.saving_image_size, true)) || !FileHelper.exists(composed_image_path)) {
            // Either drawing failed, or nothing was written to composed_image_path.
            throw new FileNotFoundException(App.getContext().getString(R.string.error_processing));
        }

        // The returned path is checked below before the metadata is copied into it.
        String intermediateFileSaved = FileHelper.saveFile(composed_image_path, FileHelper.getOutputFilename());

        if(intermediateFileSaved == "" || !FileHelper.exists(intermediateFileSaved)) {
            throw new FileNotFoundException(App.getContext().getString(R.string.error_processing));
        }

        // Adding the metadata to the processed image
        ExifHelper.copyExifData(image_parameters.original_image_path, intermediateFileSaved);

        // The metadata is copied from image_parameters.original_image_path, which comes from the
        // adapter, not from original_image_path.
        return intermediateFileSaved;
    }

    /**
     * Re-process the inner image, without loading it again.
     *
     * @return      Fully composed path of the intermediate image, after this process.
     */
    public String reprocessInnerImage(SquareImageAdapter newParameters) {
        // The image is read back from inner_processed_path, so loadImage must have run earlier on
        // this instance.
        int intSquareSize = getFittedDisplayImageSize();

        // Setting the parameters
        setImageParameters(newParameters);

        // Finishing the image
        processInnerImage(intSquareSize);
        // Uses the bitmap just produced by processInnerImage, which shadow and rounded corners may
        // have changed.
        drawImageIntoSquare(intSquareSize);

        return composed_image_path;
    }

    /**
     * Re-draw the square, without loading or processing the inner image again.
     *
     * @return Fully composed path of the intermediate image, after this process.
     */
    public String redrawSquare(SquareImageAdapter newParameters) {
        int intSquareSize = getFittedDisplayImageSize();

        // Setting some parameters
        setImageParameters(newParameters);

        // Finishing the image
        drawImageIntoSquare(intSquareSize);

        return composed_image_path;
    }

    /**
     * WARNING! Do not touch this method unless you know what you are doing.
     *
     * @param imageParameters   Image Adapter with the necessary parameters to process the image.
     *                          Only invoke this before calling composing, processing or saving the image.
     */
    public void setImageParameters(SquareImageAdapter imageParameters) {
        // Stores the reference, not a copy. loadImage writes image_width and image_height into
        // whichever adapter is current, so getPathOnceSave sets the adapter before loading.
        this.image_parameters = imageParameters;
    }

    /**
     * Return the existing image parameters. Use it carefully.
     *
     * @return  Image Adapter with the necessary parameters to process the image.
     */
    public SquareImageAdapter getImageParameters() {
        return image_parameters;
    }

    // ----------------------------------------------------------------------------------------
    // Inner methods and processes
    // ----------------------------------------------------------------------------------------

    /**
     * Calculated fitted side to fit the image within the phone
     * @return      Calculated size to fit the image within the phone, at most 720
     */
    protected int getFittedDisplayImageSize() {
        int intImageSide = ImageHelper.getDisplaySize().getMinSideLength();

        // Example: a 1080x1920 display gives 720, and a 480x800 display gives 480.
        if (intImageSide < 720) {
            return intImageSide;
        } else {
            return 720;
        }
    }

    /**
     * Load the inner processing image with the proper size
     *
     * @param intSquareSize     Size of the fitted side to process
     */
    protected void loadImage(int intSquareSize) {
        loadImage(intSquareSize, false);
    }

    /**
     * Load the inner processing image with the proper size
     *
     * @param intSquareSize     Size of the fitted side to process
     * @param boolModeSave      Whether the bitmap is recycled once saved to the temp file
     */
    protected void loadImage(int intSquareSize, Boolean boolModeSave) {
        Logger.debug(TAG, ">> Loading resized image: " + intSquareSize + " <<");

        // Loading the image into the screen
        inner_processed_bitmap = ImageHelper.getResizedImage(original_image_path, intSquareSize, 0);

        if (inner_processed_bitmap != null) {
            image_was_previously_resized = true;
            // The size of the decoded bitmap is recorded in the current adapter.
            image_parameters.image_width = inner_processed_bitmap.getWidth();
            image_parameters.image_height = inner_processed_bitmap.getHeight();

            // Debug file for processed inner image
            if (FileDefinitions.DEBUG.PROCESSED_INNER_FILE) {
                // false keeps the bitmap alive, because the same bitmap is saved again just below.
                BitmapSaver.save(inner_processed_bitmap, "/storage/emulated/0/Download/tempProcessedInnerFirst.png", false);
            }

            // When boolModeSave is true, the bitmap is recycled after this save and only the file
            // remains. Later steps reload it from inner_processed_path.
            BitmapSaver.save(inner_processed_bitmap, inner_processed_path, boolModeSave);
        }
    }

    /**
     * Processing the inner image inside its square and saving the resulting bitmap back into the same file.
     *
     * @param intSquareSize     Size of the fitted side to process
     */
    protected void processInnerImage(int intSquareSize) {
        processInnerImage(intSquareSize, false);
    }

    /**
     * Processing the inner image inside its square and saving the resulting bitmap back into the same file.
     *
     * @param intSquareSize     Size of the fitted side to process
     * @param boolModeSave      Whether the processed bitmap is saved back to the temp file
     */
    protected void processInnerImage(int intSquareSize, Boolean boolModeSave) {
        Logger.debug(TAG, ">> Processing Inner image <<");

        try {
            Logger.debug(TAG, "Use Shadows? -> " + image_parameters.use_shadow);
            Logger.debug(TAG, "Use Rounded Corners? -> " + image_parameters.use_rounded_corners);

            // Computed before the branches because it sets both the reload target and the shadow
            // size.
            int intShadowRadius = ImageHelper.getFixedShadowRadius(intSquareSize);

            // Deleting the bitmap, in case we are previously using it.
            if (inner_processed_bitmap != null && !inner_processed_bitmap.isRecycled()) {
                // Every call starts again from the temp file, so effects from an earlier call are
                // not stacked unless that call saved its result.
                inner_processed_bitmap.recycle();
            }

            // Loading the image into the screen
            if (image_parameters.use_shadow) {
                // The target shrinks by the shadow radius on each side, so that the image plus its
                // shadow fits in intSquareSize.
                Logger.debug(TAG, "Load and resize for shadow");
                // We need to load it with a dedicated one, adding some space for the shadow
                inner_processed_bitmap = ImageHelper.getResizedImage(inner_processed_path, intSquareSize - intShadowRadius * 2, 0);
            } else if (! image_was_previously_resized) {
                Logger.debug(TAG, "Load and resize the image, without shadow");
                // We just load the image with the proper requested size.
                inner_processed_bitmap = ImageHelper.getResizedImage(inner_processed_path, intSquareSize, 0);
            } else {
                Logger.debug(TAG, "Just load the image");
                // The stored image is already resized, so it is loaded as it is.
                inner_processed_bitmap = BitmapLoader.getFromPath(inner_processed_path);
            }

            if (inner_processed_bitmap == null) {
                // Only reported. The steps below still run, and any exception they throw is
                // swallowed by the catch at the end.
                App.trackEvent("Error", "Image_Not_Found", "SquareImage_processInnerImage path: " + composed_image_path);
            }

            // Applying the transformations
            if (image_parameters.use_rounded_corners) {
                Logger.debug(TAG, "Applying rounded corners");

                // Rounded corners with fixed radius
                inner_processed_bitmap = ImageHelper.applyRoundedCorners(inner_processed_bitmap, ImageHelper.getFixedRoundedCornersRadius(intSquareSize));
            }

            if (image_parameters.use_shadow) {
                Logger.debug(TAG, "Applying shadow");

                // Shadow with fixed radius
                inner_processed_bitmap = ImageHelper.applyShadow(inner_processed_bitmap, intShadowRadius);
            }

            // Debug file for processed inner image
            if (FileDefinitions.DEBUG.PROCESSED_INNER_FILE) {
                BitmapSaver.save(inner_processed_bitmap, "/storage/emulated/0/Download/tempProcessedInner.png", false);
            }

            if(boolModeSave) {
                // Saving the image
                BitmapSaver.save(inner_processed_bitmap, inner_processed_path, true);
            }
        } catch (Exception e) {
            // On failure, inner_processed_bitmap keeps whatever it last held. drawImageIntoSquare
            // falls back to the temp file when that bitmap is null or recycled.
            e.printStackTrace();
        }
    }

    /**
     * Draw the square background with the image in it
     *
     * @param intSquareSize     Size of the fitted side to process
     */
    protected void drawImageIntoSquare(int intSquareSize) {
        drawImageIntoSquare(intSquareSize, false);
    }

    /**
     * Draw the square background with the image in it
     *
     * @param intSquareSize     Size of the fitted side to process
     * @param boolRecycle       Whether the inner bitmap is recycled once drawn
     *
     * @return      Boolean value depending on the correct drawing of the square.
     *              If this returns true, the process went fine. False otherwise, and something happened.
     */
    protected boolean drawImageIntoSquare(int intSquareSize, Boolean boolRecycle) throws OutOfMemoryError {
        Logger.debug(TAG, ">> Drawing square and placing image inside <<");

        Canvas can;
        Bitmap bitmapFullProcessed;

        ImageSize innerImageSize = new ImageSize();
        // The in-memory bitmap gives the size after the effects. The temp file's size is used only
        // when the bitmap is missing or recycled.
        if (inner_processed_bitmap != null && !inner_processed_bitmap.isRecycled()) {
            // We try getting the correct size of the image. It's already in memory
            innerImageSize.width = inner_processed_bitmap.getWidth();
            innerImageSize.height = inner_processed_bitmap.getHeight();
        } else {
            // Something happened here. We try loading it once more
            innerImageSize = ImageHelper.getImageSizeFromPath(inner_processed_path);
        }

        int intInnerImageWidth = innerImageSize.width;
        int intInnerImageHeight = innerImageSize.height;

        int intSquareFittedSize = ImageHelper.getRealSquareSize(innerImageSize, intSquareSize);
        // A negative fitted size is clamped to 0. A side of 0 makes createBitmap throw
        // IllegalArgumentException.
        int intSquareSide = intSquareFittedSize > 0 ? intSquareFittedSize : 0;

        // ----------------------------------------------------------------------
        // Creating the base square and adding it also the background image

        // Creating the square on which draw
        bitmapFullProcessed = Bitmap.createBitmap(intSquareSide, intSquareSide, Bitmap.Config.ARGB_8888);

        if (bitmapFullProcessed == null) {
            // Something went wrong here.
            App.trackEvent("Error", "OutOfMemory", "SquareImage_drawImageIntoSquare");
            // Rethrown as OutOfMemoryError so that callers see it through their throws clause.
            throw new OutOfMemoryError("OOM when creating the empty bitmap. It returned Null!");
        }

        can = new Canvas(bitmapFullProcessed);

        // Drawing backgorund
        can.drawColor(image_parameters.background_color);

        if (image_parameters.use_ghost_background) {
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setAlpha(50);

            Bitmap extra = ImageHelper.getBitmapBackground(intSquareSide, original_image_path);

            if (extra != null) {
                int posX = 0;
                int posY = 0;
                if (extra.getHeight() > extra.getWidth()) {
                    // Centres the background along its longer side. Example: a 720 square with a
                    // 720x960 background gives posY = (720-960)/2 = -120, which crops 120 px at
                    // the top and bottom.
                    posY = (intSquareSide - extra.getHeight()) / 2;
                } else {
                    posX = (intSquareSide - extra.getWidth()) / 2;
                }

                can.drawBitmap(extra, posX, posY, paint);
                // The canvas keeps the pixels already drawn, so the background bitmap can be
                // released at once.
                extra.recycle();
            }
        }

        // ----------------------------------------------------------------------
        // Placing the image in the right place

        // Calculating the position
        Integer drawPositionX = ImageHelper.getPositionFromPercentage(intSquareSide - intInnerImageWidth, image_parameters.position_x);
        // Positions are taken from the free space, which is the square side minus the inner size.
        // The percentage therefore moves the image only within the margin.
        Integer drawPositionY = ImageHelper.getPositionFromPercentage(intSquareSide - intInnerImageHeight, image_parameters.position_y);

        if (inner_processed_bitmap == null || inner_processed_bitmap.isRecycled()) {
            // Reloads from the temp file when processing recycled the bitmap or left it null.
            inner_processed_bitmap = BitmapLoader.getFromPath(inner_processed_path);
        }

        if (inner_processed_bitmap != null) {
            // Drawn after the background so that the inner image sits on top.
            can.drawBitmap(inner_processed_bitmap, drawPositionX, drawPositionY, new Paint(Paint.FILTER_BITMAP_FLAG));

            if(boolRecycle) {
                // Recycling the current inner bitmap
                inner_processed_bitmap.recycle();
            }
        } else {
            App.trackEvent("Error", "Image_Not_Found", "SquareImage_drawImageIntoSquare path: " + composed_image_path);

            // Something went wrong here. We can't do more.
            return false;
        }

        if(FileDefinitions.DEBUG.PROCESSED_FILE) {
            BitmapSaver.save(bitmapFullProcessed, "/storage/emulated/0/Download/tempProcessedMain.png", 100, FileDefinitions.COMPRESSION.FINAL_FORMAT, false);
        }

        // This overload recycles bitmapFullProcessed, so the isRecycled check below normally finds
        // nothing left to do.
        Boolean boolSavingResult = BitmapSaver.save(bitmapFullProcessed, composed_image_path, 100, FileDefinitions.COMPRESSION.FINAL_FORMAT);

        // Let's recycle the bitmap
        if(bitmapFullProcessed != null && !bitmapFullProcessed.isRecycled()) {
            bitmapFullProcessed.recycle();
        }

        // Reflects only the file save. Drawing has already succeeded by the time this line is
        // reached.
        return boolSavingResult;
    }
}
