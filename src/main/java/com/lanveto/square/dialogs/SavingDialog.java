/*
 * Builds a save dialog whose spinner lists image sizes derived from a generated size, and reports
 * the chosen size as an integer to a registered callback. Title, button text and generated size
 * live in fields and in the arguments bundle; on recreation onCreateDialog restores title and text
 * from the saved state and the size from the arguments. That restore has to come before the
 * spinner and buttons are set up, because both read those fields. The spinner's last option is
 * preselected and is also the fallback when the selected label cannot be turned into a number.
 */
package com.lanveto.square.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.lanveto.square.R;
import com.lanveto.square.utils.Util;

import java.util.List;

@SuppressWarnings("unused")
public class SavingDialog extends DialogFragment {
    private static final String TAG = "SavingDialog";

    private static final String KEY_TITLE = "dialog_title";
    private static final String KEY_POSITIVE_BUTTON_TEXT = "dialog_positive_button_text";
    private static final String KEY_GENERATED_IMAGE_SIZE = "generated_image_size";

    /**
     * Filled by setUpImageSizeSpinner and read when OK is pressed.
     */
    protected Spinner image_size_spinner;
    /**
     * The last label in the spinner list, kept as the value OK falls back to.
     */
    protected String default_image_size;

    protected OnSavingParametersAccepted listener;

    protected String dialogTitle;
    protected String positiveButtonText;
    protected int generatedImageSize;

    public interface OnSavingParametersAccepted {
        public void onPositiveButtonPressed(int requiredImageSize);
    }

    public static SavingDialog newInstance() {
        return new SavingDialog();
    }

    public static SavingDialog newInstance(String dialogTitle, String positiveButtonText, int generatedImageSize) {
        SavingDialog instance = newInstance();

        instance.initialize(dialogTitle, positiveButtonText, generatedImageSize);

        return instance;
    }

    public void setOnSavingParametersAcceptedListener(OnSavingParametersAccepted listener) {
        this.listener = listener;
    }

    /**
     * Replaces the arguments with a bundle of all three values; onCreateDialog reads only the
     * generated size back from it.
     */
    public void setArguments(String dialogTitle, String positiveButtonText, int generatedImageSize) {
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, dialogTitle);
        args.putString(KEY_POSITIVE_BUTTON_TEXT, positiveButtonText);
        args.putInt(KEY_GENERATED_IMAGE_SIZE, generatedImageSize);
        setArguments(args);
    }

    /**
     * Sets the fields used by the first onCreateDialog and also writes them to the arguments for
     * later recreation.
     */
    public void initialize(String dialogTitle, String positiveButtonText, int generatedImageSize) {
        this.dialogTitle = dialogTitle;
        this.positiveButtonText = positiveButtonText;
        this.generatedImageSize = generatedImageSize;

        setArguments(dialogTitle, positiveButtonText, generatedImageSize);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflating with a null parent leaves the layout detached, since the AlertDialog attaches
        // it through setView.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.save_dialog, null);

        // After recreation, the title and button text come from the bundle written in
        // onSaveInstanceState, and the generated size from the arguments.
        if (savedInstanceState != null) {
            dialogTitle = savedInstanceState.getString(KEY_TITLE);
            positiveButtonText = savedInstanceState.getString(KEY_POSITIVE_BUTTON_TEXT);
            generatedImageSize = getArguments().getInt(KEY_GENERATED_IMAGE_SIZE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setTitle(dialogTitle)
                .setCancelable(true);

        // Must follow the restore above, because the option list is built from generatedImageSize.
        setUpImageSizeSpinner(view);

        assignPositiveButton(builder);
        assignNegativeButton(builder);

        return builder.create();
    }

    protected void setUpImageSizeSpinner(View view) {
        image_size_spinner = (Spinner) view.findViewById(R.id.image_size);
        // Which sizes the list holds is decided by Util from the generated size.
        List<String> image_size_elements = Util.getSpinnerSaveOptionsList(generatedImageSize);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, image_size_elements);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        image_size_spinner.setAdapter(dataAdapter);
        // The default is the last element of the list, and its position in the adapter becomes the
        // initial selection.
        default_image_size =  Util.getLastFromList(image_size_elements);
        int spinnerPosition = dataAdapter.getPosition(default_image_size);
        image_size_spinner.setSelection(spinnerPosition);
    }

    protected void assignPositiveButton(AlertDialog.Builder builder) {
        // The label is read from positiveButtonText when the button is built, so it must already
        // be restored at this point.
        builder.setPositiveButton(positiveButtonText, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                int requiredDimensions;
                // Parses the number out of the selected label; any exception here, a missing
                // selection included, falls back to parsing the default label as a plain integer.
                try {
                    requiredDimensions = Util.extractNumberFromString(image_size_spinner.getSelectedItem().toString());
                } catch (Exception e) {
                    requiredDimensions = Integer.parseInt(default_image_size);
                }
                listener.onPositiveButtonPressed(requiredDimensions);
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

    private static final String WORKAROUND_FOR_BUG_19917_KEY = "WORKAROUND_FOR_BUG_19917_KEY";
    private static final String WORKAROUND_FOR_BUG_19917_VALUE = "WORKAROUND_FOR_BUG_19917_VALUE";
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes a fixed marker pair into every saved state, ahead of the title and button text.
        outState.putString(WORKAROUND_FOR_BUG_19917_KEY, WORKAROUND_FOR_BUG_19917_VALUE);
        // onCreateDialog reads these back from this bundle when the dialog is recreated.
        outState.putString(KEY_TITLE, dialogTitle);
        outState.putString(KEY_POSITIVE_BUTTON_TEXT, positiveButtonText);
        super.onSaveInstanceState(outState);
    }
}
