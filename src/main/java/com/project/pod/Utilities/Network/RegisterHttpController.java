/*
 * Sends a JSON body by POST for the registration flow in the background and passes the parsed
 * reply to an HttpResultListener on the main thread. doInBackground reads two response headers.
 * x-verify-token is kept in a static field shared by every instance and sent back with later
 * requests. x-auth-token is saved to preferences as POD_TOKEN, the key MediaHttpController reads.
 * onPostExecute turns the status code and body into onSuccess or onError, and it clears the verify
 * token once a register request succeeds.
 */
package com.project.pod.Utilities.Network;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.project.pod.Utilities.Interfaces.HttpResultListener;
import com.project.pod.Utilities.PODSharedPreferences;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RegisterHttpController  extends AsyncTask<String, Void, String> {
    private String url,  jsonString;
    private HttpResultListener listener;
    private Application application;
    private int requestCode, statusCode;
    private MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private String jsonResponse = "";
    /**
     * The field is static so a token from one step survives into the next task instance. An empty
     * value means the header is left out.
     */
    private static String X_VERIFY_TOKEN = "";
    private PODSharedPreferences preferences;
    public RegisterHttpController(Application application, HttpResultListener listener, String url, int requestCode,
                                  String jsonString) {
        this.application = application;
        this.listener = listener;
        this.requestCode = requestCode;
        this.url = url;
        this.jsonString = jsonString;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        preferences = PODSharedPreferences.getInstance(application);
    }

    @Override
    protected void onPostExecute(String responseString) {
        super.onPostExecute(responseString);
        Log.d("RESPONSE", "Status code:" + statusCode + " Request code: " + requestCode + "\n" + responseString);

        JSONObject jsonObject;
        try {
            // A failed connection leaves statusCode at 0, so it falls through to the else branch
            // and is reported there by the empty-body check.
            if (statusCode >= 400) {
                if (responseString != null && !responseString.isEmpty()) {
                    jsonObject = new JSONObject(responseString);
                    listener.onError(responseString, requestCode, jsonObject.optString("message"));
                } else {
                    listener.onError(responseString, requestCode, "");
                    Toast.makeText(application, "Connection error.", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (responseString != null && !responseString.isEmpty()) {
                    // Worked trace: a verification step returns an x-verify-token header, which is
                    // stored and sent with the next request. When a REGISTER_USER_HTTP request
                    // then gets a non-empty reply under 400, the token is reset so later requests
                    // go out without it. The reset happens before parsing, so it also happens when
                    // the body then proves not to be JSON.
                    if (requestCode == HttpRequestCode.REGISTER_USER_HTTP) {
                        X_VERIFY_TOKEN = "";
                    }
                    jsonObject = new JSONObject(responseString);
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
                } else {
                    listener.onError(responseString, requestCode, "");
                    Toast.makeText(application, "Connection error.", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            // a reply that is not the server's JSON: the request failed
            e.printStackTrace();
            listener.onError(responseString, requestCode, "");
            Toast.makeText(application, "Connection error.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        final OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(45L, TimeUnit.SECONDS)
                .readTimeout(45, TimeUnit.SECONDS)
                .build();
        // url is joined to the server base by plain concatenation.
        String registerUrl = HttpController.getServerUrl() + url;
        RequestBody body = RequestBody.create(JSON, jsonString);
        // This request carries no x-auth-token. It sends a User-Agent and a fixed Accept value
        // instead.
        Request.Builder builder = new Request.Builder()
                .url(registerUrl)
                .addHeader("User-Agent", userAgentHeader())
                .addHeader("Accept", "application/vnd.globalline.fn-v2+json")
                .post(body);
        if (!X_VERIFY_TOKEN.isEmpty()) {
            builder.addHeader("x-verify-token", X_VERIFY_TOKEN);
        }
        final Request request = builder.build();
        try {
            Response response = client.newCall(request).execute();
            statusCode = response.code();
            // preferences below depends on onPreExecute having run first, so the task must be
            // started with execute. Both headers are read before the body is consumed.
            if (response.headers().get("x-verify-token") != null) {
                X_VERIFY_TOKEN = response.headers().get("x-verify-token");
            }
            if (response.headers().get("x-auth-token") != null) {
                preferences.saveStringData("POD_TOKEN", response.headers().get("x-auth-token"));
            }
            // string() reads the whole reply into memory. If this read fails, statusCode and the
            // tokens are already set, but jsonResponse stays empty.
            jsonResponse = response.body().string();
            response.body().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonResponse;
    }
    /**
     * Builds the User-Agent from the app name and version, the OS release, the device model, brand
     * and device name, and the default language, in the form POD/1.0 (Android <release>; <model>;
     * <brand> <device>; <language>).
     */
    private String userAgentHeader() {
        return String.format(Locale.US, "%s/%s (Android %s; %s; %s %s; %s)",
                "POD",
                "1.0",
                Build.VERSION.RELEASE,
                Build.MODEL,
                Build.BRAND,
                Build.DEVICE,
                Locale.getDefault().getLanguage());
    }
}
