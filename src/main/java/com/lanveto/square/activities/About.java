/*
 * Shows an about screen as a dimmed, slightly see-through window sized to a fraction of the
 * display, with clickable link texts and the installed version name. onCreate sets the window
 * feature and flags first, then sizes the window, hides the action bar, inflates the layout and
 * fills in the views; closeDialog just finishes the activity.
 */
package com.lanveto.square.activities;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanveto.square.R;
import com.lanveto.square.helpers.ImageHelper;
import com.lanveto.square.objects.ImageSize;
import com.lanveto.square.utils.App;

public class About extends CommonBase {

    private static final String TAG = "About";
    private static final int ACTIVITY_ID = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this runs first; below API
        // 11 the request is skipped.
        if (Build.VERSION.SDK_INT >= 11) {
            supportRequestWindowFeature(Window.FEATURE_ACTION_BAR);
        }
        // FLAG_DIM_BEHIND is what makes dimAmount take effect: alpha 0.85 makes this window partly
        // transparent and dimAmount 0.8 darkens the activity behind it.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.85f;
        lp.dimAmount = 0.8f;
        getWindow().setAttributes(lp);
        ImageSize dialog_size = getAboutSize();
        getWindow().setLayout(dialog_size.width, dialog_size.height);
        getSupportActionBar().hide();
        this.setContentView(R.layout.about);
        // LinkMovementMethod lets taps on link spans in these texts open the link; without it the
        // links only render.
        TextView tv_app_link = ((TextView)findViewById(R.id.app_link));
        tv_app_link.setMovementMethod(LinkMovementMethod.getInstance());
        TextView tv_twitter = ((TextView)findViewById(R.id.about_twitter));
        tv_twitter.setMovementMethod(LinkMovementMethod.getInstance());
        TextView tv_privacy_policy = ((TextView)findViewById(R.id.privacy_policy));
        tv_privacy_policy.setMovementMethod(LinkMovementMethod.getInstance());
        TextView tv_version = ((TextView)findViewById(R.id.app_displayed_version));
        tv_version.setText("v" + getAppVersion(), TextView.BufferType.NORMAL);
    }

    /**
     * Takes 40% of each display side on large-screen devices and 90% otherwise, truncating toward
     * zero; for example a 1080x1920 display gives 972x1728.
     */
    protected ImageSize getAboutSize() {
        float w = 0.9f, h = 0.9f;
        if(App.isLargeScreenDevice()) {
            w = 0.4f;
            h = 0.4f;
        } else {
            w = 0.9f;
            h = 0.9f;
        }
        ImageSize screen_size = ImageHelper.getDisplaySize();
        return new ImageSize((int)(screen_size.width * w), (int)(screen_size.height * h));
    }

    /**
     * Has the single-View signature of a click handler and simply closes the screen.
     */
    public void closeDialog(View view) {
        finish();
    }

    /**
     * Reads versionName for this package from the package manager; both caught failures give
     * "unknown".
     */
    protected String getAppVersion() {
        try {
            return this.getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (NullPointerException e) {
            return "unknown";
        } catch (PackageManager.NameNotFoundException e) {
            return "unknown";
        }
    }
}
