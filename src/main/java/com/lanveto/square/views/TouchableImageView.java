/*
 * An ImageView that paints a square bitmap scaled into the view and, during a drag, a yellow frame
 * over a sub-image whose place is kept as percentages in a SquareImageAdapter. setBackgroundBitmap
 * sets the shared scale factor and target rectangles from the view's current size.
 * setImageParameters must be called before the first touch. onTouchEvent starts a drag only when
 * ACTION_DOWN lands on the sub-image; each later MOVE or UP shifts the stored percentage through
 * calculateNewRectanglePosition, and onDraw reads the same percentages to place the frame. On
 * ACTION_UP the Callback receives the changed adapter.
 */
package com.lanveto.square.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanveto.square.adapters.SquareImageAdapter;
import com.lanveto.square.helpers.ImageHelper;
import com.lanveto.square.utils.Logger;

public class TouchableImageView extends ImageView {

    /**
     * Set by an ACTION_DOWN that lands on the sub-image and cleared on ACTION_UP; onDraw draws the
     * frame only while it is true.
     */
    private boolean drawRectangle = false;
    /**
     * Scale from square units to view pixels, computed in setBackgroundBitmap; touch handling
     * multiplies by it and calculateNewRectanglePosition divides by it.
     */
    private float factor;

    /**
     * Last touch point in view pixels; each MOVE or UP measures the finger's travel from here and
     * then overwrites it.
     */
    private Point previous_position;
    private Point new_position;
    /**
     * Layout units for the square, the side of the square bitmap shown (720 at most). The
     * image_params sizes and offsets use these units, and factor converts them to view pixels.
     */
    private int square_size = 720;
    /**
     * The adapter is changed in place while dragging, and the same object is handed to the
     * callback on ACTION_UP.
     */
    private SquareImageAdapter image_params;

    private Paint paint;
    /**
     * Never read here, only passed through to the callback on ACTION_UP.
     */
    private View inflatedView;

    /**
     * Source rectangle covering the whole bitmap square, in bitmap pixels.
     */
    private Rect image_source;
    /**
     * Destination of the bitmap in the view, taken from the square area of the view.
     */
    private Rect image_scaled;
    /**
     * Shift added to every frame corner so the frame lines up with where the square sits inside
     * the view.
     */
    private Rect frame_offset;

    private Bitmap base_bitmap;
    private Point rectangle_size;

    /**
     * Called without a null check on ACTION_UP, so it must be set before a drag can end.
     */
    private Callback caller;
    private static final String TAG = "TouchableImageView";
    /**
     * Fill-parent parameters that onMeasure applies again on every measure pass.
     */
    private LinearLayout.LayoutParams layout_params = null;

    /**
     * All three constructors allocate the same objects before init, because init configures the
     * paint.
     */
    public TouchableImageView(Context context) {
        super(context);
        previous_position = new Point();
        new_position = new Point();
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        image_source = new Rect();
        image_scaled = new Rect();
        frame_offset = new Rect();
        rectangle_size = new Point();

        init(context);
    }

