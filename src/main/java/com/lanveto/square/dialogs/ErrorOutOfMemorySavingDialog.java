/*
 * Shows an alert telling the user that an image of one size failed to save and suggests another
 * size, with OK handed to a registered callback and Cancel only dismissing. Both sizes are kept in
 * fields and in the fragment's arguments bundle, so they survive recreation, and onCreateDialog
 * reads them back from the arguments before it formats the message. Callers build it with the
 * two-argument newInstance and register a listener through setOnAcceptNotice before OK can be
 * pressed.
 */
package com.lanveto.square.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.lanveto.square.R;

public class ErrorOutOfMemorySavingDialog extends DialogFragment {
    private static final String TAG = "ErrorOutOfMemorySavingDialog";

    private String KEY_FAILED_IMAGE_SIZE = "failed_image_size";
    private String KEY_SUGGESTED_IMAGE_SIZE = "suggested_image_size";

    private int failed_image_size;
    private int suggested_image_size;

    protected OnAcceptNotice listener;

    public interface OnAcceptNotice {
        public void onPositiveButtonPressed();
    }

    public static ErrorOutOfMemorySavingDialog newInstance() {
        return new ErrorOutOfMemorySavingDialog();
    }

    /**
     * Creates the fragment and stores both sizes through initialize, which fills the fields and
     * the arguments bundle in one step.
     */
    public static ErrorOutOfMemorySavingDialog newInstance(int failed_image_size, int suggested_image_size) {
        ErrorOutOfMemorySavingDialog instance = newInstance();

        instance.initialize(failed_image_size, suggested_image_size);

        return instance;
    }

    public void initialize(int failed_image_size, int suggested_image_size) {
        this.failed_image_size = failed_image_size;
        this.suggested_image_size = suggested_image_size;

        setArguments(failed_image_size, suggested_image_size);
    }

    /**
     * Replaces any existing arguments with a new bundle holding only the two sizes; reading a
     * missing int key back from a Bundle yields 0, which is what a dialog made with the
     * no-argument newInstance would show.
     */
    public void setArguments(int failed_image_size, int suggested_image_size) {
        Bundle args = new Bundle();
        args.putInt(KEY_FAILED_IMAGE_SIZE, failed_image_size);
        args.putInt(KEY_SUGGESTED_IMAGE_SIZE, suggested_image_size);
        setArguments(args);
    }

    public void setOnAcceptNotice(OnAcceptNotice listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After recreation, the sizes come back from the arguments.
        if (getArguments() != null) {
            failed_image_size = getArguments().getInt(KEY_FAILED_IMAGE_SIZE);
            suggested_image_size = getArguments().getInt(KEY_SUGGESTED_IMAGE_SIZE);
        }
        // The message resource is formatted with the failed size first and the suggested size
        // second, so its placeholders must take two integers in that order; for example 4000 and
        // 2000 appear in exactly that order.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.image_too_big_title))
                .setMessage(String.format(
                        getString(R.string.image_too_big_desc),
                        failed_image_size,
                        suggested_image_size))
                .setCancelable(true);

        assignPositiveButton(builder);
        assignNegativeButton(builder);

        return builder.create();
    }

    protected void assignPositiveButton(AlertDialog.Builder builder) {
        builder.setPositiveButton(getString(R.string.button_ok), new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // OK only hands control to the listener set through setOnAcceptNotice; the dialog
                // does nothing else here.
                listener.onPositiveButtonPressed();
            }
        });
    }
    protected void assignNegativeButton(AlertDialog.Builder builder) {
        builder.setNegativeButton(getString(R.string.button_cancel), new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
    }
}
