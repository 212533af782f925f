/*
 * Crop screen: the activity takes the chosen image path from the App object and hosts
 * CropFragment, which loads that image into a CropImageView, lets the user pick a free, square,
 * 4:3 or 3:4 crop from a sub-bar, and on save crops the image. The cropped bitmap is written as
 * PNG to a temp file by a SaveBitmapTask registered with BaseAsync's task map, so stopping the
 * screen or pressing back cancels it. When the save reports back through callbackBitmapSaved, Main
 * is started with the original and temp paths. The paths live in static fields shared by the
 * activity and fragment.
 */
package com.lanveto.square.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanveto.square.R;
import com.lanveto.square.adapters.ProgressDialogAdapter;
import com.lanveto.square.adapters.SavingAdapter;
import com.lanveto.square.constants.FileDefinitions;
import com.lanveto.square.factories.ProgressDialogFactory;
import com.lanveto.square.fragments.FragmentBanner;
import com.lanveto.square.helpers.FileHelper;
import com.lanveto.square.helpers.ImageHelper;
import com.lanveto.square.parameters.LoggerConfig;
import com.lanveto.square.processors.BitmapLoader;
import com.lanveto.square.tasks.SaveBitmapTask;
import com.lanveto.square.utils.App;
import com.lanveto.square.utils.Logger;
import com.lanveto.square.utils.Util;
import com.edmodo.cropper.CropImageView;

public class Crop extends BaseAsync implements SaveBitmapTask.Callback {

    private static final String TAG = "Crop";
    private static final int ACTIVITY_ID = 3;

    private static final LoggerConfig loggerConfig = new LoggerConfig(TAG).setCategory(6);

    protected static int activity_layout = R.layout.activity_crop;
    protected static int fragment_layout = R.layout.fragment_crop;
    protected static String fragment_name = "crop";

