package com.lanveto.square.tasks;

import android.os.AsyncTask;

import com.lanveto.square.adapters.FalloutBannerItemDataAdapter;
import com.lanveto.square.adapters.FalloutBannerItemRequestAdapter;
import com.lanveto.square.parameters.LoggerConfig;
import com.lanveto.square.utils.Logger;
import com.lanveto.square.utils.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is in charge of sending the request and getting the response
 */
public class FalloutBannerItemRequestTask extends AsyncTask<Void, Void, String>
{
    /**
     * The TAG used by the logging
     */
    private final static String TAG = "FalloutBannerReqTask";

    /**
     * The configuration of the logging
     */
    private final static LoggerConfig loggerConfig = new LoggerConfig(TAG).setCategory(1);

    /**
     * The callback interface if the processing is done
     */
    private Callback callback_class;

    /**
     * The request data, which also receives the parsed item and the error code
     */
    private FalloutBannerItemRequestAdapter requestAdapter;

    /**
     * Constructor with the parameters which are needed for the banner item processing
     *
     * @param callback_class the callback to the calling class
     * @param requestAdapter the data from the banner item
     */
    public FalloutBannerItemRequestTask(Callback callback_class, FalloutBannerItemRequestAdapter requestAdapter)
    {
        this.callback_class = callback_class;
        this.requestAdapter = requestAdapter;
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
     * The doInBackground sends the request to the Fallout API
     *
     * @return the json encoded string
     */
    @Override
    protected String doInBackground(Void... params)
    {
        String jsonString = null;
        try
        {
            // getContentFromUrl sets error itself and returns null on every failure it handles, so
            // the null branch adds no error code.
            InputStream stream = getContentFromUrl(this.requestAdapter.request_url);
            if (stream == null)
            {
                jsonString = null;
            }
            else
            {
                // Get the input stream and convert it to a readable string
                jsonString = parseStream(stream);
            }
        }
        catch (Exception e)
        {
            // Only exceptions not handled inside the two helpers reach this catch. Those are
            // recorded as -1 with a null result.
            jsonString = null;
            this.requestAdapter.error = -1;
        }
        return jsonString;
    }

    /**
     * The onPostExecute sends the result to the calling class
     *
     * @param jsonString the received json string
     */
    @Override
    protected void onPostExecute(String jsonString)
    {
        // In case of no error, we try to parse the api result
        if (jsonString != null)
        {
            // parseJson returns null on failure after setting error, so item_data becomes null.
            // With a null jsonString, item_data is not touched.
            this.requestAdapter.item_data = parseJson(jsonString);
        }

        // Runs for success and failure alike; the caller has to inspect error and item_data.
        this.callback_class.onItemRequestAnswered(this.requestAdapter);
    }

    /**
     * Sending the HTTP request to the Fallout API and in case of an error, we set the error codes to the calling class
     *
     * @param requestUrl the url to the Fallout API
     * @return the HTTP stream to receive the result
     */
    protected InputStream getContentFromUrl(String requestUrl)
    {
        HttpURLConnection httpURLConnection;
        InputStream stream = null;
        try
        {
            URL url = new URL(requestUrl);

            httpURLConnection = (HttpURLConnection) url.openConnection();
            // Both timeouts are in milliseconds: 15000 gives 15 s to connect and 15 s for each
            // read.
            httpURLConnection.setReadTimeout(15000);
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoInput(true);

            // Without doOutput, getOutputStream would throw. Opening and closing the stream sends
            // the POST with an empty body.
            httpURLConnection.setDoOutput(true);

            // Open and close the output stream, no post data is written
            OutputStream httpout = httpURLConnection.getOutputStream();
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(httpout, "UTF-8"));
            out.flush();
            out.close();
            httpout.close();

            // Error Response
            int responseCode = httpURLConnection.getResponseCode();
            // Only exactly 200 yields a stream. Any other status, including other 2xx codes, is
            // recorded as 404 and null is returned.
            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                stream = httpURLConnection.getInputStream();
            }
            else
            {
                Logger.error(loggerConfig, "URL " + requestUrl + " returned HTTP status code " + responseCode);
                this.requestAdapter.error = 404;
                httpURLConnection.disconnect();
            }
        }
        catch (UnsupportedEncodingException uee)
        {
            Logger.error(loggerConfig, "UnsupportedEncodingException" + uee.toString());
            uee.printStackTrace();
            this.requestAdapter.error = -1;
        }
        catch (IllegalStateException ise)
        {
            Logger.error(loggerConfig, "IllegalStateException" + ise.toString());
            ise.printStackTrace();
            this.requestAdapter.error = -1;
        }
        catch (IOException io)
        {
            Logger.error(loggerConfig, "IOException" + io.toString());
            io.printStackTrace();
            // Covers connect failures, timeouts and malformed URLs (MalformedURLException is an
            // IOException), all recorded as 404.
            this.requestAdapter.error = 404;
        }
        catch (NullPointerException npe)
        {
            Logger.error(loggerConfig, "NullPointerException" + npe.toString());
            npe.printStackTrace();
            this.requestAdapter.error = -1;
        }
        catch (OutOfMemoryError oom)
        {
            Logger.error(loggerConfig, "OutOfMemoryError" + oom.toString());
            oom.printStackTrace();
            // Running out of memory while connecting is recorded as 502, separate from the -1 and
            // 404 codes above.
            this.requestAdapter.error = 502;
        }
        return stream;
    }

    /**
     * Parsing the API result stream to a readable String
     *
     * @param stream the HTTP stream from the API
     * @return the readable String
     */
    protected String parseStream(InputStream stream)
    {
        BufferedReader bufReader = null;
        String line = null;
        String resultData = null;

        try
        {
            // The API answers UTF-8 JSON. The reader buffer is 8 chars.
            bufReader = new BufferedReader(new InputStreamReader(stream, "UTF-8"), 8);
            StringBuilder builder = new StringBuilder();

            while ((line = bufReader.readLine()) != null)
            {
                // Every line, including the last, gets a trailing "\n". An empty body yields ""
                // rather than null, which parseJson then rejects as JSON.
                builder.append(line + "\n");
            }

            resultData = builder.toString();
        }
        catch (Exception e)
        {
            Logger.error(loggerConfig, "Error converting result " + e.toString());
            // A read failure returns null, so onPostExecute skips parsing and leaves item_data as
            // it was.
            this.requestAdapter.error = 500;
        }
        finally
        {
            Util.closeSilently(stream);
            Util.closeSilently(bufReader);
        }

        return resultData;
    }

    /**
     * Parsing the JSON string from the API to an object contract
     *
     * @param resultData the API result as JSON
     * @return the API contract object, or null on error
     */
    protected FalloutBannerItemDataAdapter parseJson(String resultData)
    {
        // try parse the string to a JSON object
        try
        {
            JSONObject jsonResponse = new JSONObject(resultData);
            FalloutBannerItemDataAdapter apiContract = new FalloutBannerItemDataAdapter();
            apiContract.id = jsonResponse.getString("id");
            apiContract.label = jsonResponse.getString("label");
            // Width and height are parsed from their string form. Text like "12.5" throws
            // NumberFormatException, caught below as -1.
            apiContract.width = Integer.parseInt(jsonResponse.getString("width"));
            apiContract.height = Integer.parseInt(jsonResponse.getString("height"));
            apiContract.url_banner = jsonResponse.getString("url_banner");
            apiContract.url_target = jsonResponse.getString("url_target");
            return apiContract;
        }
        catch (JSONException e)
        {
            Logger.error(loggerConfig, "Error: " + e.toString());
            // A missing key or malformed JSON ends here as 500, and null is returned.
            this.requestAdapter.error = 500;
        }
        catch (Exception e)
        {
            Logger.error(loggerConfig, "Exception" + e.toString());
            e.printStackTrace();
            this.requestAdapter.error = -1;
        }

        return null;
    }

    /**
     * The interface which is used to send back the parsed result
     */
    public interface Callback
    {
        /**
         * After the doInBackground, this function is called,
         * also if there was an error while sending the request or parsing the response.
         *
         * @param requestAdapter the result object contains the response from the API
         */
        void onItemRequestAnswered(FalloutBannerItemRequestAdapter requestAdapter);
    }
}
