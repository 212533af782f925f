/*
 * Checks the image sizing helpers: the sample size used when decoding a large photo, resizing to a
 * target width, and the ladder of suggested square and loading sizes.
 */
package com.lanveto.square.processors;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.lanveto.square.TestSupport;
import com.lanveto.square.helpers.ImageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ImageSizeRulesTest {

    @Test
    public void sampledLoadingNeverFallsBelowTheRequestedSize() throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.outWidth = 1200;
        bounds.outHeight = 800;
        // For 1200 x 800, halving gives 600 x 400, which is below the 720 x 480 asked, so there is
        // no sampling. For a 600 x 400 request the halved size exactly meets it, so the sample
        // size is 2.
        assertEquals(1, BitmapLoader.calculateInSampleSize(bounds, 720, 480));
        assertEquals(2, BitmapLoader.calculateInSampleSize(bounds, 600, 400));

        File photo = TestSupport.photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"),
                Bitmap.CompressFormat.PNG, 1200, 800, Color.RED);
        // Resizing to width 720 keeps the 3:2 ratio, giving 720 x 480.
        Bitmap resized = ImageHelper.getResizedImage(photo.getPath(), 720);
        assertEquals(720, resized.getWidth());
        assertEquals(480, resized.getHeight());
    }

    @Test
    public void suggestedSizesStepDownToTheNextSmallerOne() {
        assertEquals(2048, ImageHelper.getSuggestedSquareSize());
        // Each call returns the next size below the one given: 2048 gives 1600, and 1000 gives
        // 720.
        assertEquals(1600, ImageHelper.getSuggestedSquareSize(2048));
        assertEquals(720, ImageHelper.getSuggestedSquareSize(1000));
        // Nothing is smaller than the smallest
        assertEquals(720, ImageHelper.getSuggestedSquareSize(720));
        assertEquals(1024, ImageHelper.getSuggestedLoadingSize(1600));
    }
}
