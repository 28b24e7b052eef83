/*
 * Uploads one or more image files as a multipart form POST off the main thread, then hands the
 * reply to HttpController.deliverReply. Listeners therefore see the same success and error rules
 * as for JSON requests. Both public constructors lead to the private one. The single-file
 * constructor wraps its type and path in one-element lists and may compress; the list constructor
 * never compresses. types and filePaths are parallel lists: entry i of types is the form field
 * name for entry i of filePaths.
 */
package com.project.pod.Utilities.Network;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.project.pod.Utilities.Interfaces.HttpResultListener;
import com.project.pod.Utilities.PODSharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;


/**
 * Multipart upload of image files; each file goes out under its image type as the form field name.
 * With compress set, each image is re-encoded as a JPEG before sending.
 */
public class ImageHttpController extends AsyncTask<String, Void, String> {
    /**
     * Form field names that the caller passes as type, or one per file in types.
     */
    public static String CHAT_IMAGES = "images";
    public static String PROFILE_IMAGE = "profileImage";
    public static String POD_IMAGE = "podImage";
    public static String CONVERSATION_IMAGE = "conversationImage";
    public static String COVER_IMAGE = "coverImg";
    public static String BANNER_IMAGE = "bannerImg";
    private String url;
    private HttpResultListener listener;
    private Application application;
    private int requestCode, statusCode;
    private String jsonResponse = "";
    private PODSharedPreferences preferences;
    /**
     * Matched by index, so types needs at least as many entries as filePaths. Otherwise get(i)
     * throws, the catch leaves statusCode at 0, and the listener sees a connection error.
     */
    private List<String> types, filePaths;
    private boolean auth, compress;
    private static MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");
    private static MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");

    public ImageHttpController(Application application, HttpResultListener listener, String url, int requestCode,
                               String type, String filePath, boolean auth, boolean compress) {
        // singletonList gives fixed one-element lists, so the upload loop runs exactly once.
        this(application, listener, url, requestCode, Collections.singletonList(type),
                Collections.singletonList(filePath), auth, compress);
    }

    public ImageHttpController(Application application, HttpResultListener listener, String url, int requestCode,
                               ArrayList<String> types, ArrayList<String> filePaths, boolean auth) {
        this(application, listener, url, requestCode, types, filePaths, auth, false);
    }

    private ImageHttpController(Application application, HttpResultListener listener, String url, int requestCode,
                                List<String> types, List<String> filePaths, boolean auth, boolean compress) {
        this.application = application;
        this.listener = listener;
        this.url = url;
        this.requestCode = requestCode;
        this.types = types;
        this.filePaths = filePaths;
        this.auth = auth;
        this.compress = compress;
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
        String fullUrl = HttpController.getServerUrl() + url;
        try {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (int i = 0; i < filePaths.size(); i++) {
                File file = new File(filePaths.get(i));
                if (compress) {
                    // decodeFile returns null for a file it cannot decode, and the compress call
                    // below then throws. The catch turns that into a connection error, and no
                    // request is sent.
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // JPEG quality 80 out of 100. Every compressed part is sent under the name
                    // "pod.jpg", whatever the source file was called.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                    builder.addFormDataPart(types.get(i), "pod.jpg", RequestBody.create(MEDIA_TYPE_JPEG, stream.toByteArray()));
                } else {
                    builder.addFormDataPart(types.get(i), file.getName(), RequestBody.create(MEDIA_TYPE_IMAGE, file));
                }
            }
            Request.Builder request = new Request.Builder()
                    .url(fullUrl)
                    .post(builder.build());
            if (auth) {
                // The stored token is read through preferences, which onPreExecute must already
                // have loaded.
                request.header("x-auth-token", preferences.getStringData("POD_TOKEN"));
            }
            Response response = client.newCall(request.build()).execute();
            statusCode = response.code();
            jsonResponse = response.body().string();
        } catch (Exception e) {
            // Any failure, whether building the body or making the call, leaves statusCode at 0
            // and jsonResponse at "". deliverReply reports that as a connection error.
            e.printStackTrace();
        }
        return jsonResponse;
    }

    @Override
    protected void onPostExecute(String responseString) {
        super.onPostExecute(responseString);
        HttpController.deliverReply(application, listener, requestCode, statusCode, responseString);
    }
}
