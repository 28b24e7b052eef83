/*
 * Uploads one recorded audio or video file to the server as a multipart form POST in the
 * background, then reports the parsed reply to an HttpResultListener on the main thread.
 * onPreExecute loads the shared preferences, and doInBackground reads the stored POD_TOKEN from
 * them. doInBackground then sends the request and keeps the status code and body in fields.
 * onPostExecute reads those fields to choose between onSuccess and onError. Each instance is an
 * AsyncTask, so it runs only once.
 */
package com.project.pod.Utilities.Network;

import android.app.Application;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.project.pod.Utilities.Interfaces.HttpResultListener;
import com.project.pod.Utilities.PODSharedPreferences;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MediaHttpController extends AsyncTask<String, Void, String> {
    /**
     * Each chat type value does two jobs: it picks the media type and file name, and it is the
     * form field name the file is sent under.
     */
    public static String CHAT_AUDIO = "audio";
    public static String CHAT_VIDEO = "video";
    private String url;
    private HttpResultListener listener;
    private Application application;
    private int requestCode, statusCode;
    private String jsonResponse = "", type = "";
    private PODSharedPreferences preferences;
    private String filePath;
    private static MediaType MEDIA_TYPE_AAC = MediaType.parse("audio/aac");
    private static MediaType MEDIA_TYPE_MP4 = MediaType.parse("video/mp4");

    /**
     * type must be CHAT_AUDIO or CHAT_VIDEO, because any other value leaves the multipart builder
     * with no parts, and OkHttp's build() refuses an empty multipart body. The arguments passed to
     * execute are never read.
     */
    public MediaHttpController(Application application, HttpResultListener listener, String url, int requestCode, String type, String filePath) {
        this.application = application;
        this.listener = listener;
        this.requestCode = requestCode;
        this.url = url;
        this.filePath = filePath;
        this.type = type;
    }

    @Override
    protected String doInBackground(String... strings) {
        final OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(45L, TimeUnit.SECONDS)
                .readTimeout(45, TimeUnit.SECONDS)
                .build();
        // The url given to the constructor is a path joined to the server base by plain string
        // concatenation.
        String fullUrl = HttpController.getServerUrl() + url;
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (type.equals(CHAT_AUDIO)) {
            builder.addFormDataPart(type
                    , "pod.aac"
                    , RequestBody.create(MEDIA_TYPE_AAC, new File(filePath)));
        } else if (type.equals(CHAT_VIDEO)) {
            builder.addFormDataPart(type
                    , "pod.mp4"
                    , RequestBody.create(MEDIA_TYPE_MP4, new File(filePath)));
        }
        MultipartBody body = builder.build();
        // preferences is assigned only in onPreExecute, so the task must be started through
        // execute for this token read to find it.
        final Request request = new Request.Builder()
                .header("x-auth-token", preferences.getStringData("POD_TOKEN"))
                .url(fullUrl)
                .post(body)
                .build();
        // If the network call or the body read fails, statusCode stays 0 and jsonResponse stays
        // empty, and onPostExecute treats that as a connection error.
        try {
            Response response = client.newCall(request).execute();
            statusCode = response.code();
            jsonResponse = response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonResponse;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        preferences = PODSharedPreferences.getInstance(application);
    }

    @Override
    protected void onPostExecute(String responseString) {
        super.onPostExecute(responseString);
        try {
            Log.d("RESPONSE", "Status code:" + statusCode + " Request code: " + requestCode + "\n" + responseString);
            JSONObject jsonObject;
            // Worked case: a timeout leaves status 0 and an empty body, so the listener gets an
            // empty message and a toast appears. A 404 with a JSON body instead passes along that
            // body's message field.
            if (statusCode >= 400 || responseString == null || responseString.isEmpty()) {
                if (responseString != null && !responseString.isEmpty()) {
                    jsonObject = new JSONObject(responseString);
                    listener.onError(responseString, requestCode, jsonObject.optString("message"));
                } else {
                    listener.onError(responseString, requestCode, "");
                    Toast.makeText(application, "Connection error.", Toast.LENGTH_SHORT).show();
                }
            } else {
                jsonObject = new JSONObject(responseString);
                // The listener gets only the data value as text, or an empty string when the reply
                // has no data key. The message field is passed in every case and is empty if
                // absent.
                if (jsonObject.has("data")) {
                    // "data" may be either an object or an array
                    Object json = new JSONTokener(jsonObject.get("data").toString()).nextValue();

                    if (json instanceof JSONObject) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        listener.onSuccess(object.toString(), requestCode, jsonObject.optString("message"));
                    } else if (json instanceof JSONArray) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        listener.onSuccess(array.toString(), requestCode, jsonObject.optString("message"));
                    }
                } else {
                    listener.onSuccess("", requestCode, jsonObject.optString("message"));
                }
            }
        } catch (JSONException e) {
            // a reply that is not the server's JSON: the upload failed
            e.printStackTrace();
            listener.onError(responseString, requestCode, "");
            Toast.makeText(application, "Connection error.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
