/*
 * Checks the save-size choices offered for an image, and reading the pixel count back out of a
 * chosen label.
 */
package com.lanveto.square.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class SaveOptionsTest {

    @Test
    public void offersTheSmallerSizesAndThenTheImagesOwn() throws Exception {
        // Fixed sizes smaller than the image come first, then the image's own width. At 4000 px
        // every fixed size fits and no image entry is added.
        assertEquals(Arrays.asList("720 x 720", "1080 x 1080", "Image size (1200 px)"), Util.getSpinnerSaveOptionsList(1200));
        assertEquals(Arrays.asList("720 x 720", "1080 x 1080", "1600 x 1600", "2048 x 2048"), Util.getSpinnerSaveOptionsList(4000));
        assertEquals(1200, Util.extractNumberFromString("Image size (1200 px)"));
        assertEquals(1080, Util.extractNumberFromString("1080 x 1080"));
        // A label with no digits must throw; which exception is not checked.
        try {
            Util.extractNumberFromString("Image size");
            fail();
        } catch (Exception expected) {
            // No number
        }
    }
}
