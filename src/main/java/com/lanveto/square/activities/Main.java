/*
 * Runs the square editor on the cropped image named by two intent extras. Loading, restyling,
 * saving and sharing each start a SquareImageTask through runSquareImageTask, and so does the end
 * of a drag. Results come back to callbackSquareImageProcessing or callbackSquareImageError. One
 * SquareImageAdapter is handed to the view and the editor's SquareImage and is changed by the
 * click handlers, while exports work on a copy and their own SquareImage. export_action and
 * suggested_size carry an export across the saving and out-of-memory dialogs, and they are kept in
 * the saved state so that reattached dialogs still act on them.
 */
package com.lanveto.square.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lanveto.square.R;
import com.lanveto.square.adapters.ProgressDialogAdapter;
import com.lanveto.square.adapters.SquareImageAdapter;
import com.lanveto.square.adapters.SquareImageTaskAdapter;
import com.lanveto.square.dialogs.ErrorOutOfMemorySavingDialog;
import com.lanveto.square.dialogs.NoticeImageNotFoundDialog;
import com.lanveto.square.dialogs.SavingDialog;
import com.lanveto.square.factories.ProgressDialogFactory;
import com.lanveto.square.helpers.FileHelper;
import com.lanveto.square.helpers.ImageHelper;
import com.lanveto.square.parameters.LoggerConfig;
import com.lanveto.square.processors.BitmapLoader;
import com.lanveto.square.processors.SquareImage;
import com.lanveto.square.tasks.SquareImageTask;
import com.lanveto.square.utils.App;
import com.lanveto.square.utils.Logger;
import com.lanveto.square.views.TouchableImageView;

import java.io.File;

import static com.lanveto.square.tasks.SquareImageTask.ACTION_LOAD;
import static com.lanveto.square.tasks.SquareImageTask.ACTION_REDRAW;
import static com.lanveto.square.tasks.SquareImageTask.ACTION_REPROCESS;
import static com.lanveto.square.tasks.SquareImageTask.ACTION_SAVE;
import static com.lanveto.square.tasks.SquareImageTask.ACTION_SHARE;

/**
 * Square editor. The cropped image is composed on a square that the user drags it along and
 * restyles, then saved or shared at a chosen size. Every step runs as a SquareImageTask.
 */
