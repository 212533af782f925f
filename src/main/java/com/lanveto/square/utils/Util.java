package com.lanveto.square.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.widget.Toast;

import com.lanveto.square.R;
import com.lanveto.square.constants.Definitions;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collection of helper functions for the application.
 */
public class Util {
    // Constants
    private static final String TAG = "Util";

    /* ==============================================================================================
     *      Close Resources
     * ===========================================================================================*/

    /**
     * Just close a Closeable Object without error message.
     */
    public static void closeSilently(Closeable closeable) {
        // Null is accepted. Any Throwable from close is swallowed, Errors included.
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Throwable t) {
            // do nothing
        }
    }

    /* ==============================================================================================
     *      Getting Sizes
     * ===========================================================================================*/
    /**
     * Get the name of the resource. That would be small, normal, large, xlarge.
     * @return String
     */
    public static String getSizeName() {
        // Depends on App.getContext(), so it can only be called after App.onCreate.
        Configuration configuration = App.getContext().getResources().getConfiguration();
        int screenLayout = configuration.screenLayout;
        // The mask keeps only the size bits of screenLayout. SCREENLAYOUT_SIZE_UNDEFINED (0)
        // falls through to "undefined".
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "small";
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return "normal";
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "xlarge";
            default:
                return "undefined";
        }
    }

    /**
     * Just find the maximum size of memory that could be allocated
     * based on the free heap size. The function returns one of the
     * memory profiles 32, 64, 256 or 9999.
     */
    public static int getMemoryProfile() {
        // Calculate the allowed memory:
        int memory_profile = Integer.parseInt( Long.toString(Runtime.getRuntime().maxMemory() / 1024 / 1024) );

        Logger.debug(TAG, "Max memory: "+memory_profile);

        // memory_profile is maxMemory in MiB, rounded down. For example, 201326592 bytes / 1024 /
        // 1024 = 192, which maps to 256. The checks run in order, so the exact bounds 32, 64 and
        // 256 map to themselves and 257 or more maps to 9999.
        if (memory_profile <= 32) {
            return 32;
        }
        else if (32 <= memory_profile && memory_profile <= 64) {
            return 64;
        }
        else if (64 <= memory_profile && memory_profile <= 256) {
            return 256;
        }
        else {
            return 9999;
        }
    }

    /* ==============================================================================================
     *      Image Sizes
     * ===========================================================================================*/
    /**
     * Get the possible values for the single sizes. That is, what sizes are
     * allowed, according to the memory-capabilities of the users phone. All higher values will be cut off.
     */
    protected static List<String> getImageSizeValuesByMemoryProfile() {
        // Get all existing sizes from the string-resources
        String[] image_size_values = App.getContext().getResources().getStringArray(R.array.image_size_values);
        int image_size_values_count = image_size_values.length;
        int current_profile = App.getMemoryProfile();

        List<String> image_size_values_list = new ArrayList<String>();

        // Return all sizes up to the one that matches the memory profile of the device.
        for(int i=0; i<image_size_values_count; i++) {
            image_size_values_list.add( image_size_values[i] );

            // Relies on image_size_values sharing its indexes with Definitions.MEMORY_PROFILES.
            // The size at the matching index is included, and if no profile matches, every size is
            // returned.
            if (Definitions.MEMORY_PROFILES[i] == current_profile) break;
        }

        return image_size_values_list;
    }

    protected static List<String> getLoadingImageSizeValuesByMemoryProfile() {
        // All loading sizes are allowed, regardless of the memory profile.
        String[] image_size_values = App.getContext().getResources().getStringArray(R.array.loading_image_size_values);
        int image_size_values_count = image_size_values.length;
        App.getMemoryProfile();

        List<String> image_size_values_list = new ArrayList<String>();

        // Every entry is copied in resource order with no memory cut-off.
        for(int i=0; i<image_size_values_count; i++) {
            image_size_values_list.add( image_size_values[i] );
        }

        return image_size_values_list;
    }

    public static String[] getLoadingImageSizeValues() {
        List<String> image_size_values_list = getLoadingImageSizeValuesByMemoryProfile();

        String[] image_size_values = new String[image_size_values_list.size()];
        image_size_values_list.toArray(image_size_values);

        return image_size_values;
    }

    protected static List<String> getImageSizeLabelsByMemoryProfile() {
        // Get all existing sizes from the string-resources
        String[] image_size_labels = App.getContext().getResources().getStringArray(R.array.image_size_labels);
        String[] image_size_values = App.getContext().getResources().getStringArray(R.array.image_size_values);
        int image_size_values_count = image_size_values.length;
        int current_profile = App.getMemoryProfile();

        List<String> image_size_labels_list = new ArrayList<String>();

        // Return all labels up to the one that matches the memory profile of the device.
        for(int i=0; i<image_size_values_count; i++) {
            // Labels are paired with values by index, and the loop is bounded by the values array,
            // so the labels array needs at least as many entries.
            image_size_labels_list.add( image_size_labels[i] );

            if (Definitions.MEMORY_PROFILES[i] == current_profile) break;
        }

        return image_size_labels_list;
    }

    public static String[] getImageSizeValues() {
        List<String> image_size_values_list = getImageSizeValuesByMemoryProfile();

        String[] image_size_values = new String[ image_size_values_list.size() ];
        image_size_values_list.toArray(image_size_values);

        return image_size_values;
    }

    public static List<String> getSpinnerSaveOptionsList(int size) {
        List<String> image_size_labels = getImageSizeLabelsByMemoryProfile();
        List<String> image_size_values = getImageSizeValuesByMemoryProfile();
        List<String> labels = new ArrayList<String>();
        boolean add_generated_size = false;

        int i = 0;
        // Sizes strictly below size get their own label. If any allowed size is equal or larger,
        // one generated label for size is added at the end. For example, with size 1000 and values
        // 800 and 1600, the result is the label for 800 followed by the generated "1000" label. A
        // non-numeric value throws NumberFormatException.
        for (String val : image_size_values) {
            if (size > Integer.parseInt(val)) {
                labels.add( image_size_labels.get(i) );
            }
            else {
                add_generated_size = true;
            }

            i++;
        }

        if (add_generated_size) {
            labels.add( App.getContext().getResources().getString(R.string.image_generated, String.valueOf(size)) );
        }

        return labels;
    }

    public static String getLastFromList(List<String> list) {
        // The list must not be empty, otherwise get throws IndexOutOfBoundsException.
        return list.get( list.size() - 1 );
    }



    /* ==============================================================================================
     *      Regular Expressions
     * ===========================================================================================*/
    /**
     * Search for a number in the string and return it
     */
    public static int extractNumberFromString(String s) throws Exception {
        // Only the first run of digits is used and any sign is ignored: "abc12de34" gives 12, and
        // "-5" gives 5. More digits than an int can hold throw NumberFormatException.
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(s);

        if (matcher.find()) {
            Logger.debug(TAG, "Cleaned string from '" + s + "' to number " + matcher.group());
            return Integer.parseInt(matcher.group());
        }
        else {
            throw new Exception("Could not gat any number in the text '"+s+"'");
        }
    }

    /* ==============================================================================================
     *      UI
     * ===========================================================================================*/
    public static void dismissSilently(ProgressDialog progress) {
        Logger.debug(TAG, "Hide the progress dialog silently.");
        try {
            // A null or hidden dialog is left alone, and any exception from dismissing it is
            // swallowed.
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
                progress.hide();
            }
        }
        catch(Exception ex) {
            // Don't do anything...
        }
    }

    public static void ToastOnUiThread(final Activity caller_activity, final String message_to_show)
    {
        // Spawn a new Toast on the UI-Thread. If this is not done, we won't see anything
        // and the method would return with an exception.
        caller_activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                Toast.makeText(caller_activity, message_to_show, Toast.LENGTH_LONG).show();
            }
        });
    }
}