    /**
     * Static, so the value set in onCreate is what startProcessing and loadRelatedFragment read
     * later.
     */
    protected static String original_image_path = null;
    /**
     * Computed once, when the class is loaded; every save overwrites the same temp file.
     */
    protected static String temporal_image_path = FileHelper.getTempFile("tempCropped.png").getPath();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Crop.activity_layout);

        // A null path means the screen was opened without a chosen image; that case is tracked and
        // the user is sent to Init.
        Crop.original_image_path = ((App) this.getApplication()).getOriginalImagePath();
        if (Crop.original_image_path == null) {
            App.trackEvent("Error", "Wrong_Start_Activity", "CropActivity");
            redirectToInitAndCloseThisActivity();
        }

        this.loadRelatedFragment(savedInstanceState, Crop.fragment_name);
    }

    /**
     * SaveBitmapTask calls this on the activity passed to it as callback; it passes control to
     * startProcessing.
     */
    @Override
    public void callbackBitmapSaved() {
        this.startProcessing();
    }

    /**
     * Main gets both paths as extras; this activity is not finished, so back from Main returns
     * here.
     */
    protected void startProcessing() {
        Intent intent = new Intent(this, Main.class);

        intent.putExtra("original_image_path", Crop.original_image_path);
        intent.putExtra("temporal_image_path", Crop.temporal_image_path);

        this.startActivity(intent);
    }

    /**
     * Returning true marks the menu key as handled, so it does nothing on this screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * On first creation, a new fragment gets the image path as an argument and replaces the
     * container's content. On recreation the fragment manager has already restored the fragment,
     * so it is looked up by tag instead of adding a second one; the result is null if no fragment
     * has that tag. commitAllowingStateLoss does not throw when state has already been saved.
     */
    protected CropFragment loadRelatedFragment(Bundle savedInstanceState, String fragment_name_to_load) {

        CropFragment fragment;
        if (savedInstanceState == null) {

            fragment = new CropFragment();
            Bundle arguments = new Bundle();
            arguments.putString("original_image_path", Crop.original_image_path);
            fragment.setArguments(arguments);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment, fragment_name_to_load)
                    .commitAllowingStateLoss();
        } else {
            fragment = (CropFragment) getSupportFragmentManager().findFragmentByTag(fragment_name_to_load);
        }
        return fragment;
    }

    /**
     * Fragment holding the crop view and its toolbar.
     */
    public static class CropFragment extends FragmentBanner {

        /**
         * The fragment's own static copy of the path, filled from its arguments in
         * postInflateViewActions.
         */
        protected static String original_image_path = null;
        protected static String temporal_image_path = FileHelper.getTempFile("tempCropped.png").getPath();

        protected View rootView;
        protected CropImageView cropImageView;

        /**
         * 0 means no sub-bar is shown and 4 means the aspect-ratio sub-bar is shown; these are the
         * only values set here.
         */
        public int current_subbar_displayed = 0;
        /**
         * Ratio code: 0 free, 1 square 1:1, 2 portrait 3:4, 3 landscape 4:3; any other value falls
         * into the free case of both switches.
         */
        public int current_aspect_ratio = 0;

        /**
         * Sets the previously selected ratio button back to its white icon, stores the new code,
         * paints that button blue and reports the choice to analytics. For example, with current 1
         * and a call with 3, the 1:1 button turns white, the code becomes 3, the 4:3 button turns
         * blue and "Crop_Aspect_Ratio_Landscape" is sent. A call with the current code turns the
         * same button white, then blue again. root must contain all four ratio buttons.
         */
        protected void switchAspectRatioTo(View root, int aspect_ratio) {

            int last_id_to_disable = R.id.aspect_ratio_43;
            int last_drawable_id_to_disable = R.drawable.toolbar_aspect_ratio_43_white;
            String ga_name_event = "";
            switch (current_aspect_ratio) {
                case 1:
                    last_id_to_disable = R.id.aspect_ratio_11;
                    last_drawable_id_to_disable = R.drawable.toolbar_aspect_ratio_11_white;
                    break;
                case 2:
                    last_id_to_disable = R.id.aspect_ratio_34;
                    last_drawable_id_to_disable = R.drawable.toolbar_aspect_ratio_34_white;
                    break;
                case 3:
                    last_id_to_disable = R.id.aspect_ratio_43;
                    last_drawable_id_to_disable = R.drawable.toolbar_aspect_ratio_43_white;
                    break;
                default:
                    last_id_to_disable = R.id.aspect_ratio_free;
                    last_drawable_id_to_disable = R.drawable.toolbar_aspect_ratio_free_white;
                    break;
            }

            ImageButton last_instance_ratio_button = (ImageButton) root.findViewById(last_id_to_disable);
            last_instance_ratio_button.setBackgroundResource(last_drawable_id_to_disable);

            current_aspect_ratio = aspect_ratio;

            int new_id_to_select = R.id.aspect_ratio_43;
            int new_drawable_id_to_select = R.drawable.toolbar_aspect_ratio_43_blue;
            switch (current_aspect_ratio) {
                case 1:
                    new_id_to_select = R.id.aspect_ratio_11;
                    new_drawable_id_to_select = R.drawable.toolbar_aspect_ratio_11_blue;
                    ga_name_event = "Crop_Aspect_Ratio_Square";
                    break;
                case 2:
                    new_id_to_select = R.id.aspect_ratio_34;
                    new_drawable_id_to_select = R.drawable.toolbar_aspect_ratio_34_blue;
                    ga_name_event = "Crop_Aspect_Ratio_Portrait";
                    break;
                case 3:
                    new_id_to_select = R.id.aspect_ratio_43;
                    new_drawable_id_to_select = R.drawable.toolbar_aspect_ratio_43_blue;
                    ga_name_event = "Crop_Aspect_Ratio_Landscape";
                    break;
                default:
                    new_id_to_select = R.id.aspect_ratio_free;
                    new_drawable_id_to_select = R.drawable.toolbar_aspect_ratio_free_blue;
                    ga_name_event = "Crop_Aspect_Ratio_Free";
                    break;
            }

            ImageButton new_aspect_ratio = (ImageButton) root.findViewById(new_id_to_select);
            new_aspect_ratio.setBackgroundResource(new_drawable_id_to_select);

            App.trackEvent("Button", ga_name_event);
        }

        /**
         * Runs from onCreateView. It needs an image path argument and finishes the activity if
         * there is none or the image cannot be loaded. It then starts in free-ratio mode, loads
         * the bitmap into the crop view and wires the save, discard and ratio buttons; the
         * superclass step runs last.
         */
        @Override
        protected void postInflateViewActions(View rootView) {

            Crop.CropFragment.original_image_path = this.getArguments().getString("original_image_path");
            // The cast requires the fragment to be hosted by Crop; it is used to take task ids,
            // register tasks and receive the save callback.
            final Crop caller_activity = (Crop) this.getActivity();
            if (Crop.CropFragment.original_image_path == null) {
                App.trackEvent("Error", "Image_Not_Found", "Crop_no_image_path_postInflate");
                Toast.makeText(App.getContext(), App.getContext().getString(R.string.file_not_found), Toast.LENGTH_LONG).show();
                this.getActivity().finish();
                return;
            }
            cropImageView = (CropImageView) rootView.findViewById(R.id.CropImageView);

            final CommonBase activity = (CommonBase) this.getActivity();

            // Same settings the free-ratio button applies, so the screen opens in free mode,
            // matching current_aspect_ratio 0.
            this.cropImageView.setFixedAspectRatio(false);
            this.cropImageView.setAspectRatio(40, 40);
            this.cropImageView.setGuidelines(1);

            // The cap is computed from the image at the path and set before the bitmap is placed
            // in the view.
            this.cropImageView.setMaxCropViewImageSize(ImageHelper.getMaxSizeForCroppingBitmap(Crop.CropFragment.original_image_path));

            Logger.debug(loggerConfig, "Loading the bitmap to crop");
            Bitmap bmp = BitmapLoader.getFromPath(Crop.CropFragment.original_image_path);
            if (bmp == null) {
                App.trackEvent("Error", "Image_Not_Found", "Crop_set_bmp_to_crop path: " + Crop.CropFragment.original_image_path);
                Toast.makeText(App.getContext(), App.getContext().getString(R.string.file_not_found) + ": " + Crop.CropFragment.original_image_path, Toast.LENGTH_LONG).show();
                this.getActivity().finish();
                return;
            }
            Logger.debug(loggerConfig, "Loaded. The bitmap is " + bmp.getWidth() + "x" + bmp.getHeight());
            // If placing the bitmap throws, only a toast is shown; the buttons are still wired.
            try {
                ImageHelper.setBitmapToCropImageView(this.cropImageView, bmp, Crop.CropFragment.original_image_path);
            } catch (NullPointerException e) {
                Toast.makeText(App.getContext(), App.getContext().getString(R.string.file_not_found) + ": " + Crop.CropFragment.original_image_path, Toast.LENGTH_LONG).show();
            }

            ImageButton save_button = (ImageButton) rootView.findViewById(R.id.save);
            // Crops at full size, then saves the result as PNG to the temp path in the background
            // behind a progress dialog. The task is registered with the activity before execute,
            // so onStop or back can cancel it; the activity's callbackBitmapSaved then opens Main.
            // A null crop only shows an error toast.
            save_button.setOnClickListener(new View.OnClickListener() {
                @Override
        public void onClick(View v) {
                    App.trackEvent("Button", "Crop_Accept");
                    Bitmap cropped = getCroppedPortionRealSize();
                    if (cropped != null) {
                        int internalId = caller_activity.getNewTaskId();
                        SavingAdapter params = new SavingAdapter();
                        params.origin_bitmap = cropped;
                        params.destination_path = Crop.CropFragment.temporal_image_path;
                        params.format = Bitmap.CompressFormat.PNG;
                        SaveBitmapTask saveBitmapTask = new SaveBitmapTask(caller_activity, params);
                        saveBitmapTask.setProgressDialog(ProgressDialogFactory.create(new ProgressDialogAdapter(caller_activity, CropFragment.this.getString(R.string.cropping_image))));
                        caller_activity.addNewPendingTask(internalId, saveBitmapTask);
                        saveBitmapTask.execute();

                        // With this debug flag on, a second copy is saved to a fixed Download path
                        // under its own task id.
                        if (FileDefinitions.DEBUG.CROPPED_FILE) {

                            SavingAdapter debugParams = new SavingAdapter();
                            debugParams.origin_bitmap = cropped;
                            debugParams.destination_path = "/storage/emulated/0/Download/tempCropped.png";
                            debugParams.format = Bitmap.CompressFormat.PNG;
                            SaveBitmapTask debugSaveBitmapTask = new SaveBitmapTask(caller_activity, debugParams);
                            debugSaveBitmapTask.setProgressDialog(ProgressDialogFactory.create(new ProgressDialogAdapter(caller_activity, CropFragment.this.getString(R.string.cropping_image))));
                            internalId = caller_activity.getNewTaskId();
                            caller_activity.addNewPendingTask(internalId, debugSaveBitmapTask);
                            debugSaveBitmapTask.execute();
                        }

                    } else {
                        Util.ToastOnUiThread(caller_activity, caller_activity.getString(R.string.error_processing));
                    }
            }
        });
            // Goes through the activity's onBackPressed, which in BaseAsync also cancels every
            // pending task.
            final ImageButton discard_button = (ImageButton) rootView.findViewById(R.id.discard);
            discard_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    App.trackEvent("Button", "Crop_Cancel");
                    activity.onBackPressed();
                }
            });

            // Toggles the ratio sub-bar. If it is shown, the first child of the container is
            // removed and the state returns to 0. Otherwise any existing first child is removed,
            // the sub-bar is inflated into the container, the state becomes 4, the current ratio
            // is highlighted again and each ratio button gets its handler.
            final ImageButton aspect_ratio_holder = (ImageButton) rootView.findViewById(R.id.aspect_ratio_holder);
            aspect_ratio_holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    LinearLayout layout = (LinearLayout) activity.findViewById(R.id.subbar_container_crop);
                    LayoutInflater inflater = null;
                    if (CropFragment.this.current_subbar_displayed == 4) {
                        layout.removeViewAt(0);
                        CropFragment.this.current_subbar_displayed = 0;
                    } else {
                        try {
                            layout.removeViewAt(0);
                        } catch (NullPointerException e) {
                            // Do nothing
                        }
                        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // With attachToRoot true, inflate returns the container itself, so the
                        // lookups below search the container, which now holds the sub-bar.
                        final View subbarView = inflater.inflate(R.layout.bottom_subbar_aspect_ratio, layout, true);
                        CropFragment.this.current_subbar_displayed = 4;
                        CropFragment.this.switchAspectRatioTo(subbarView, CropFragment.this.current_aspect_ratio);

                        // Each ratio button sets fixed or free mode and the ratio, resets the crop
                        // overlay to match, and moves the highlight. 4:3 maps to code 3 and 3:4 to
                        // code 2.
                        ImageButton aspect_ratio_free = (ImageButton) subbarView.findViewById(R.id.aspect_ratio_free);
                        aspect_ratio_free.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CropFragment.this.cropImageView.setFixedAspectRatio(false);
                                CropFragment.this.cropImageView.setAspectRatio(40, 40);
                                CropFragment.this.cropImageView.resetCropOverlay();
                                CropFragment.this.switchAspectRatioTo(subbarView, 0);
                            }
                        });

                        ImageButton aspect_ratio_11 = (ImageButton) subbarView.findViewById(R.id.aspect_ratio_11);
                        aspect_ratio_11.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CropFragment.this.cropImageView.setFixedAspectRatio(true);
                                CropFragment.this.cropImageView.setAspectRatio(1, 1);
                                CropFragment.this.cropImageView.resetCropOverlay();
                                CropFragment.this.switchAspectRatioTo(subbarView, 1);
                            }
                        });

                        ImageButton aspect_ratio_43 = (ImageButton) subbarView.findViewById(R.id.aspect_ratio_43);
                        aspect_ratio_43.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CropFragment.this.cropImageView.setFixedAspectRatio(true);
                                CropFragment.this.cropImageView.setAspectRatio(4, 3);
                                CropFragment.this.cropImageView.resetCropOverlay();
                                CropFragment.this.switchAspectRatioTo(subbarView, 3);
                            }
                        });

                        ImageButton aspect_ratio_34 = (ImageButton) subbarView.findViewById(R.id.aspect_ratio_34);
                        aspect_ratio_34.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CropFragment.this.cropImageView.setFixedAspectRatio(true);
                                CropFragment.this.cropImageView.setAspectRatio(3, 4);
                                CropFragment.this.cropImageView.resetCropOverlay();
                                CropFragment.this.switchAspectRatioTo(subbarView, 2);
                            }
                        });

                    }
                }
            });

            // Runs after this class has set up its own views.
            super.postInflateViewActions(rootView);
        }

        /**
         * Tries a full-size crop. On OutOfMemoryError, it asks ImageHelper for a smaller load size
         * based on the bitmap's longest side, drops the current bitmap, reloads the image resized,
         * puts it in the view and calls itself again. This repeats until a crop succeeds, a
         * resized load returns null, or another exception occurs; that last case finishes the
         * activity and returns null.
         */
        protected Bitmap getCroppedPortionRealSize() {
            Bitmap cropped;
            try {
                cropped = this.cropImageView.getCroppedImage();
            } catch (OutOfMemoryError e) {
                int memory_problem_size = this.cropImageView.getBitmapMaxSideLength();
                int resize_to = ImageHelper.getSuggestedLoadingSize(memory_problem_size);
                Logger.error(loggerConfig, "getCroppedPortionRealSize: Loading " + Crop.CropFragment.original_image_path + " caused OutOfMemoryError with a size of " + memory_problem_size + ", loading forced to " + resize_to);
                this.cropImageView.discardCurrentBitmap();
                Bitmap bmp = ImageHelper.getResizedImage(Crop.CropFragment.original_image_path, resize_to, -1);
                if (bmp == null)
                    return null;
                ImageHelper.setBitmapToCropImageView(this.cropImageView, bmp, Crop.CropFragment.original_image_path);
                Logger.debug(loggerConfig, "Retrying to get the cropped portion at " + bmp.getWidth() + "x" + bmp.getHeight());
                return getCroppedPortionRealSize();
            } catch (Exception e) {
                Logger.error(loggerConfig, "Could not return the cropped image: " + e.getMessage());
                e.printStackTrace();
                this.getActivity().finish();
                return null;
            }
            return cropped;

        }

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootView = inflater.inflate(Crop.fragment_layout,
                    container, false);

            this.postInflateViewActions(rootView);

            return this.rootView;
        }

        /**
         * If the crop view reports its source bitmap as recycled, the image is reloaded from the
         * path. A NullPointerException is tracked instead of thrown; this happens when
         * postInflateViewActions returned early and cropImageView was never assigned.
         */
        @Override
        public void onResume() {
            try {
                if (this.cropImageView.isOriginalBitmapRecycled()) {
                    Logger.debug(loggerConfig, "Loading the bitmap from the onResume");
                    this.cropImageView.setImageBitmap(BitmapLoader.getFromPath(Crop.CropFragment.original_image_path), false);
                }
            } catch (NullPointerException e) {
                App.trackEvent("Error", "Image_Not_Found", "Crop_onResume path: " + Crop.CropFragment.original_image_path);
            }
            super.onResume();
        }
    }

}
