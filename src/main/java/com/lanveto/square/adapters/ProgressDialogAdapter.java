package com.lanveto.square.adapters;

import android.app.Activity;

/**
 * Settings for one progress dialog: its host activity and message, with an empty title,
 * indeterminate progress and cancelling on by default.
 */
public class ProgressDialogAdapter {

    public Activity activity;
    public String title = "";
    public String message;
    public boolean is_indeterminated = true;
    /**
     * Cancelling the dialog cancels its task.
     */
    public boolean is_cancelable = true;

    public ProgressDialogAdapter(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }
}
