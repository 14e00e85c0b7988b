/*
 * Looks up road speed limits for a batch of captured positions and pairs each returned point with
 * the speed recorded there. CreateRequestTask loads activation details, picks the endpoint and
 * timeouts, and then calls FetchSnappedPointResults. That method serializes the request in
 * fetchSnappedPointRequest, POSTs it through OpenHttpConnection and reads the reply as text. The
 * text is parsed into a MicrosoftSnappedPointsResponse, and each snapped point gets its
 * currentSpeed from the captured list. All network I/O blocks the calling thread. The URL and both
 * timeouts are static, so values set by one call carry over to later instances.
 */
package com.quamevel.speed.monitoring;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.quamevel.activation.ActivationDetails;
import com.quamevel.utilities.DotNetToJavaStringHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FetchSpeedLimitTask {
    /**
     * The timeouts are in seconds and are multiplied by 1000 when applied. The defaults stay in
     * force until activation details supply other values.
     */
    private static String TAG = FetchSpeedLimitTask.class.getName();
    private static int _connectTimeOut = 2;
    private static int _responseTimeOut = 3;

    /**
     * Written by CreateRequestTask before each fetch and read by FetchSnappedPointResults, so the
     * fetch must not run before it is set.
     */
    private static String _url;
    /**
     * Looked up by each snapped point's index to fill in currentSpeed.
     */
    private List<Double> _capturedSpeeds;
    private Context _context;
    private MicrosoftSnappedPointRequest _snappedPointRequest;

    public FetchSpeedLimitTask(Context context, MicrosoftSnappedPointRequest requestSpeedLimitParameters, List<Double> capturedSpeeds){
        _context = context;
        _snappedPointRequest = requestSpeedLimitParameters;
        _capturedSpeeds= capturedSpeeds;
    }

    public MicrosoftSnappedPointsResponse CreateRequestTask(){
        ActivationDetails details = ActivationDetails.load(_context);

        // Without activation details no request is sent and the caller gets null.
        if(details == null) {
            Log.i(TAG, "CreateRequestTask: Could not load activation details");
            return null;
        }

        // Used only when the activation details carry no speed-monitoring settings.
        _url = "https://dev.virtualearth.net/REST/v1/Routes/SnapToRoad?key=";

        if(details.getSpeedMonitoringDetails() != null) {
            // The full URL is the configured base with the key appended directly, so the base must
            // end where the key value begins.
            _url = details.getSpeedMonitoringDetails().get_bingMapsUrl() + details.getSpeedMonitoringDetails().get_bingMapsKey();
            _connectTimeOut = details.getSpeedMonitoringDetails().get_connectTimeOut();
            _responseTimeOut = details.getSpeedMonitoringDetails().get_responseTimeOut();
        }

        String result = FetchSnappedPointResults();
        Log.i("Post Excecute", "Snapped points result " + result);

        // Null or empty text skips parsing and yields null.
        if(!DotNetToJavaStringHelper.isNullOrEmpty(result)) {
            MicrosoftSnappedPointsResponse response = MicrosoftSnappedPointsResponse.from(result, MicrosoftSnappedPointsResponse.class);
            if(response != null && response.fetchSnappedPoints() != null && response.fetchSnappedPoints().size() > 0){
                for (SnappedPoint s : response.fetchSnappedPoints()) {
                    try{
                        // A captured list of 3 speeds and a point with index 5 throws
                        // IndexOutOfBoundsException, so that point's speed becomes 0. A null list
                        // takes the NullPointerException branch, which also gives 0.
                        s.currentSpeed = _capturedSpeeds.get(s.index);
                    }
                    catch (IndexOutOfBoundsException ex){
                        Log.i(TAG, "CreateRequestTask: Index out of bounds");
                        s.currentSpeed = 0;
                    }
                    catch (NullPointerException ex) {
                        Log.i(TAG, "CreateRequestTask: null pointer exception");
                        s.currentSpeed = 0;
                    }
                }
            }
            // The parsed response is returned even when it has no snapped points, so callers must
            // check fetchSnappedPoints themselves.
            return response;
        }

        return null;
    }

    /**
     * Returns the reply body, or error text. If the connection throws IOException, builder stays
     * null and "Error reaching web service." comes back. If the stream is null, or the body is
     * empty, "Error - no document returned." comes back. If reading fails partway, whatever lines
     * were read so far are returned.
     */
    private String FetchSnappedPointResults(){
        StringBuilder builder = null;

        try
        {
            // The request body is built before connecting. This also forces the speed-limit flags
            // on the shared request object.
            InputStream stream = OpenHttpConnection(_url, fetchSnappedPointRequest());
            if(stream != null) {
                try
                {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                    builder = new StringBuilder();

                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Every line gets a trailing newline, so a one-line body "abc" becomes
                        // "abc\n".
                        builder.append(line).append("\n");
                    }

                    reader.close();
                }
                catch (MalformedURLException ex) {
                    ex.printStackTrace();
                }
                catch (Exception ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    ex.printStackTrace();
                }
                finally {
                    try {
                        // Closes the stream even when reading failed; a failure to close is
                        // ignored.
                        stream.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            if (builder == null){
                return "Error - no document returned.";
            }

            if (builder.length() == 0) {
                return "Error - no document returned.";
            }
        }
        catch (IOException ex) {
            Log.i("NetworkingActivity", ex.getLocalizedMessage());
        }

        return builder != null ? builder.toString() : "Error reaching web service.";
    }

    private String fetchSnappedPointRequest() {
        // These settings overwrite whatever the caller put on the request object, so callers only
        // need to supply points.
        _snappedPointRequest.includeSpeedLimit = true;
        _snappedPointRequest.includeTruckSpeedLimit = true;
        _snappedPointRequest.speedUnit = "KPH";
        _snappedPointRequest.travelMode = "driving";

        Gson gson = new Gson();
        return gson.toJson(_snappedPointRequest);
    }

    /**
     * Returns a buffered stream of the body for HTTP 200, the error stream for any other status,
     * or null if anything in the try block throws. A URL that does not open as HTTP throws
     * IOException to the caller instead.
     */
    private InputStream OpenHttpConnection(String urlString, String requestObj) throws IOException {
        InputStream inputStream = null;
        URL url = new URL(urlString);
        HttpURLConnection connection = null;
        URLConnection urlConnection = url.openConnection();

        if (!(urlConnection instanceof HttpURLConnection)) {
            throw new IOException("Not an HTTP connection");
        }

        try {
            connection = (HttpURLConnection) urlConnection;
            connection.setAllowUserInteraction(true);
            connection.setInstanceFollowRedirects(true);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(true);
            connection.setRequestMethod("POST");
            // The length is taken from the string's character count, not from the encoded byte
            // count.
            connection.setRequestProperty("Content-Length", String.valueOf(requestObj.length()));
            connection.setRequestProperty("Content-Type", "application/json");
            // Converts seconds to milliseconds, for example 2 becomes 2000.
            connection.setConnectTimeout(_connectTimeOut * 1000);
            connection.setReadTimeout(_responseTimeOut * 1000);

            // The body is written and closed before getResponseCode, which waits for the server's
            // reply.
            OutputStream stream = new BufferedOutputStream(connection.getOutputStream());
            try {
                stream.write(requestObj.getBytes());
                stream.flush();
            } finally {
                stream.close();
            }

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = new BufferedInputStream(connection.getInputStream());
            }
            else{
                InputStream errorStream = new BufferedInputStream(connection.getErrorStream());
                inputStream = errorStream;
            }
        } catch (Exception ex)
        {
            Log.i(TAG, "OpenHttpConnection: Error connecting + " + ex.toString());
        }

        return inputStream;
    }
}