public class Main extends BaseAsync implements SquareImageTask.Callback, TouchableImageView.Callback,
        SavingDialog.OnSavingParametersAccepted, ErrorOutOfMemorySavingDialog.OnAcceptNotice, View.OnClickListener {

    private static final String TAG = "Main";
    private static final int ACTIVITY_ID = 5;

    private static final LoggerConfig loggerConfig = new LoggerConfig(TAG).setCategory(6);

    /**
     * Bundle keys for the export state kept across recreation.
     */
    private static final String KEY_EXPORT_ACTION = "export_action";
    private static final String KEY_SUGGESTED_SIZE = "suggested_size";

    /**
     * Cycled by the background-colour button; index 0 is white, the same as SquareImageAdapter's
     * default colour.
     */
    private static final int[] BACKGROUND_COLORS = {Color.WHITE, Color.BLACK, Color.LTGRAY, Color.DKGRAY};

    /**
     * The user's photo, whose EXIF goes into the exports.
     */
    protected String original_image_path;
    /**
     * The cropped image that is squared.
     */
    protected String temporal_image_path;

    /**
     * The editor's processor, which writes its output to the temporary file tempSquare.jpg.
     */
    protected SquareImage square_image;
    /**
     * The live settings, handed to square_view and square_image in onCreate.
     */
    protected SquareImageAdapter image_parameters = new SquareImageAdapter();
    protected TouchableImageView square_view;
    /**
     * Index into BACKGROUND_COLORS of the colour now in use.
     */
    protected int background_color_index = 0;
    /**
     * Save or share, whichever opened the saving dialog.
     */
    protected int export_action = ACTION_SAVE;
    /**
     * The size that the out-of-memory dialog offers to export at.
     */
    protected int suggested_size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Both paths come only from the starting intent; without either one, the screen sends the
        // user back to Init and returns before any view or task is set up.
        original_image_path = getIntent().getStringExtra("original_image_path");
        temporal_image_path = getIntent().getStringExtra("temporal_image_path");
        if (original_image_path == null || temporal_image_path == null) {
            App.trackEvent("Error", "Wrong_Start_Activity", "MainActivity");
            redirectToInitAndCloseThisActivity();
            return;
        }

        square_view = (TouchableImageView) findViewById(R.id.square_view);
        square_view.setImageParameters(image_parameters);
        square_view.setCallbackHandler(this);
        // Every one of these buttons is handled by onClick below, keyed on its view id.
        for (int id : new int[]{R.id.shadow, R.id.rounded_corners, R.id.ghost_background, R.id.background_color, R.id.save, R.id.share}) {
            findViewById(id).setOnClickListener(this);
        }

        // Dialogs that outlive a recreated screen report to the new one
        if (savedInstanceState != null) {
            // Restored first, so a reattached dialog's callback exports with the action and size
            // chosen before recreation.
            export_action = savedInstanceState.getInt(KEY_EXPORT_ACTION);
            suggested_size = savedInstanceState.getInt(KEY_SUGGESTED_SIZE);
        }
        // The tags match those used in openSavingDialog and callbackSquareImageError; the listener
        // is set again because this activity is a new instance.
        SavingDialog saving_dialog = (SavingDialog) getSupportFragmentManager().findFragmentByTag("saving_dialog");
        if (saving_dialog != null) {
            saving_dialog.setOnSavingParametersAcceptedListener(this);
        }
        ErrorOutOfMemorySavingDialog error_dialog = (ErrorOutOfMemorySavingDialog) getSupportFragmentManager().findFragmentByTag("error_out_of_memory");
        if (error_dialog != null) {
            error_dialog.setOnAcceptNotice(this);
        }

        // Loading starts at once; its result, like every non-export result, arrives in
        // callbackSquareImageProcessing and is shown by showSquare.
        square_image = new SquareImage(temporal_image_path, FileHelper.getTempFile("tempSquare.jpg").getPath());
        square_image.setImageParameters(image_parameters);
        runSquareImageTask(ACTION_LOAD, square_image, image_parameters);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved because onPositiveButtonPressed reads these fields, and a dialog may be answered
        // after the activity is recreated.
        outState.putInt(KEY_EXPORT_ACTION, export_action);
        outState.putInt(KEY_SUGGESTED_SIZE, suggested_size);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shadow:
                App.trackEvent("Button", "Main_Shadow");
                // Shadow and rounded corners send ACTION_REPROCESS, while the ghost background and
                // colour buttons send ACTION_REDRAW; each button changes the shared settings
                // before its task starts.
                image_parameters.use_shadow = !image_parameters.use_shadow;
                runSquareImageTask(ACTION_REPROCESS, square_image, image_parameters);
                break;
            case R.id.rounded_corners:
                App.trackEvent("Button", "Main_Rounded_Corners");
                image_parameters.use_rounded_corners = !image_parameters.use_rounded_corners;
                runSquareImageTask(ACTION_REPROCESS, square_image, image_parameters);
                break;
            case R.id.ghost_background:
                App.trackEvent("Button", "Main_Ghost_Background");
                image_parameters.use_ghost_background = !image_parameters.use_ghost_background;
                runSquareImageTask(ACTION_REDRAW, square_image, image_parameters);
                break;
            case R.id.background_color:
                App.trackEvent("Button", "Main_Background_Color");
                // Wraps with the modulo: from index 3 the next press gives (3 + 1) % 4 = 0, which
                // is white again.
                background_color_index = (background_color_index + 1) % BACKGROUND_COLORS.length;
                image_parameters.background_color = BACKGROUND_COLORS[background_color_index];
                runSquareImageTask(ACTION_REDRAW, square_image, image_parameters);
                break;
            case R.id.save:
                App.trackEvent("Button", "Main_Save");
                openSavingDialog(ACTION_SAVE, getString(R.string.save_title), getString(R.string.save));
                break;
            case R.id.share:
                App.trackEvent("Button", "Main_Share");
                openSavingDialog(ACTION_SHARE, getString(R.string.share_title), getString(R.string.share));
                break;
        }
    }

    protected void openSavingDialog(int action, String title, String button_text) {
        // Stored before the dialog shows, since the dialog's answer carries only the size.
        export_action = action;
        // The dialog gets the longest side of the cropped image, read from its file.
        SavingDialog dialog = SavingDialog.newInstance(title, button_text,
                ImageHelper.getImageSizeFromPath(temporal_image_path).getMaxSideLength());
        dialog.setOnSavingParametersAcceptedListener(this);
        dialog.show(getSupportFragmentManager(), "saving_dialog");
    }

    @Override
    public void onPositiveButtonPressed(int requiredImageSize) {
        export(export_action, requiredImageSize);
    }

    /**
     * OK of the out-of-memory dialog: the same export again at the suggested size.
     */
    @Override
    public void onPositiveButtonPressed() {
        export(export_action, suggested_size);
    }

    /**
     * Exports run on their own SquareImage and settings, so the editor's image stays as it is.
     */
    protected void export(int action, int size) {
        // saving_image_size and original_image_path are set only on the copy, so the editor's
        // settings keep 0 and null, and a drag during the export leaves the copy as it is.
        SquareImageAdapter parameters = image_parameters.copy();
        parameters.saving_image_size = size;
        parameters.original_image_path = original_image_path;
        // The export writes to tempExport.jpg, apart from the editor's tempSquare.jpg.
        runSquareImageTask(action, new SquareImage(temporal_image_path, FileHelper.getTempFile("tempExport.jpg").getPath()), parameters);
    }

    /**
     * Registered as pending, so that leaving the screen cancels it.
     */
    protected void runSquareImageTask(int action, SquareImage processor, SquareImageAdapter parameters) {
        SquareImageTaskAdapter task_parameters = new SquareImageTaskAdapter();
        task_parameters.drawing_action = action;
        task_parameters.squareImageProcessor = processor;
        task_parameters.image_properties = parameters;
        task_parameters.callback_activity = this;
        // getNewTaskId and the pending-task registry come from BaseAsync; both callbacks remove
        // the id again when the task ends.
        task_parameters.task_id = getNewTaskId();

        SquareImageTask task = new SquareImageTask(task_parameters);
        // Each task gets its own progress dialog, built from an adapter with the default settings:
        // indeterminate and cancelable.
        task.setProgressDialog(ProgressDialogFactory.create(new ProgressDialogAdapter(this, getString(R.string.processing_image))));
        addNewPendingTask(task_parameters.task_id, task);
        task.execute();
    }

    @Override
    public void callbackSquareImageProcessing(String filesystem_path, SquareImageTaskAdapter adapter) {
        // Removed first, whatever the action, so that finished tasks leave the pending list.
        removeFinishedTask(adapter.task_id);
        switch (adapter.drawing_action) {
            case ACTION_SAVE:
                Toast.makeText(this, getString(R.string.image_saved, filesystem_path), Toast.LENGTH_LONG).show();
                break;
            case ACTION_SHARE:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_STREAM, FileHelper.getUriFromFile(this, new File(filesystem_path)));
                // Lets the chosen app read the content URI from FileHelper.getUriFromFile.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, getString(R.string.share_title)));
                break;
            // ACTION_LOAD, ACTION_REDRAW and ACTION_REPROCESS all land here: the file at
            // filesystem_path is decoded and shown.
            default:
                showSquare(BitmapLoader.getFromPath(filesystem_path));
        }
    }

    /**
     * The view sizes the square from its own size, so it takes the bitmap once it is laid out.
     */
    protected void showSquare(final Bitmap square) {
        square_view.post(new Runnable() {
            @Override
            public void run() {
                square_view.setBackgroundBitmap(square);
                square_view.setVisibility(View.VISIBLE);
                square_view.invalidate();
            }
        });
    }

    @Override
    public void callbackOnEndTouch(SquareImageAdapter adapter, View view) {
        // Ends a drag with a redraw from the shared settings; the adapter argument is not read.
        runSquareImageTask(ACTION_REDRAW, square_image, image_parameters);
    }

    @Override
    public void callbackSquareImageError(String failure, SquareImageTaskAdapter adapter) {
        removeFinishedTask(adapter.task_id);
        Logger.error(loggerConfig, "Action " + adapter.drawing_action + " failed: " + failure);
        int action = adapter.drawing_action;

        // Only exports get the smaller-size offer; an out-of-memory failure during loading or
        // redrawing falls through to the toast.
        if ("OutOfMemoryError".equals(failure) && (action == ACTION_SAVE || action == ACTION_SHARE)) {
            int failed_size = adapter.image_properties.saving_image_size;
            export_action = action;
            // export_action and suggested_size are stored so that the dialog's OK, even after
            // recreation, repeats this export at the suggested size.
            suggested_size = ImageHelper.getSuggestedSquareSize(failed_size);
            ErrorOutOfMemorySavingDialog dialog = ErrorOutOfMemorySavingDialog.newInstance(failed_size, suggested_size);
            dialog.setOnAcceptNotice(this);
            dialog.show(getSupportFragmentManager(), "error_out_of_memory");
        } else if ("FileNotFound".equals(failure)) {
            NoticeImageNotFoundDialog dialog = NoticeImageNotFoundDialog.newInstance();
            dialog.setOnAcceptNotice(new NoticeImageNotFoundDialog.OnAcceptNotice() {
                @Override
                public void onPositiveButtonPressed(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                    // A FileNotFound failure sends the user back to Init to pick another image.
                    redirectToInitAndCloseThisActivity();
                }
            });
            dialog.show(getSupportFragmentManager(), "notice_image_not_found");
        } else {
            // Any other failure, including an unknown failure string, only shows a toast.
            Toast.makeText(this, R.string.error_processing, Toast.LENGTH_LONG).show();
        }
    }
}
