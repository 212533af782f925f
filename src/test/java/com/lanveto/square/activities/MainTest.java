/*
 * Exercises Main's square editor from start to saved file. setUp writes the original as a 1200x800
 * blue JPEG carrying a camera make and a rotate-90 orientation tag, and the cropped image as a
 * 1000x600 blue PNG. It also points external storage two levels above SAVING_FOLDER and deletes
 * any earlier exports. start launches Main with both paths as extras and runs its queued tasks.
 * composed decodes the editor's rendered tempSquare.jpg, and near compares colours with a
 * tolerance. The tests cover moving the image by dragging, the style controls, saving and sharing
 * with the EXIF data, dialogs that survive recreation, unreadable images and recovery from running
 * out of memory.
 */
package com.lanveto.square.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.media.ExifInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.lanveto.square.R;
import com.lanveto.square.TestSupport;
import com.lanveto.square.adapters.SquareImageAdapter;
import com.lanveto.square.adapters.SquareImageTaskAdapter;
import com.lanveto.square.constants.FileDefinitions;
import com.lanveto.square.dialogs.ErrorOutOfMemorySavingDialog;
import com.lanveto.square.dialogs.SavingDialog;
import com.lanveto.square.processors.BitmapSaver;
import com.lanveto.square.processors.SquareImage;
import com.lanveto.square.utils.App;
import com.lanveto.square.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private App app;
    private File original;
    private File cropped;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        app = (App) RuntimeEnvironment.getApplication();
        original = TestSupport.photo(new File(app.getCacheDir(), "photo.jpg"), Bitmap.CompressFormat.JPEG, 1200, 800, Color.BLUE);
        // Tags are written into the original so the export can be checked for a copied make and
        // for an orientation that is not copied.
        ExifInterface exif = new ExifInterface(original.getPath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "SquareTestCam");
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Being wider than tall, this image leaves white bands above and below it in the square.
        cropped = TestSupport.photo(new File(app.getCacheDir(), "cropped.png"), Bitmap.CompressFormat.PNG, 1000, 600, Color.BLUE);
        // As on a device, the shared pictures folder lies in the external storage
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(FileDefinitions.SAVING_FOLDER).getParent().getParent());
        // Removes exports from earlier tests, so counts of saved files start at zero.
        for (File old : savedFiles()) {
            old.delete();
        }
    }

    private Main start(File temporal) {
        Intent intent = new Intent(app, Main.class)
                .putExtra("original_image_path", original.getPath())
                .putExtra("temporal_image_path", temporal.getPath());
        Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        // Main composes the square as background work, so tempSquare.jpg exists only after the
        // queued tasks run.
        TestSupport.runTasks();
        return main;
    }

    private Bitmap composed() {
        // Main writes the square it renders to this file in the app's files directory, and tests
        // read it back to check the composition.
        return BitmapFactory.decodeFile(new File(app.getFilesDir(), "tempSquare.jpg").getPath());
    }

    private static File[] savedFiles() {
        File[] files = new File(FileDefinitions.SAVING_FOLDER).listFiles();
        // listFiles answers null when the folder does not exist yet, which counts as no files.
        return files == null ? new File[0] : files;
    }

    private static boolean near(int expected, int actual) {
        // Each channel may differ by at most 23, which absorbs the colour shifts of JPEG
        // compression.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 24 && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
    }

    /**
     * Idles the looper so the saving dialog shows, picks a size by spinner position when one is
     * given, confirms and runs the save task. Null keeps the spinner's default size.
     */
    private static void acceptSavingDialog(Integer position) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (position != null) {
            ((Spinner) dialog.findViewById(R.id.image_size)).setSelection(position);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.runTasks();
    }

    @Test
    public void composesTheSquareAndMovesTheImageByDrag() throws Exception {
        Main main = start(cropped);
        View view = main.findViewById(R.id.square_view);
        assertEquals(View.VISIBLE, view.getVisibility());
        // 1000x600 fits the 720 square as 720x432, centred: white above it, blue in the middle
        Bitmap square = composed();
        assertEquals(720, square.getWidth());
        assertEquals(720, square.getHeight());
        // Row 60 lies in the white band (720 - 432) / 2 = 144 px tall above the image.
        assertTrue(near(Color.WHITE, square.getPixel(360, 60)));
        assertTrue(near(Color.BLUE, square.getPixel(360, 360)));

        // The 720 px square is centred vertically in the view, so adding top turns square rows
        // into view coordinates.
        float top = (view.getHeight() - 720) / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 360, top + 360, 0));
        // A 100 px upward move.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 360, top + 260, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 360, top + 260, 0));
        TestSupport.runTasks();

        square = composed();
        // The image now spans rows 44 to 475, so row 60 is blue and row 600 is white.
        assertTrue(near(Color.BLUE, square.getPixel(360, 60)));
        assertTrue(near(Color.WHITE, square.getPixel(360, 600)));

        // A 400x300 photo makes a 400 square, shown over the whole 720 px and dragged as far as the finger
        view = start(TestSupport.photo(new File(app.getCacheDir(), "small.png"), Bitmap.CompressFormat.PNG, 400, 300, Color.BLUE))
                .findViewById(R.id.square_view);
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        // Full alpha near the far corner shows that the small square is scaled up to fill the 720
        // px area.
        assertEquals(255, Color.alpha(shown.getPixel(700, Math.round(top + 700))));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 360, top + 360, 0));
        // There is no ACTION_MOVE here: the displacement arrives with the up event alone.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 360, top + 270, 0));
        TestSupport.runTasks();
        // Before the drag, row 10 was white, above the 300 px image centred on rows 50 to 349.
        assertTrue(near(Color.BLUE, composed().getPixel(200, 10)));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void onA1080pxScreenTheImageAndItsFrameFollowTheFinger() {
        Main main = start(cropped);
        View view = main.findViewById(R.id.square_view);
        // The 720 square is shown 1080 px wide: 150 px of finger travel are 100 px of the square
        float top = (view.getHeight() - 1080) / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 540, top + 540, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 540, top + 390, 0));
        // The frame around the 720x432 image, now 43 px (15% of 288) from the square's top, ends at
        // (43 + 432) * 1.5
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        // The preview is drawn before ACTION_UP, so the frame already follows the finger while the
        // square waits to be recomposed.
        assertEquals(Color.YELLOW, shown.getPixel(540, Math.round(top + 712)));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 540, top + 390, 0));
        TestSupport.runTasks();
        Bitmap square = composed();
        // Row 30 stays white above the image, which now starts at about row 43.
        assertTrue(near(Color.WHITE, square.getPixel(360, 30)));
        assertTrue(near(Color.BLUE, square.getPixel(360, 60)));

        // A drag that ends below the square still places the image, at the bottom
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 540, top + 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 540, top + 1000, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 540, top + 1100, 0));
        TestSupport.runTasks();
        // Row 700 is covered only if the image sits at the bottom of the square, spanning rows 288
        // to 719.
        assertTrue(near(Color.BLUE, composed().getPixel(360, 700)));
    }

    @Test
    public void eachStyleControlChangesTheSquare() {
        Main main = start(cropped);
        Bitmap before = composed();
        // Each control is tapped once, in order, and each tap must change the composed square
        // compared with the previous one. The resource name labels a failure.
        for (int control : new int[]{R.id.shadow, R.id.rounded_corners, R.id.ghost_background, R.id.background_color}) {
            main.findViewById(control).performClick();
            TestSupport.runTasks();
            Bitmap after = composed();
            assertFalse(main.getResources().getResourceEntryName(control), before.sameAs(after));
            before = after;
        }
        // The ghost of the blue photo tints the black background
        assertTrue(near(Color.rgb(0, 0, 50), before.getPixel(360, 5)));

        // Once the cropped file is gone the ghost is left out, and the square is still drawn
        cropped.delete();
        // A second tap on the background control gives an untinted light-grey top row.
        main.findViewById(R.id.background_color).performClick();
        TestSupport.runTasks();
        assertTrue(near(Color.LTGRAY, composed().getPixel(360, 5)));
    }

    @Test
    public void savesAJpegOfTheChosenSizeWithThePhotosExif() throws Exception {
        Main main = start(cropped);
        main.findViewById(R.id.save).performClick();
        // Spinner position 0 gives a 720 px export here.
        acceptSavingDialog(0);

        File[] saved = savedFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("pic_\\d{8}_\\d{6}\\.jpg"));
        // The toast reports the saved file's full path.
        assertEquals(main.getString(R.string.image_saved, saved[0].getPath()), ShadowToast.getTextOfLatestToast());
        Bitmap square = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(720, square.getWidth());
        assertEquals(720, square.getHeight());
        ExifInterface exif = new ExifInterface(saved[0].getPath());
        assertEquals("SquareTestCam", exif.getAttribute(ExifInterface.TAG_MAKE));
        // The make is carried over from the original, while the rotate-90 orientation is not.
        assertFalse(String.valueOf(ExifInterface.ORIENTATION_ROTATE_90).equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION)));

        // The editor still shows and drags the same image
        assertEquals(432, main.image_parameters.image_height.intValue());

        // An export that takes the low-memory way, as SquareImageTask runs it, leaves the editor's image as it is
        main.findViewById(R.id.rounded_corners).performClick();
        TestSupport.runTasks();
        Bitmap editor = composed();
        SquareImageAdapter parameters = main.image_parameters.copy();
        parameters.saving_image_size = 800;
        parameters.use_shadow = true;
        parameters.original_image_path = original.getPath();
        // Runs the low-memory export directly on the main thread, outside any task, with changed
        // size and shadow settings.
        new SquareImage(cropped.getPath(), new File(app.getFilesDir(), "tempExport.jpg").getPath()).getPathOnceSave(parameters);
        main.findViewById(R.id.rounded_corners).performClick();
        // These two taps bring rounded corners back to the state set above, so the recomposed
        // square must equal the one taken before the export.
        main.findViewById(R.id.rounded_corners).performClick();
        TestSupport.runTasks();
        assertTrue(editor.sameAs(composed()));
    }

    @Test
    public void theSavingStepsTellAFailedWriteAndLeaveTheCroppedImageAsItIs() throws Exception {
        // A full storage takes no image
        assertFalse(BitmapSaver.save(BitmapFactory.decodeFile(cropped.getPath()), "/dev/full"));

        SquareImageAdapter parameters = new SquareImageAdapter();
        parameters.saving_image_size = 720;
        parameters.original_image_path = original.getPath();
        SquareImage square = new SquareImage(cropped.getPath(), new File(app.getFilesDir(), "tempExport.jpg").getPath());
        // The high-memory export runs first, and the low-memory one follows on the same instance.
        square.getPathOnceSaveHighMem(parameters);
        // What SquareImageTask runs next on the same SquareImage when the first way runs out of memory
        square.getPathOnceSave(parameters);
        // Neither export may overwrite the source, which is still 1000 px wide.
        assertEquals(1000, BitmapFactory.decodeFile(cropped.getPath()).getWidth());
    }

    @Test
    public void theSavingDialogsKeepTheirContentAndWorkWhenTheScreenIsRecreated() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class, new Intent(app, Main.class)
                .putExtra("original_image_path", original.getPath())
                .putExtra("temporal_image_path", cropped.getPath())).setup();
        TestSupport.runTasks();
        // Opens the share variant of the saving dialog, then recreates Main while it shows.
        controller.get().findViewById(R.id.share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        TestSupport.runTasks();
        Main main = controller.get();
        // The dialog fragment is found again by its tag after recreation.
        AlertDialog dialog = (AlertDialog) ((SavingDialog) main.getSupportFragmentManager().findFragmentByTag("saving_dialog")).getDialog();
        assertEquals(main.getString(R.string.share), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        Spinner sizes = dialog.findViewById(R.id.image_size);
        // The size options must be those built for the 1000 px width of the cropped image.
        assertEquals(Util.getSpinnerSaveOptionsList(1000), spinnerItems(sizes));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.runTasks();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        // The shared file is deleted, so the next save is the only file in the folder.
        savedFiles()[0].delete();

        // Shows the out-of-memory notice through the error callback, then recreates Main a second
        // time.
        saveRanOutOfMemoryAt1080(main);
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog notice = (AlertDialog) ((ErrorOutOfMemorySavingDialog) controller.get().getSupportFragmentManager()
                .findFragmentByTag("error_out_of_memory")).getDialog();
        assertTrue(shadowOf(notice).getMessage().toString().contains("1080"));
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.runTasks();
        // Confirming the restored notice saves exactly one file, 720 px wide instead of 1080.
        assertEquals(1, savedFiles().length);
        assertEquals(720, BitmapFactory.decodeFile(savedFiles()[0].getPath()).getWidth());
    }

    /**
     * Feeds Main the error callback a save task would send, with this drawing action and a 1080 px
     * size, and idles so the resulting dialog shows. The adapter is returned so that a test can
     * send a second error with it.
     */
    private static SquareImageTaskAdapter saveRanOutOfMemoryAt1080(Main main) {
        SquareImageTaskAdapter failed = new SquareImageTaskAdapter();
        failed.drawing_action = 3;
        failed.image_properties = new SquareImageAdapter();
        failed.image_properties.saving_image_size = 1080;
        main.callbackSquareImageError("OutOfMemoryError", failed);
        shadowOf(Looper.getMainLooper()).idle();
        return failed;
    }

    private static List<String> spinnerItems(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i).toString());
        }
        return items;
    }

    @Test
    public void sharesTheSquareAtTheImagesOwnSize() {
        Main main = start(cropped);
        main.findViewById(R.id.share).performClick();
        // No size is chosen, so the spinner's default applies.
        acceptSavingDialog(null);

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream Uri comes from the app's file provider, and the send intent grants read
        // access to it.
        assertEquals("com.lanveto.square.fileprovider", stream.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The shared file keeps the cropped image's 1000 px width.
        assertEquals(1000, BitmapFactory.decodeFile(savedFiles()[0].getPath()).getWidth());
    }

    @Test
    public void anImageThatCannotBeReadLeadsBackToInit() throws Exception {
        // A missing file tells the same
        start(new File(app.getCacheDir(), "missing.png"));
        // Only the title is checked for the missing file; the broken file below also checks where
        // the button leads.
        assertEquals(app.getString(R.string.image_cant_be_found_title), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());

        File broken = new File(app.getCacheDir(), "broken.png");
        // Text bytes under an image name fail to decode.
        java.nio.file.Files.write(broken.toPath(), "not an image".getBytes());
        Main main = start(broken);
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.image_cant_be_found_title), shadowOf(notice).getTitle());
        // Confirming the notice starts Init and finishes Main.
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Init.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void runningOutOfMemoryOffersTheSuggestedSizeAndOtherErrorsToast() {
        Main main = start(cropped);
        SquareImageTaskAdapter failed = saveRanOutOfMemoryAt1080(main);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.image_too_big_title), shadowOf(dialog).getTitle());
        // The notice names the 1080 px size that failed.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("1080"));
        // Accepting saves again, and the file comes out 720 px wide.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.runTasks();
        assertEquals(720, BitmapFactory.decodeFile(savedFiles()[0].getPath()).getWidth());

        // Any other error name only shows the processing toast, using the same failed adapter.
        main.callbackSquareImageError("NullResultError", failed);
        assertEquals(main.getString(R.string.error_processing), ShadowToast.getTextOfLatestToast());
    }
}