    public TouchableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        previous_position = new Point();
        new_position = new Point();
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        image_source = new Rect();
        image_scaled = new Rect();
        frame_offset = new Rect();
        rectangle_size = new Point();
        init(context);
    }

    public TouchableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        previous_position = new Point();
        new_position = new Point();
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        image_source = new Rect();
        image_scaled = new Rect();
        frame_offset = new Rect();
        rectangle_size = new Point();
        init(context);
    }

    /**
     * One paint serves both the bitmap and the frame: the stroke style only affects drawRect,
     * while filtering and dithering smooth the scaled bitmap.
     */
    private void init(Context context) {
        //set stroke style for the rectangle
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.YELLOW);
        paint.setStrokeWidth(3);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

    }

    public void setImageParameters(SquareImageAdapter params) {
        image_params = params;
    }

    /**
     * Reads the view's width and height, so the factor and rectangles reflect the view's size at
     * the time of the call.
     */
    public void setBackgroundBitmap(Bitmap bmp) {
        base_bitmap = bmp;
        //get the proper factor
        factor = ImageHelper.getDisplayResizeFactor(
                base_bitmap.getWidth(),
                base_bitmap.getHeight(),
                this.getWidth(),
                this.getHeight()
        );
        //set up the source image: the whole square, which is smaller than 720 for a small image
        square_size = base_bitmap.getWidth();
        // The source uses the width for both sides, so the bitmap is treated as square.
        image_source.top = 0;
        image_source.left = 0;
        image_source.bottom = square_size;
        image_source.right = square_size;

        image_scaled = ImageHelper.getSquareRectFromImageViewArea(this);
        //get rectangle size
        rectangle_size.x = Math.round(base_bitmap.getWidth() * factor);
        rectangle_size.y = Math.round(base_bitmap.getHeight() * factor);
        //fix for the rectangle drawing: every corner moves with the square's place in the view
        frame_offset.left = image_scaled.left;
        frame_offset.top = image_scaled.top;
        frame_offset.right = image_scaled.left;
        frame_offset.bottom = image_scaled.top;
    }

    public void setCallbackHandler(Callback handler) {
        this.caller = handler;
    }

    public void setInflatedView(View view) {
        inflatedView = view;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        int touch_x = (int) event.getX();
        int touch_y = (int) event.getY();

        Rect imageviewarea;
        Rect imagearea;

        // The touch is tested in two frames: raw view coordinates against the square, and
        // coordinates relative to the square against the sub-image.
        imageviewarea = ImageHelper.getSquareRectFromImageViewArea(this);
        // The free range (square minus image size) is scaled by factor before the percentage is
        // applied, so this offset and imagearea are in view pixels, unlike the square units used
        // in calculateNewRectanglePosition.
        int new_offset_x = ImageHelper.getPositionFromPercentage(Math.round((this.square_size - image_params.image_width) * factor), image_params.position_x);
        int new_offset_y = ImageHelper.getPositionFromPercentage(Math.round((this.square_size - image_params.image_height) * factor), image_params.position_y);
        imagearea = ImageHelper.getRectFromImageAndPosition(new_offset_x, new_offset_y, Math.round(image_params.image_width * factor), Math.round(image_params.image_height * factor));

        // Touch point relative to the square's top left corner, comparable with imagearea.
        int touch_offset_x = touch_x - imageviewarea.left;
        int touch_offset_y = touch_y - imageviewarea.top;

        // image_params must be set before the first touch. A drag may end outside the square.
        if (action != MotionEvent.ACTION_UP && !ImageHelper.isCoordinateInsideRect(touch_x, touch_y, imageviewarea)) {
            Logger.debug(TAG, "Touched point " + touch_x + "x" + touch_y + " is outside the image holder");
            return false;
        }

        switch (action) {
            // Returning false here rejects the gesture, so the view gets no MOVE or UP events for
            // it and no drag starts.
            case MotionEvent.ACTION_DOWN:
                //check to see if the position is inside the rectangle
                if (!ImageHelper.isCoordinateInsideRect(touch_offset_x, touch_offset_y, imagearea)) {
                    Logger.debug(TAG, "Touched point " + touch_x + "x" + touch_y + " ( " + touch_offset_x + "x" + touch_offset_y + " ) is NOT inside the image");
                    return false;
                }

                Logger.debug(TAG, "Touched point " + touch_x + "x" + touch_y + " ( " + touch_offset_x + "x" + touch_offset_y + " ) is inside the image");
                //then we draw the rectangle
                drawRectangle = true;
                previous_position.x = touch_x;
                previous_position.y = touch_y;
                this.invalidate();
                break;
            // The order matters: the position is updated before the callback sees the adapter, and
            // invalidate only queues a redraw that runs after drawRectangle is cleared, so the
            // frame disappears.
            case MotionEvent.ACTION_UP:
                calculateNewRectanglePosition(touch_x, touch_y);
                previous_position.x = touch_x;
                previous_position.y = touch_y;
                this.invalidate();
                caller.callbackOnEndTouch(image_params, inflatedView);
                drawRectangle = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move applies only the travel since the last event, because
                // previous_position is reset right after.
                calculateNewRectanglePosition(touch_x, touch_y);
                previous_position.x = touch_x;
                previous_position.y = touch_y;
                this.invalidate();
                break;
        }
        // Consuming the accepted events keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Works in square units: the finger's pixel travel is divided by factor and applied to the
     * current offset, which is then turned back into a percentage. Only one axis changes per call.
     */
    protected void calculateNewRectanglePosition(int x, int y) {
        int offset_x = 0, offset_y = 0;

        offset_x = ImageHelper.getPositionFromPercentage(square_size - image_params.image_width, image_params.position_x);
        offset_y = ImageHelper.getPositionFromPercentage(square_size - image_params.image_height, image_params.position_y);

        // Shifts the current offset by the finger's travel, turned from view pixels into square
        // units. For example, with range 180 at 50% the offset is 90, and a drag 30 down at factor
        // 1 gives new_position.y 120.
        new_position.x = offset_x - Math.round((previous_position.x - x) / factor);
        new_position.y = offset_y - Math.round((previous_position.y - y) / factor);

        Logger.debug(TAG, "- Current position: " + image_params.position_x + "x" + image_params.position_y);

        // An image as wide as the square can only slide vertically, so only position_y is updated;
        // any other image updates only position_x.
        if (image_params.image_width == square_size) {

            image_params.position_y = ImageHelper.getPercentageFromPosition(square_size - image_params.image_height, new_position.y);
            Logger.error(TAG, "Moving vertical: ( 100 * " + new_position.y + " ) / " + (square_size - image_params.image_height) + " )");
            // Clamps the percentage to 0 to 100 when the finger drags past an edge, so the stored
            // position stays within the free range.
            if (image_params.position_y > 100) {
                image_params.position_y = 100;
            } else if (image_params.position_y < 0) {
                image_params.position_y = 0;
            }

        } else {

            image_params.position_x = ImageHelper.getPercentageFromPosition(square_size - image_params.image_width, new_position.x);
            Logger.error(TAG, "Moving horizontal: ( 100 * " + new_position.x + " ) / " + (square_size - image_params.image_width) + " )");
            if (image_params.position_x > 100) {
                image_params.position_x = 100;
            } else if (image_params.position_x < 0) {
                image_params.position_x = 0;
            }

        }

        Logger.debug(TAG, "- New position: " + image_params.position_x + "x" + image_params.position_y);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Logger.debug(TAG, "Factor: " + factor);
        //draw
        canvas.drawBitmap(base_bitmap, image_source, image_scaled, paint);
        //draw the moveable rectangle if necessary
        if (drawRectangle) {
            //draw the rectangle
            // The frame is placed in square units, and turned into view pixels when drawn.
            int new_offset_x = ImageHelper.getPositionFromPercentage(this.square_size - image_params.image_width, image_params.position_x);
            int new_offset_y = ImageHelper.getPositionFromPercentage(this.square_size - image_params.image_height, image_params.position_y);
            Rect square_draw = ImageHelper.getRectFromImageAndPosition(new_offset_x, new_offset_y, image_params.image_width, image_params.image_height);

            // Out-of-range frames are shifted back inside the square, not shrunk, so the frame
            // keeps its size. For example, with a 720 square, a 540 high image and top at -10, the
            // frame becomes 0 to 540.
            if (square_draw.top < 0) {
                square_draw.top = 0;
                square_draw.bottom = image_params.image_height;
            } else if (square_draw.bottom > this.square_size) {
                square_draw.bottom = this.square_size;
                square_draw.top = this.square_size - image_params.image_height;
            }
            if (square_draw.left < 0) {
                square_draw.left = 0;
                square_draw.right = image_params.image_width;
            } else if (square_draw.right > this.square_size) {
                square_draw.right = this.square_size;
                square_draw.left = this.square_size - image_params.image_width;
            }

            // Each corner is scaled from square units to view pixels, then moved by the square's
            // origin in the view.
            canvas.drawRect(square_draw.left * factor + frame_offset.left,
                    square_draw.top * factor + frame_offset.top,
                    square_draw.right * factor + frame_offset.right,
                    square_draw.bottom * factor + frame_offset.bottom,
                    paint);

            Logger.debug(TAG, "Rectangle corners: " + square_draw.left + "x" + square_draw.top + " - " + square_draw.right + "x" + square_draw.bottom);
        }

        // The ImageView's own drawable, if any, is painted after and so on top of the bitmap and
        // frame.
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured size is replaced by the raw spec sizes whatever the spec mode, so the view
        // takes all the space offered.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthS = MeasureSpec.getSize(widthMeasureSpec);
        int heightS = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthS, heightS);
        //Set the new layout parameters
        this.setLayoutParams(layout_params);
    }

    /**
     * Notified once per completed drag, with the adapter holding the new position and the view
     * given to setInflatedView.
     */
    public static interface Callback {
        public void callbackOnEndTouch(SquareImageAdapter adapter, View view);
    }

}
