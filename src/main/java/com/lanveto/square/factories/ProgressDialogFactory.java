/*
 * Builds a ProgressDialog from the values carried by a ProgressDialogAdapter: message, title, the
 * indeterminate and cancelable flags, and the adapter's activity as context.
 */
package com.lanveto.square.factories;

import android.app.ProgressDialog;

import com.lanveto.square.adapters.ProgressDialogAdapter;
import com.lanveto.square.utils.Logger;

public class ProgressDialogFactory {
    private static final String TAG = "ProgressDialogFactory";

    static public ProgressDialog create(ProgressDialogAdapter adapter) {
        try {
            Logger.debug(TAG, "Create a dialog with message '" + adapter.message + "'.");

            ProgressDialog dialog = new ProgressDialog(adapter.activity);
            dialog.setMessage(adapter.message);
            dialog.setTitle(adapter.title);
            dialog.setIndeterminate(adapter.is_indeterminated);
            dialog.setCancelable(adapter.is_cancelable);

            return dialog;
        } catch (Exception e) {
            Logger.debug(TAG, "Error creating the Progress Dialog");

            return null;
        }
    }
}
