/*
 * Explains why permissions are needed and, on one button, requests the names passed in the
 * "permission-requested" extra. It then finishes at once, with RESULT_OK only when every
 * permission was granted and RESULT_CANCELED otherwise.
 */
package com.lanveto.square.activities;

import android.os.Bundle;
import android.view.View;

import com.lanveto.square.R;
import com.lanveto.square.helpers.SecurityHelper;
import com.lanveto.square.utils.App;

/**
 * Says why the app needs the permissions it was started with, asks for them, and answers
 * RESULT_OK when all were granted.
 */
public class Security extends CommonBase {

    private static final String TAG = "Security";
    private static final int ACTIVITY_ID = 2;

    private static final int REQUEST_CODE_PERMISSIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.security);

        // Read once and captured by the click handler, so every tap asks for the same set.
        final String[] permissions = getIntent().getStringArrayExtra("permission-requested");
        findViewById(R.id.request_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.trackEvent("Button", "Security_Request_Permissions");
                SecurityHelper.requestPermissionsFor(Security.this, permissions, REQUEST_CODE_PERMISSIONS);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any answer finishes the screen; an empty grant array gives RESULT_CANCELED through
        // Init.allGranted.
        setResult(Init.allGranted(grantResults) ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
