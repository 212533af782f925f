/*
 * Small working replacement for the crop view of the Edmodo cropper library. The app calls a
 * fork of it: the published com.edmodo:cropper 1.0.1 lacks most of these members, so this stands
 * in with just them. It shows the bitmap turned by its EXIF orientation, keeps a crop window in
 * the bitmap's pixels that holds a fixed aspect ratio when one is set (the whole image when free),
 * moves the window with a drag, and crops that region at full size.
 */
package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.media.ExifInterface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    private Bitmap bitmap;
    private int rotation = 0;
    private final RectF window = new RectF();
    private boolean fixed_aspect_ratio = false;
    private int aspect_ratio_x = 1;
    private int aspect_ratio_y = 1;
    /**
     * 0 never shows the guidelines, 1 while the window is dragged, 2 always.
     */
    private int guidelines = 1;
    private int max_view_image_size = Integer.MAX_VALUE;

    private boolean dragging = false;
    private float last_x, last_y;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shade = new Paint();
    private final Paint line = new Paint();

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shade.setColor(Color.argb(160, 0, 0, 0));
        line.setStyle(Paint.Style.STROKE);
        line.setColor(Color.WHITE);
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixed_aspect_ratio = fixed;
    }

    public void setAspectRatio(int x, int y) {
        aspect_ratio_x = x;
        aspect_ratio_y = y;
    }

    public void setGuidelines(int guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    /**
     * The longest side, in view pixels, that the image is shown at.
     */
    public void setMaxCropViewImageSize(int size) {
        max_view_image_size = size;
        invalidate();
    }

    public void setImageBitmap(Bitmap bitmap) {
        rotation = 0;
        show(bitmap, true);
    }

    public void setImageBitmap(Bitmap bitmap, ExifInterface exif) {
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
            default:
                rotation = 0;
        }
        show(bitmap, true);
    }

    /**
     * Shows the same photo again, turned as the last one was. With resetCropOverlay false the crop
     * window stays where it was.
     */
    public void setImageBitmap(Bitmap bitmap, boolean resetCropOverlay) {
        show(bitmap, resetCropOverlay);
    }

    private void show(Bitmap source, boolean resetCropOverlay) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        bitmap = rotation == 0 ? source : Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        if (resetCropOverlay || window.isEmpty()) {
            resetCropOverlay();
        }
        invalidate();
    }

    /**
     * Centres the largest window that the aspect ratio allows, or the whole image when free.
     */
    public void resetCropOverlay() {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        if (fixed_aspect_ratio) {
            float ratio = aspect_ratio_x / (float) aspect_ratio_y;
            if (width / height > ratio) {
                width = height * ratio;
            } else {
                height = width / ratio;
            }
        }
        float left = (bitmap.getWidth() - width) / 2;
        float top = (bitmap.getHeight() - height) / 2;
        window.set(left, top, left + width, top + height);
        invalidate();
    }

    public Bitmap getCroppedImage() {
        return Bitmap.createBitmap(bitmap, Math.round(window.left), Math.round(window.top),
                Math.round(window.width()), Math.round(window.height()));
    }

    public int getBitmapMaxSideLength() {
        return Math.max(bitmap.getWidth(), bitmap.getHeight());
    }

    public void discardCurrentBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    public boolean isOriginalBitmapRecycled() {
        return bitmap == null || bitmap.isRecycled();
    }

    /**
     * Where the image is drawn in the view: centred, fitted, and no longer than the maximum size.
     */
    private RectF getImageRect() {
        float scale = Math.min(Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight()),
                max_view_image_size / (float) getBitmapMaxSideLength());
        float left = (getWidth() - bitmap.getWidth() * scale) / 2;
        float top = (getHeight() - bitmap.getHeight() * scale) / 2;
        return new RectF(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isOriginalBitmapRecycled()) {
            return;
        }
        RectF image = getImageRect();
        float scale = image.width() / bitmap.getWidth();
        RectF crop = new RectF(image.left + window.left * scale, image.top + window.top * scale,
                image.left + window.right * scale, image.top + window.bottom * scale);
        canvas.drawBitmap(bitmap, null, image, paint);

        canvas.drawRect(image.left, image.top, image.right, crop.top, shade);
        canvas.drawRect(image.left, crop.bottom, image.right, image.bottom, shade);
        canvas.drawRect(image.left, crop.top, crop.left, crop.bottom, shade);
        canvas.drawRect(crop.right, crop.top, image.right, crop.bottom, shade);

        line.setStrokeWidth(3);
        canvas.drawRect(crop, line);
        if (guidelines == 2 || (guidelines == 1 && dragging)) {
            line.setStrokeWidth(1);
            for (int i = 1; i < 3; i++) {
                float x = crop.left + crop.width() * i / 3;
                float y = crop.top + crop.height() * i / 3;
                canvas.drawLine(x, crop.top, x, crop.bottom, line);
                canvas.drawLine(crop.left, y, crop.right, y, line);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isOriginalBitmapRecycled()) {
            return false;
        }
        RectF image = getImageRect();
        float scale = image.width() / bitmap.getWidth();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float x = (event.getX() - image.left) / scale;
                float y = (event.getY() - image.top) / scale;
                if (!window.contains(x, y)) {
                    return false;
                }
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // The window moves with the finger and stays inside the image
                float dx = (event.getX() - last_x) / scale;
                float dy = (event.getY() - last_y) / scale;
                dx = Math.max(-window.left, Math.min(dx, bitmap.getWidth() - window.right));
                dy = Math.max(-window.top, Math.min(dy, bitmap.getHeight() - window.bottom));
                window.offset(dx, dy);
                break;
            default:
                dragging = false;
        }
        last_x = event.getX();
        last_y = event.getY();
        invalidate();
        return true;
    }
}
