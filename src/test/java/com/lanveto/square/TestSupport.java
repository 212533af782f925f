package com.lanveto.square;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;

import com.lanveto.square.constants.AdsDefinitions;
import com.lanveto.square.utils.App;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's AsyncTasks when a test says so, writes test photos and clears the app's static
 * state between tests.
 */
public class TestSupport {

    private static final List<Runnable> queued = new ArrayList<>();

    static {
        // As on Android, URL.getContent answers the response's stream whatever its type: the JVM
        // would make an image into an ImageProducer. The factory can be set once per JVM.
        try {
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // Set by an earlier sandbox
        }
    }

    /**
     * Call in @Before: background work waits for runTasks, and the app's settings are the defaults.
     */
    public static void setUp() {
        queued.clear();
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        App.setPersonalizedAdsAsked(false);
        App.setPersonalizedAdsConsent(true);
        AdsDefinitions.FORCE_ADS = null;
    }

    /**
     * Runs the queued background work, and all that it queues in turn, with the main looper's
     * messages in between.
     */
    public static void runTasks() {
        shadowOf(Looper.getMainLooper()).idle();
        while (!queued.isEmpty()) {
            queued.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A photo of vertical bands of the given colours, of equal width.
     */
    public static File photo(File file, Bitmap.CompressFormat format, int width, int height, int... colors) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            canvas.drawRect(width * i / colors.length, 0, width * (i + 1) / colors.length, height, paint);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
        return file;
    }
}
