/*
 * Downloads one chat attachment from the server on a background thread and reports the result on
 * the main thread. onPreExecute runs first and loads the preferences that doInBackground reads the
 * token from; execute() keeps that order. doInBackground streams a successful body straight into
 * filePath and keeps an error body as text. onPostExecute then picks success or error from the
 * status code that doInBackground left behind.
 */
package com.project.pod.Utilities.Network;

import android.app.Application;
import android.os.AsyncTask;
import android.util.Log;

import com.project.pod.Utilities.Interfaces.DownloadResultListener;
import com.project.pod.Utilities.PODSharedPreferences;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

import org.json.JSONObject;

/**
 * Downloads a chat attachment to a local file. Success reports the attachment's refId first and the
 * file written last; an error reports the server's message.
 */
public class DownloadHttpController extends AsyncTask<String, Void, String> {
    public static String CHAT_AUDIO = "audio";
    public static String CHAT_VIDEO = "video";
    private String url, refId, filePath;
    private DownloadResultListener listener;
    private Application application;
    /**
     * statusCode stays 0 until a reply arrives, and the catch sets it back to 0. A failed
     * connection therefore always takes the error branch in onPostExecute.
     */
    private int requestCode, statusCode;
    /**
     * Stays empty on success, because the body goes to the file instead. Only an error reply fills
     * it, and onPostExecute then parses it for a message.
     */
    private String jsonResponse = "";
    private PODSharedPreferences preferences;

    public DownloadHttpController(Application application, DownloadResultListener listener, String url, String refId,
                                  int requestCode, String type, String filePath) {
        this.application = application;
        this.listener = listener;
        this.url = url;
        this.refId = refId;
        this.requestCode = requestCode;
        this.filePath = filePath;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        preferences = PODSharedPreferences.getInstance(application);
    }

    @Override
    protected String doInBackground(String... strings) {
        final OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(45L, TimeUnit.SECONDS)
                .readTimeout(45, TimeUnit.SECONDS)
                .build();
        final Request request = new Request.Builder()
                .header("x-auth-token", preferences.getStringData("POD_TOKEN"))
                .url(HttpController.getServerUrl() + url)
                .get()
                .build();
        File file = new File(filePath);
        try {
            Response response = client.newCall(request).execute();
            statusCode = response.code();
            if (response.isSuccessful()) {
                // Creates any missing folders of the target path, so the first download into a new
                // folder can open its file.
                file.getParentFile().mkdirs();
                BufferedSink sink = Okio.buffer(Okio.sink(file));
                sink.writeAll(response.body().source());
                sink.close();
            } else {
                jsonResponse = response.body().string();
            }
            response.body().close();
        } catch (Exception e) {
            e.printStackTrace();
            // a partly written file would pass for a downloaded one
            file.delete();
            statusCode = 0;
        }
        return jsonResponse;
    }

    @Override
    protected void onPostExecute(String responseString) {
        super.onPostExecute(responseString);
        Log.d("RESPONSE", "Status code:" + statusCode + " Request code: " + requestCode + "\n" + responseString);
        // Any 2xx code is success. Status 0 (no reply) and every other code fall to the error
        // branch.
        if (statusCode >= 200 && statusCode < 300) {
            listener.onDownloadSuccess(refId, requestCode, filePath);
        } else {
            String message = "";
            try {
                // An empty or non-JSON error body throws here and leaves message as "". The
                // listener still gets onDownloadError, only without a message.
                message = new JSONObject(responseString).getString("message");
            } catch (Exception e) {
                e.printStackTrace();
            }
            listener.onDownloadError(message, requestCode);
        }
    }
}
