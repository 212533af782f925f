/*
 * Launcher flow: a GDPR consent check runs on creation, and the choose-photo button leads to the
 * system image picker once storage permissions are held. Permission can arrive in three ways:
 * already held on the click, through onRequestPermissionsResult, or as an OK result under
 * SecurityHelper.REQUEST_CODE_SECURITY. Each of them ends in openImagePicker. The picked URI is
 * resolved to a file and checked to be a valid image, and its path is left on the App object
 * before Crop starts.
 */
package com.lanveto.square.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lanveto.square.R;
import com.lanveto.square.helpers.FileHelper;
import com.lanveto.square.helpers.GdprHelper;
import com.lanveto.square.helpers.ImageHelper;
import com.lanveto.square.helpers.SecurityHelper;
import com.lanveto.square.parameters.LoggerConfig;
import com.lanveto.square.utils.App;
import com.lanveto.square.utils.Logger;
import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.gdprdialog.GDPRConsentState;

import java.io.File;

/**
 * Launcher screen. It asks for ad consent once, then lets the user choose the photo to square,
 * asking for storage access first.
 */
public class Init extends CommonBase implements GDPR.IGDPRCallback {

    private static final String TAG = "Init";
    private static final int ACTIVITY_ID = 1;

    private static final LoggerConfig loggerConfig = new LoggerConfig(TAG).setCategory(3);

    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Request codes: REQUEST_CODE_PERMISSIONS matches the runtime permission answer, and
     * REQUEST_CODE_PICK_IMAGE matches the picker's activity result.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 1234;
    private static final int REQUEST_CODE_PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.init);

        // The GDPR library answers through this activity's IGDPRCallback methods, either asking
        // for the dialog or reporting the stored consent.
        GDPR.getInstance().checkIfNeedsToBeShown(this, GdprHelper.getSetup(this));

        findViewById(R.id.choose_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.trackEvent("Button", "Init_Choose_Photo");
                // The picker opens here only when checkPermissionsFor returns true; otherwise it
                // is opened later by one of the result callbacks.
                if (SecurityHelper.checkPermissionsFor(Init.this, STORAGE_PERMISSIONS, REQUEST_CODE_PERMISSIONS)) {
                    openImagePicker();
                }
            }
        });
        findViewById(R.id.open_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.trackEvent("Button", "Init_About");
                startActivity(new Intent(Init.this, About.class));
            }
        });
    }

    @Override
    public void onConsentNeedsToBeRequested() {
        GDPR.getInstance().showDialog(this, GdprHelper.getSetup(this));
    }

    @Override
    public void onConsentInfoUpdate(GDPRConsentState consentState, boolean isNewState) {
        Logger.debug(loggerConfig, "[GDPR] Consent: " + consentState.getConsent() + ", new: " + isNewState);
        // Any consent report, new or stored, marks the question as asked and records whether
        // personal info may be collected.
        App.setPersonalizedAdsAsked(true);
        App.setPersonalizedAdsConsent(new GdprHelper().canCollectPersonalInfo());
    }

    protected void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A partial grant, a denial or an empty answer leaves the screen as it is, and the user
        // must tap again.
        if (requestCode == REQUEST_CODE_PERMISSIONS && allGranted(grantResults)) {
            openImagePicker();
        }
    }

    /**
     * True when there is a result and every one of them is a grant.
     */
    static boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        // Checked after the loop so that an empty array, which passes the loop, still gives false;
        // for {GRANTED, DENIED} the loop stops at the second entry and returns false.
        return grantResults.length > 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a cancelled Security screen ends here with nothing done.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == SecurityHelper.REQUEST_CODE_SECURITY) {
            openImagePicker();
        } else if (requestCode == REQUEST_CODE_PICK_IMAGE && data != null) {
            openPickedImage(data.getData());
        }
    }

    /**
     * A picked file that is an image opens in Crop; anything else stays here with a notice.
     */
    protected void openPickedImage(Uri uri) {
        File file = FileHelper.getFileFromUri(this, uri);
        if (file == null || !ImageHelper.isValidImage(file.getPath())) {
            App.trackEvent("Error", "Image_Not_Found", "Init_picked " + uri);
            Toast.makeText(this, R.string.file_not_found, Toast.LENGTH_LONG).show();
            return;
        }
        ((App) getApplication()).setOriginalImagePath(file.getPath());
        startActivity(new Intent(this, Crop.class));
    }
}
