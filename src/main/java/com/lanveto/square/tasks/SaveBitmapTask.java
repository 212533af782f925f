package com.lanveto.square.tasks;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.lanveto.square.adapters.SavingAdapter;
import com.lanveto.square.processors.BitmapSaver;
import com.lanveto.square.utils.Logger;
import com.lanveto.square.utils.Util;

/**
 * An asynchronous task to (re-)save the bitmap which
 * should have been completely processed
 */
public class SaveBitmapTask extends AsyncTask<Void, Void, Boolean>
{
    /**
     * The TAG used by the logging
     */
    private final static String TAG = "SaveBitmapTask";

    /**
     * The callback activity to notify after execution
     */
    private Callback callback_activity;

    /**
     * The SavingAdapter handles all needed field for the saving process
     */
    private SavingAdapter savingData;

    /**
     * The Progressdialog to display while saving ...
     */
    private ProgressDialog progress;

    /**
     * Checks if task was cancelled
     */
    private Boolean task_was_canceled = false;

    /**
     * Initializes the SaveBitmapTask with a SavingAdapter in order to save.
     *
     * @param callback_activity The callback to trigger after saving
     * @param savingData The saving adapter which holds all needed parameters
     *
     */
    public SaveBitmapTask(Callback callback_activity, SavingAdapter savingData)
    {
        this.callback_activity = callback_activity;
        this.savingData = savingData;
    }

    /**
     * If the task is cancelled, we want the progress dialog to go too
     */
    @Override
    protected void onCancelled()
    {
        // For a cancelled task AsyncTask calls onCancelled instead of onPostExecute. So the dialog
        // is dismissed here, and callbackBitmapSaved is never called for a cancelled save.
        Util.dismissSilently(this.progress);
        this.task_was_canceled = true;
        super.onCancelled();
    }

    /**
     * Sets the ProgressDialog to display
     *
     * @param progress ProgressDialog to display while saving.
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
        // Without a dialog set before execute(), nothing is shown and the user has no way to
        // cancel the task.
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
                    // cancel(true) interrupts the worker thread. Even if BitmapSaver.save
                    // completes, the result goes to onCancelled, not onPostExecute.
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
     * @param none is needed, everything important is coming from the SavingAdapter
     *
     */
    @Override
    protected Boolean doInBackground(Void... params)
    {
        Boolean saving_has_worked = BitmapSaver.save(
            this.savingData.origin_bitmap,
            this.savingData.destination_path,
            this.savingData.quality_percentage,
            this.savingData.format,
            false
        );

        return saving_has_worked;
    }

    /**
     * Callback on the UI thread for task finished handling.
     *
     * @param success Was the save a success?
     */
    @Override
    protected void onPostExecute(Boolean success)
    {
        // The success value is not passed on, so the callback fires whether saving worked or not.
        if (!this.task_was_canceled)
        {
            // dismiss the dialog after saving (does nothing if dialog is null)
            Util.dismissSilently(this.progress);
        }

        // Now we can trigger the call back to the activity
        this.callback_activity.callbackBitmapSaved();
    }

    /**
     * The interface which is used to send back the saved result
     */
    public interface Callback
    {
        /**
         * After the doInBackground, this function is called,
         * whether or not saving the image has worked.
         *
         */
        void callbackBitmapSaved();
    }

}
