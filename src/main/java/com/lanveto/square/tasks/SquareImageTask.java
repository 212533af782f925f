package com.lanveto.square.tasks;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.lanveto.square.adapters.SquareImageTaskAdapter;
import com.lanveto.square.utils.Logger;
import com.lanveto.square.utils.Util;

import java.io.FileNotFoundException;

/**
 * An asynchronous task to handle the loading and displaying of the bitmap
 */
public class SquareImageTask extends AsyncTask<Void, Void, String>
{
    /**
     * The TAG used by the logging
     */
    private final static String TAG = "SquareImageTask";

    /**
     * The drawing_action values, one for each step the task can run
     */
    public static final int ACTION_LOAD = 0;
    public static final int ACTION_REPROCESS = 1;
    public static final int ACTION_REDRAW = 2;
    public static final int ACTION_SAVE = 3;
    public static final int ACTION_SHARE = 4;

    /**
     * The SquareImageTaskAdapter handles all needed fields for the drawing
     */
    private SquareImageTaskAdapter asynctask_parameters;

    /**
     * The Progressdialog to display while processing
     */
    private ProgressDialog progress;

    /**
     * Checks if task was cancelled
     */
    private Boolean task_was_canceled = false;

    /**
     * Prepares the AsynchTask with all SquareImageTaskAdapter parameters.
     *
     * @param asynctask_parameters The SquareImageTaskAdapter
     */
    public SquareImageTask(SquareImageTaskAdapter asynctask_parameters)
    {
        this.asynctask_parameters = asynctask_parameters;
    }

    /**
     * If the task is cancelled, we want the progress dialog to go too
     */
    @Override
    protected void onCancelled()
    {
        // For a cancelled task AsyncTask calls onCancelled instead of onPostExecute, so neither
        // callback method is invoked after a cancel.
        Util.dismissSilently(this.progress);
        this.task_was_canceled = true;
        super.onCancelled();
    }

    /**
     * Sets the ProgressDialog to display
     *
     * @param progress ProgressDialog to display while processing.
     */
    public void setProgressDialog(ProgressDialog progress)
    {
        this.progress = progress;
    }

