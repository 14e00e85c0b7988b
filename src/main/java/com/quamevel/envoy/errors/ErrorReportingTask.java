/*
 * Uploads saved error reports on a background thread, one POST per report, and collects the ones
 * that got a response. onPostExecute returns the result on the main thread to
 * ErrorReporting.handleAcknowledgements, which deletes the acknowledged files.
 */
package com.quamevel.envoy.errors;

import android.os.AsyncTask;

import com.google.common.io.ByteStreams;
import com.quamevel.utilities.UnexpectedException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class ErrorReportingTask extends AsyncTask<ErrorReport, Integer, ErrorReportAcknowledgements> {
    private URL _url;

    ErrorReportingTask() {
        try {
            // The "error-report-url" setting points the reports elsewhere, e.g. at a test machine.
            _url = new URL(System.getProperty("error-report-url", "https://install.reporting-service.example/reporting/error-report"));
        }
        catch (MalformedURLException ex) {
            throw new UnexpectedException(ex);
        }
    }

    @Override
    protected ErrorReportAcknowledgements doInBackground(ErrorReport... errorReports) {
        ErrorReportAcknowledgements acknowledgements = new ErrorReportAcknowledgements();
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;

        try {
            for (ErrorReport errorReport : errorReports) {
                // A fresh connection is opened for each report. The first IOException ends the
                // loop, and the call then returns null, so no report from this batch is deleted,
                // even ones already posted.
                urlConnection = (HttpURLConnection)_url.openConnection();

                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setInstanceFollowRedirects(false);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/xml");
                urlConnection.setRequestProperty("Content-Length", Integer.toString(errorReport.getBody().length));
                urlConnection.setUseCaches(false);

                OutputStream outputStream = urlConnection.getOutputStream();
                outputStream.write(errorReport.getBody());
                outputStream.flush();
                outputStream.close();

                // getInputStream throws IOException for an error status (400 or above), so a
                // report counts as acknowledged only after a non-error response body has been read
                // to the end.
                inputStream = urlConnection.getInputStream();
                ByteStreams.toByteArray(inputStream);
                inputStream.close();
                inputStream = null;
                urlConnection.disconnect();

                acknowledgements.getReports().add(errorReport);
            }
        }
        catch (IOException ex) {
            return null;
        }
        finally {
            // Closes the stream and connection still open when an exception interrupted the loop.
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (IOException ex) {
                    throw new UnexpectedException(ex);
                }
            }
            if (urlConnection != null)
                urlConnection.disconnect();
        }

        return acknowledgements;
    }

    @Override
    @SuppressWarnings("NullableProblems")
    protected void onPostExecute(ErrorReportAcknowledgements errorReportAcknowledgements) {
        // A null result means the upload failed, and ErrorReporting's pending flag is then left
        // set.
        if (errorReportAcknowledgements != null)
            ErrorReporting.handleAcknowledgements(errorReportAcknowledgements);
    }
}
