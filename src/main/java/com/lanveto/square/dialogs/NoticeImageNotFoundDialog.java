/*
 * Shows a non-cancelable alert saying an image could not be found, with a single OK button.
 * Pressing OK passes the dialog to the registered callback, or dismisses it directly when no
 * callback has been set, so it can still be closed without a listener.
 */
package com.lanveto.square.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.lanveto.square.R;

@SuppressWarnings("unused")
public class NoticeImageNotFoundDialog extends DialogFragment {
    private static final String TAG = "NoticeImageNotFoundDialog";

    protected OnAcceptNotice listener;

    public interface OnAcceptNotice {
        public void onPositiveButtonPressed(DialogInterface dialog);
    }

    public static NoticeImageNotFoundDialog newInstance() {
        return new NoticeImageNotFoundDialog();
    }

    public void setOnAcceptNotice(OnAcceptNotice listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Not cancelable, so back and outside taps do nothing. OK is the only way to close it. The
        // fragment's own flag is set too, as it overrides the dialog's.
        setCancelable(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.image_cant_be_found_title))
                .setMessage(String.format(
                        getString(R.string.image_cant_be_found_desc)))
                .setCancelable(false);

        assignPositiveButton(builder);

        return builder.create();
    }

    protected void assignPositiveButton(AlertDialog.Builder builder) {
        builder.setPositiveButton(getString(R.string.button_ok), new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // With a listener, the dialog interface is passed on so the listener can act on
                // the dialog itself; without one, the dismiss below closes it.
                if (listener != null) {
                    listener.onPositiveButtonPressed(dialogInterface);
                } else {
                    dialogInterface.dismiss();
                }
            }
        });
    }
}
