package com.lanveto.square.tasks;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.lanveto.square.adapters.FalloutBannerImageRequestAdapter;
import com.lanveto.square.parameters.LoggerConfig;
import com.lanveto.square.utils.Logger;
import com.lanveto.square.utils.Util;

import java.io.InputStream;
import java.net.URL;

/**
 * This class is in charge of downloading the banner image for a Fallout banner item
 */
public class FalloutBannerImageRequestTask extends AsyncTask<Void, Void, Drawable>
{
    /**
     * The TAG used by the logging
     */
    private final static String TAG = "FalloutBnrImgReqstTask";

    /**
     * The configuration of the logging
     */
    private final static LoggerConfig loggerConfig = new LoggerConfig(TAG).setCategory(1);

    /**
     * The callback interface if the processing is done
     */
    private Callback callback_class;

    /**
     * The request data, which also receives the image and the error code
     */
    private FalloutBannerImageRequestAdapter imageRequestAdapter;

    /**
     * Constructor with the parameters which are needed for the banner processing
     *
     * @param callback_class the callback to the calling class
     * @param bannerImageRequestAdapter the data from the banner
     */
    public FalloutBannerImageRequestTask(Callback callback_class, FalloutBannerImageRequestAdapter bannerImageRequestAdapter)
    {
        this.callback_class = callback_class;
        this.imageRequestAdapter = bannerImageRequestAdapter;
    }

    /**
     * The onPreExecute method inits the task
     */
    @Override
    protected void onPreExecute()
    {
        // doesn't do anything yet
    }

    /**
     * The doInBackground downloads the banner image
     *
     * @return the banner image, or null on error
     */
    @Override
    protected Drawable doInBackground(Void... params)
    {
        Drawable d = null;
        InputStream is = null;
        try
        {
            Logger.debug(loggerConfig, "Downloading banner image from: " + this.imageRequestAdapter.item_data.url_banner);

            // getContent() result is cast to InputStream; if the URL handler returns another type,
            // the ClassCastException is caught below as error -1.
            is = (InputStream) new URL(this.imageRequestAdapter.item_data.url_banner).getContent();
            d = Drawable.createFromStream(is, "src name");
        }
        catch (Exception e)
        {
            // Any exception, such as a malformed URL or a failed connection, leaves d null and
            // records error -1. The callback still runs in onPostExecute.
            this.imageRequestAdapter.error = -1;
        }
        catch (OutOfMemoryError oom)
        {
            // OutOfMemoryError is an Error, not an Exception, so the catch above does not take it.
            // It gets its own code, 500.
            this.imageRequestAdapter.error = 500;
        }
        finally
        {
            Util.closeSilently(is);
        }

        return d;
    }

    /**
     * The onPostExecute sends the banner image to the calling class
     *
     * @param bannerImage the banner image
     */
    @Override
    protected void onPostExecute(Drawable bannerImage)
    {
        // The result is written even when null, so after a failure banner_image holds null rather
        // than an earlier image.
        this.imageRequestAdapter.banner_image = bannerImage;

        this.callback_class.onImageIsDownloaded(this.imageRequestAdapter);
    }

    /**
     * The interface which is used to send back the result
     */
    public interface Callback
    {
        /**
         * After the doInBackground, this function is called,
         * also if there was an error while trying to download the image.
         *
         * @param bannerImageRequestAdapter the request data holding the image and the error code
         */
        void onImageIsDownloaded(FalloutBannerImageRequestAdapter bannerImageRequestAdapter);
    }
}
