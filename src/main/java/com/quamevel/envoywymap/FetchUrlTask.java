/*
 * Downloads the whole body of one URL on a background thread. It then passes the bytes, or null
 * after an I/O error, to the FetchUrlHandler from onPostExecute, which AsyncTask runs on the main
 * thread.
 */
package com.quamevel.envoywymap;

import android.os.AsyncTask;
import android.util.Log;

import com.google.common.io.ByteStreams;
import com.quamevel.utilities.UnexpectedException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

class FetchUrlTask extends AsyncTask<Void, Void, byte[]>
{
    FetchUrlTask(final URL url, final FetchUrlHandler handler)
    {
        _url = url;
        _handler = handler;
    }

    @Override
    protected byte[] doInBackground(Void... args)
    {
        InputStream stream = null;

        try
        {
            URLConnection request = _url.openConnection();
            // Caching is off, so each run fetches fresh data instead of a cached copy.
            request.setUseCaches(false);
            stream = request.getInputStream();
            return ByteStreams.toByteArray(stream);
        } catch (IOException e) {
            Log.i("FETCHURLTASK", "doInBackground: "+e.toString());
            // The error is only logged, so the handler must cope with a null result.
            return null;
        }
        finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (IOException error)
                {
                    // A failed close becomes an unchecked exception; because it is thrown from
                    // finally, it replaces the fetched result.
                    throw new UnexpectedException(error);
                }
            }
        }
    }

    @Override
    protected void onPostExecute(byte[] resultData)
    {
        _handler.onFetchUrlCompleted(resultData);
    }

    private final URL _url;
    private final FetchUrlHandler _handler;
}
