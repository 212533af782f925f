/*
 * Starts About and checks that it shows the expected version text and hides the action bar. It
 * also checks that each of three link views holds exactly one URLSpan and uses a link movement
 * method, so a tap on the text opens the link. Finally, the close button must finish the activity.
 */
package com.lanveto.square.activities;

import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.lanveto.square.R;
import com.lanveto.square.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void showsTheVersionAndClickableLinksAndCloses() {
        TestSupport.setUp();
        About about = Robolectric.buildActivity(About.class).setup().get();
        assertEquals("v2.0.17", ((TextView) about.findViewById(R.id.app_displayed_version)).getText().toString());
        assertFalse(about.getSupportActionBar().isShowing());
        for (int link : new int[]{R.id.app_link, R.id.about_twitter, R.id.privacy_policy}) {
            TextView text = about.findViewById(link);
            assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
            // Spans are counted over the whole text; exactly one URLSpan is expected in each view.
            assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class).length);
        }
        about.findViewById(R.id.close).performClick();
        assertTrue(about.isFinishing());
    }
}
