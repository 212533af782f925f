/*
 * Two Robolectric tests of starting the app. The first checks the application's start-up state,
 * asks the package manager for the launcher activity, starts it with that intent and prints the
 * visible text of its window and of the latest dialog through the recursive print helper. The
 * second starts Crop and Main with no extras and expects each to hand over to Init and finish.
 * setUp runs TestSupport.setUp before each test, so background work is held until runTasks is
 * called and the consent flags are at their defaults.
 */
package com.lanveto.square;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanveto.square.activities.Crop;
import com.lanveto.square.activities.Init;
import com.lanveto.square.activities.Main;
import com.lanveto.square.utils.App;
import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.gdprdialog.GDPRConsent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does and prints what its first screen shows. The README's start
 * command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    @Test
    public void startsTheAppAndItsLauncherScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertNotNull(App.getTracker());
        // No consent answer has been recorded yet on a fresh run.
        assertEquals(GDPRConsent.UNKNOWN, GDPR.getInstance().getConsentState().getConsent());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(BuildConfig.APPLICATION_ID);
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // The first resolved launcher entry must be Init; an empty list would throw
        // IndexOutOfBoundsException here rather than fail the assertion.
        assertEquals(Init.class.getName(), found.get(0).activityInfo.name);
        // Naming the component makes the intent explicit, so Init receives the launcher's action
        // and category.
        launcher.setClassName(BuildConfig.APPLICATION_ID, found.get(0).activityInfo.name);
        Init init = Robolectric.buildActivity(Init.class, launcher).setup().get();

        System.out.println("Screen:");
        print(init.getWindow().getDecorView(), "  ");
        // The latest dialog must be an AlertDialog opened while Init starts; a null or another
        // dialog type would fail the cast or the calls below.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("Dialog: " + shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage());
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            System.out.println("  [" + dialog.getButton(button).getText() + "]");
        }
    }

    /**
     * Prints, depth first, each visible TextView with non-empty text, in brackets when clickable;
     * an invisible or gone view hides its whole subtree. The indent is passed down unchanged, so
     * the output is flat.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + (view.isClickable() ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    @Test
    public void screensStartedWithoutTheirImageGoBackToInit() {
        // Each screen is built with no extras, so it has no image to show.
        for (Class<? extends android.app.Activity> screen : new Class[]{Crop.class, Main.class}) {
            android.app.Activity activity = Robolectric.buildActivity(screen).setup().get();
            assertEquals(Init.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }
}
