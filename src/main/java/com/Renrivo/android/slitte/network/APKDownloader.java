/*
 * Downloads an APK named by the first task parameter from a fixed base URL into the external
 * download folder, then starts the package installer on it. Progress is published as a
 * whole-number percent string, which onProgressUpdate parses and passes to the callback on the UI
 * thread. The task result is the saved file path, or null on any failure, in which case a short
 * error toast is shown.
 */
package com.Renrivo.android.slitte.network;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class APKDownloader extends AsyncTask<String, String, String>
{

    /**
     * The app name is appended directly, so it must be a relative path that is valid in a URL.
     */
    private static String APK_HOME_URL = "http://apks.example/";

    private IValueCallback<Integer> m_callback;

    public APKDownloader(IValueCallback<Integer> _callback)
    {
        m_callback = _callback;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(String... values)
    {
        super.onProgressUpdate(values);
        // values[0] is always a decimal percent produced by publishProgress, so parseInt does not
        // see other text.
        m_callback.callback(Integer.parseInt(values[0]));
    }

    @Override
    protected void onPostExecute(String result)
    {
        if (result == null)
        {
            Toast.makeText(
                    SlitteApp.getAppContext(),
                    SlitteApp.getAppContext().getString(R.string.ticker_update_error),
                    Toast.LENGTH_SHORT).show();
        }

        super.onPostExecute(result);
    }

    @Override
    protected String doInBackground(String... _straParams)
    {
        String retval = null;

        // The same name is used as the URL suffix and as the local file name.
        String appname = _straParams[0];

        URL url = null;
        try
        {
            url = new URL(APK_HOME_URL + appname);
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }

        if (url != null)
        {
            HttpURLConnection connection = null;
            try
            {
                connection = (HttpURLConnection) url.openConnection();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            if (connection != null)
            {
                try
                {
                    connection.setRequestMethod("GET");
                    connection.connect();

                    // The directory is created if it is missing; mkdirs returns false when it
                    // already exists, and that result is ignored.
                    String PATH = Environment.getExternalStorageDirectory() + "/download/";
                    File file = new File(PATH);
                    file.mkdirs();
                    retval = PATH + appname;
                    File outputFile = new File(file, appname);
                    FileOutputStream fos = new FileOutputStream(outputFile);

                    int lengthOfFile = 0;
                    // The server must send a Content-Length; -1 (unknown) or 0 takes the else
                    // branch and yields null.
                    lengthOfFile = connection.getContentLength();

                    InputStream inputStream = connection.getInputStream();

                    // starte download nur wenn die ladedatei eine laenge > 0
                    // hat
                    if (lengthOfFile > 0)
                    {
                        byte[] buffer = new byte[1024];
                        long total = 0;
                        int bytesRead;
                        while ((bytesRead = inputStream.read(buffer)) != -1)
                        {
                            total += bytesRead;
                            // total is a long, so total * 100 does not overflow for large files;
                            // for example 512 of 2048 bytes gives 25.
                            publishProgress("" + (int) ((total * 100) / lengthOfFile));
                            fos.write(buffer, 0, bytesRead);
                        }

                        fos.close();
                        inputStream.close();

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(new File(retval)),
                                "application/vnd.android.package-archive");
                        // NEW_TASK is required to start an activity from the application context
                        // rather than from an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        SlitteApp.getAppContext().startActivity(intent);
                    }
                    else
                    {
                        // The output file has already been created, so an empty response leaves a
                        // zero-length file and returns null.
                        retval = null;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    retval = null;
                }
            }
        }

        // Null triggers the error toast in onPostExecute; a path means the installer has been
        // launched.
        return retval;
    }
}
