/*
 * Tests Crop against a 1200x800 PNG of coloured bands, whose path is stored in App before each
 * test. One test switches the crop box to 1:1 through the aspect-ratio sub-bar, drags it to the
 * left edge and saves. It then runs the queued background task and checks that Main receives the
 * original path and an 800x800 crop that starts at the red band. The other two check that back
 * pressed during a save finishes Crop without starting another screen, and that discard finishes
 * it.
 */
package com.lanveto.square.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.edmodo.cropper.CropImageView;
import com.lanveto.square.R;
import com.lanveto.square.TestSupport;
import com.lanveto.square.utils.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CropTest {

    private App app;
    private File photo;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        app = (App) RuntimeEnvironment.getApplication();
        // Red, green, green, green, green, blue: the centred square of this 1200x800 photo is green
        photo = TestSupport.photo(new File(app.getCacheDir(), "photo.png"), Bitmap.CompressFormat.PNG, 1200, 800,
                Color.RED, Color.GREEN, Color.GREEN, Color.GREEN, Color.GREEN, Color.BLUE);
        app.setOriginalImagePath(photo.getPath());
        // The cropped file's path is fixed when Crop is first loaded, maybe in an earlier test
        new File(Crop.temporal_image_path).getParentFile().mkdirs();
    }

    /**
     * Reads the centre pixel of a button's bitmap background, which tells the selected
     * aspect-ratio button from the others. A background that is not a BitmapDrawable throws
     * ClassCastException.
     */
    private static int color(View button) {
        Bitmap art = ((BitmapDrawable) button.getBackground()).getBitmap();
        return art.getPixel(art.getWidth() / 2, art.getHeight() / 2);
    }

    /**
     * All three events share one timestamp and there is a single move, so the view sees one jump
     * from start to end.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void cropsTheChosenSquareAndOpensTheEditor() {
        Crop crop = Robolectric.buildActivity(Crop.class).setup().get();
        CropImageView cropView = crop.findViewById(R.id.CropImageView);
        // The source bitmap of the crop view must still be usable after setup.
        assertFalse(cropView.isOriginalBitmapRecycled());

        crop.findViewById(R.id.aspect_ratio_holder).performClick();
        LinearLayout subbar = crop.findViewById(R.id.subbar_container_crop);
        // The first tap on the holder fills the sub-bar with one child; a second tap further down
        // empties it.
        assertEquals(1, subbar.getChildCount());
        int white = color(crop.findViewById(R.id.aspect_ratio_11));
        // Before any choice, the free ratio button differs in colour from the 1:1 button, whose
        // colour is kept as the unselected one.
        assertTrue(white != color(crop.findViewById(R.id.aspect_ratio_free)));

        crop.findViewById(R.id.aspect_ratio_11).performClick();
        // After choosing 1:1 the two buttons swap colours.
        assertEquals(white, color(crop.findViewById(R.id.aspect_ratio_free)));
        assertTrue(white != color(crop.findViewById(R.id.aspect_ratio_11)));

        // The 800x800 window is dragged from the centre to the left edge
        drag(cropView, cropView.getWidth() / 2f, cropView.getHeight() / 2f, 0, cropView.getHeight() / 2f);
        crop.findViewById(R.id.aspect_ratio_holder).performClick();
        assertEquals(0, subbar.getChildCount());

        crop.findViewById(R.id.save).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The save runs as an AsyncTask held by TestSupport, so the progress dialog stays open
        // until runTasks.
        TestSupport.runTasks();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        assertEquals(photo.getPath(), next.getStringExtra("original_image_path"));
        Bitmap cropped = BitmapFactory.decodeFile(next.getStringExtra("temporal_image_path"));
        assertEquals(800, cropped.getWidth());
        assertEquals(800, cropped.getHeight());
        // Each band is 1200 / 6 = 200 px wide. After the drag the crop covers x 0 to 799, so
        // column 0 is red and column 799 falls in the fourth band, which is green.
        assertEquals(Color.RED, cropped.getPixel(0, 400));
        assertEquals(Color.GREEN, cropped.getPixel(799, 400));
    }

    @Test
    public void backCancelsARunningSave() {
        ActivityController<Crop> controller = Robolectric.buildActivity(Crop.class).setup();
        controller.get().findViewById(R.id.save).performClick();
        // Back is pressed while the save task is still queued; running the task afterwards must
        // not open Main.
        controller.get().onBackPressed();
        TestSupport.runTasks();
        assertTrue(controller.get().isFinishing());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void discardGoesBack() {
        Crop crop = Robolectric.buildActivity(Crop.class).setup().get();
        crop.findViewById(R.id.discard).performClick();
        assertTrue(crop.isFinishing());
    }
}