    /**
     * Displays a progress dialog in the UI until task has completed.
     */
    @Override
    protected void onPreExecute()
    {
        if (progress != null)
        {
            Logger.debug(TAG, "Show the dialog.");

            this.progress.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                public void onCancel(DialogInterface dialog)
                {
                    Logger.debug(TAG, "Dismissing the dialog.");
                    Util.dismissSilently(progress);
                    Logger.debug(TAG, "Cancelling the task.");
                    cancel(true);
                    task_was_canceled = true;
                }
            });
            this.progress.show();
        }
    }

    /**
     * Handles the file i/o, without messing with the UI.
     *
     * @param none
     * @return result The path of the processed File
     */
    @Override
    protected String doInBackground(Void... params)
    {
        // result carries either a file path or one of the strings "OutOfMemoryError" and
        // "FileNotFound". onPostExecute tells them apart by exact text.
        String result = null;
        try
        {
            // depending on the current action, the outcome of our work can vary so adapt to the strategy in use
            switch (this.asynctask_parameters.drawing_action)
            {
                // loading from filesystem to the SquareImageProcessor
                case ACTION_LOAD :
                    Logger.debug(TAG, "Doing ACTION_LOAD");
                    result = this.asynctask_parameters.squareImageProcessor.getPathForDisplay();
                    break;

                // re-doing a square on changed parameters
                case ACTION_REPROCESS :
                    Logger.debug(TAG, "Doing ACTION_REPROCESS");
                    result = this.asynctask_parameters.squareImageProcessor.reprocessInnerImage(this.asynctask_parameters.image_properties);
                    break;

                // redrawing the square
                case ACTION_REDRAW :
                    Logger.debug(TAG, "Doing ACTION_REDRAW");
                    result = this.asynctask_parameters.squareImageProcessor.redrawSquare(this.asynctask_parameters.image_properties);
                    break;

                // saving the processing result to filesystem, falling back to the low memory way
                case ACTION_SAVE :
                    Logger.debug(TAG, "Doing ACTION_SAVE");
                    try
                    {
                        // The high-memory save is tried first. On OutOfMemoryError it falls back
                        // to getPathOnceSave; only if that also runs out does the outer catch
                        // report "OutOfMemoryError".
                        result = this.asynctask_parameters.squareImageProcessor.getPathOnceSaveHighMem(this.asynctask_parameters.image_properties);
                    }
                    catch (OutOfMemoryError oom)
                    {
                        result = this.asynctask_parameters.squareImageProcessor.getPathOnceSave(this.asynctask_parameters.image_properties);
                    }
                    break;
                // Share runs the same save steps as save. The caller can tell the two apart only
                // through drawing_action on the adapter it gets back.
                case ACTION_SHARE :
                    Logger.debug(TAG, "Doing ACTION_SHARE");
                    try
                    {
                        result = this.asynctask_parameters.squareImageProcessor.getPathOnceSaveHighMem(this.asynctask_parameters.image_properties);
                    }
                    catch (OutOfMemoryError oom)
                    {
                        result = this.asynctask_parameters.squareImageProcessor.getPathOnceSave(this.asynctask_parameters.image_properties);
                    }
                    break;
                default :
                    // An unknown drawing_action yields null, which onPostExecute reports as
                    // "NullResultError".
                    result = null;
                    break;
            }

        }
        catch (OutOfMemoryError e)
        {
            Logger.debug(TAG, "Out Of Memory! " + e.getMessage());
            e.printStackTrace();
            // These strings replace the path and must stay identical to the literals compared in
            // onPostExecute.
            result = "OutOfMemoryError";
        }
        catch (FileNotFoundException e)
        {
            Logger.debug(TAG, "Could not load the file to work with! " + e.getMessage());
            e.printStackTrace();
            result = "FileNotFound";
        }

        Logger.debug(TAG, "Result for background work: " + result);

        return result;
    }

    /**
     * Callback on the UI thread for task finished handling.
     *
     * @param result Gets the path of the processed image File
     */
    @Override
    protected void onPostExecute(String result)
    {
        Logger.debug(TAG, "Background postExecuting for " + result);

        if (!this.task_was_canceled)
        {
            // dismiss the dialog (does nothing if dialog is null)
            Util.dismissSilently(this.progress);
        }

        // The checks run in this order: the two error strings, then null or empty, then success. A
        // processor method returning "" is therefore reported as an error.
        if ("OutOfMemoryError".equals(result))
        {
            this.asynctask_parameters.callback_activity.callbackSquareImageError("OutOfMemoryError", this.asynctask_parameters);
        }
        else if ("FileNotFound".equals(result))
        {
            this.asynctask_parameters.callback_activity.callbackSquareImageError("FileNotFound", this.asynctask_parameters);
        }
        else if (result == null || result.isEmpty())
        {
            this.asynctask_parameters.callback_activity.callbackSquareImageError("NullResultError", this.asynctask_parameters);
        }
        else
        {
            this.asynctask_parameters.callback_activity.callbackSquareImageProcessing(result, this.asynctask_parameters);
        }
    }

    /**
     * The interface which is used to send back the parsed result
     */
    public interface Callback
    {
        /**
         * After the doInBackground, this function is called,
         * only if there was no error while trying to load or write to the filesystem.
         *
         * @param filesystem_path The String holding the path to the image file
         * @param adapter The SquareImageTaskAdapter holding all parameters
         */
        void callbackSquareImageProcessing(String filesystem_path, SquareImageTaskAdapter adapter);

        /**
         * After the doInBackground, this function is called
         * in case that an error occurred
         * while trying to load or write to the filesystem.
         *
         * @param failure the failure string
         * @param adapter the SquareImageTaskAdapter holding all parameters
         */
        void callbackSquareImageError(String failure, SquareImageTaskAdapter adapter);
    }
}
