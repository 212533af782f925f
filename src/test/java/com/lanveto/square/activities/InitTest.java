/*
 * Tests Init's consent dialog, its storage-permission paths and how it handles picked files.
 * choosePhoto taps the button and answers any direct permission request. picker drops the next
 * plain started activity and returns the last activity started for result, but only if it is a
 * GET_CONTENT picker for images. Permission answers go straight to onRequestPermissionsResult and
 * picker results go through receiveResult, so no real picker or permission screen ever runs. setUp
 * resets the consent flags and queues background work before each test.
 */
package com.lanveto.square.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.lanveto.square.R;
import com.lanveto.square.TestSupport;
import com.lanveto.square.utils.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    /**
     * Both storage permissions in the order Init is expected to request them; GRANTED answers
     * both, in the same order.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

    private App app;

    @Before
    public void setUp() {
        TestSupport.setUp();
        app = (App) RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the pending main-looper messages, such as work that a dialog button posts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Init start() {
        return Robolectric.buildActivity(Init.class).setup().get();
    }

    /**
     * Chooses a photo and answers the direct permission request, if one is made.
     */
    private static void choosePhoto(Init init, int[] answer) {
        init.findViewById(R.id.choose_photo).performClick();
        // Null when Init made no direct request, for example when storage was already granted.
        ShadowActivity.PermissionsRequest request = shadowOf(init).getLastRequestedPermission();
        if (request != null) {
            assertArrayEquals(STORAGE, request.requestedPermissions);
            init.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, answer);
        }
    }

    /**
     * The image picker, if it was the last screen started.
     */
    private static Intent picker(Init init) {
        // Consumes the next plain started activity, so a later getNextStartedActivity check sees
        // only what comes after it.
        shadowOf(init).getNextStartedActivity();
        ShadowActivity.IntentForResult started = shadowOf(init).getNextStartedActivityForResult();
        // Nothing started for result, or an activity for another action, means the picker did not
        // open.
        if (started == null || !Intent.ACTION_GET_CONTENT.equals(started.intent.getAction())) {
            return null;
        }
        assertEquals("image/*", started.intent.getType());
        return started.intent;
    }

    @Test
    public void theFirstStartAsksForConsentAndALaterStartUsesTheStoredAnswer() {
        start();
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        // The consent message must contain the name of the expected ad provider.
        assertTrue(shadowOf(consent).getMessage().toString().contains("Amazon"));
        assertFalse(App.isPersonalizedAdsAsked());
        // Refusing records that the question was asked and that personalised ads are not allowed.
        consent.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(App.isPersonalizedAdsAsked());
        assertFalse(App.isPersonalizedAdsAllowed());

        // A new process starts with the defaults
        App.setPersonalizedAdsAsked(false);
        // These two calls mimic a fresh process, so the next start must restore the stored answer
        // itself.
        App.setPersonalizedAdsConsent(true);
        start();
        // Only the first start showed a dialog. The second one read the stored answer back, and
        // that answer overwrote the reset flags.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(App.isPersonalizedAdsAsked());
        assertFalse(App.isPersonalizedAdsAllowed());
    }

    @Test
    public void grantedStorageOpensThePickerAndRefusedStaysHere() {
        Init init = start();
        choosePhoto(init, GRANTED);
        assertTrue(picker(init) != null);

        // One denied permission out of two counts as a refusal: no picker opens and Init stays
        // open.
        choosePhoto(init, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertNull(picker(init));
        assertFalse(init.isFinishing());
    }

    @Test
    public void alreadyGrantedStorageOpensThePickerAtOnce() {
        shadowOf(app).grantPermissions(STORAGE);
        Init init = start();
        init.findViewById(R.id.choose_photo).performClick();
        // No request is made when both permissions are already held.
        assertNull(shadowOf(init).getLastRequestedPermission());
        assertTrue(picker(init) != null);
    }

    @Test
    public void aDueRationaleGoesThroughTheSecurityScreen() {
        // With a rationale due, Init starts Security for result with request code 4321 instead of
        // asking directly.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        Init init = start();
        init.findViewById(R.id.choose_photo).performClick();
        ShadowActivity.IntentForResult started = shadowOf(init).getNextStartedActivityForResult();
        assertEquals(Security.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(4321, started.requestCode);

        Security security = Robolectric.buildActivity(Security.class, started.intent).setup().get();
        security.findViewById(R.id.request_permission).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(security).getLastRequestedPermission();
        // Security asks for read access only.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        security.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(security.isFinishing());
        // Granting the request closes Security with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(security).getResultCode());

        // Passing Security's OK result back to Init opens the picker.
        shadowOf(init).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(picker(init) != null);
    }

    @Test
    public void aPickedPhotoOpensCropAndAnythingElseIsRefused() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        Init init = start();
        File text = new File(app.getCacheDir(), "notes.txt");
        Files.write(text.toPath(), "not a photo".getBytes());
        File photo = TestSupport.photo(new File(app.getCacheDir(), "photo.png"), Bitmap.CompressFormat.PNG, 40, 30, Color.RED);

        // Neither a text file nor a content Uri that no provider knows is a photo
        for (Uri refused : new Uri[]{Uri.fromFile(text), Uri.parse("content://nowhere/images/1")}) {
            // Cleared, so the toast checked below comes from this pick.
            ShadowToast.reset();
            init.findViewById(R.id.choose_photo).performClick();
            // The picker is reopened for each attempt and answered with the refused Uri.
            shadowOf(init).receiveResult(picker(init), Activity.RESULT_OK, new Intent().setData(refused));
            assertEquals(init.getString(R.string.file_not_found), ShadowToast.getTextOfLatestToast());
            // A refused file starts no screen.
            assertNull(shadowOf(init).getNextStartedActivity());
        }

        init.findViewById(R.id.choose_photo).performClick();
        shadowOf(init).receiveResult(picker(init), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // A readable image opens Crop, and its path is stored in App, where Crop reads it.
        assertEquals(Crop.class.getName(), shadowOf(init).getNextStartedActivity().getComponent().getClassName());
        assertEquals(photo.getPath(), app.getOriginalImagePath());
    }
}
