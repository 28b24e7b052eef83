/*
 * Sends one JSON request to the server off the main thread and hands the reply to a listener on
 * the main thread. The shorter constructors fill in defaults: no body with an explicit method, or
 * POST when a body is given. onPreExecute loads the shared preferences before doInBackground sends
 * the token and saves any refreshed one. onPostExecute then passes the status code and body to
 * deliverReply, which ImageHttpController also uses. A token returned in a reply header replaces
 * the stored one, so later authenticated requests send it.
 */
package com.project.pod.Utilities.Network;

import android.app.Application;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.project.pod.Utilities.Interfaces.HttpResultListener;
import com.project.pod.Utilities.PODSharedPreferences;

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

/**
 * JSON request to the server. Method codes: 0 POST, 1 PUT, 2 GET, -1 DELETE (with the body when one
 * is given), 3 DELETE with the body. With auth set, the stored POD_TOKEN goes out as x-auth-token.
 */
public class HttpController extends AsyncTask<String, Void, String> {
    private String url, jsonString;
    private HttpResultListener listener;
    private Application application;
    /**
     * statusCode stays 0 when no reply arrives, and deliverReply reads 0 as below 400.
     */
    private int requestCode, statusCode, method;
    private boolean auth;
    private MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private String jsonResponse = "";
    private PODSharedPreferences preferences;

    public HttpController(Application application, HttpResultListener listener, String url, int requestCode,
                          int method, boolean auth) {
        // Leaves jsonString null, so method -1 sends a DELETE with no body.
        this(application, listener, url, requestCode, null, method, auth);
    }

    public HttpController(Application application, HttpResultListener listener, String url, int requestCode,
                          String jsonString, boolean auth) {
        // Method code 0, so a request built this way is a POST.
        this(application, listener, url, requestCode, jsonString, 0, auth);
    }

    public HttpController(Application application, HttpResultListener listener, String url, int requestCode,
                          String jsonString, int method, boolean auth) {
        this.application = application;
        this.listener = listener;
        this.url = url;
        this.requestCode = requestCode;
        this.jsonString = jsonString;
        this.method = method;
        this.auth = auth;
    }

    /**
     * Base address of the server, set by the "pod.server" system property.
     */
    public static String getServerUrl() {
        // When the property is not set, the built-in default address is used.
        return System.getProperty("pod.server", "http://203.0.113.10:3000");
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
        // A null body becomes an empty JSON body, so POST, PUT and DELETE-with-body still get one.
        // GET and a bodiless DELETE never use it.
        RequestBody body = RequestBody.create(JSON, jsonString == null ? "" : jsonString);
        Request.Builder builder = new Request.Builder().url(getServerUrl() + url);
        // A code matched by none of these branches leaves the builder at OkHttp's default, a GET.
        if (method == 0) {
            builder.post(body);
        } else if (method == 1) {
            builder.put(body);
        } else if (method == 2) {
            builder.get();
        } else if (method == -1 && jsonString == null) {
            builder.delete();
        } else if (method == -1 || method == 3) {
            builder.delete(body);
        }
        if (auth) {
            builder.header("x-auth-token", preferences.getStringData("POD_TOKEN"));
        }
        try {
            Response response = client.newCall(builder.build()).execute();
            statusCode = response.code();
            // For example, a login reply carrying x-auth-token makes that value the stored
            // POD_TOKEN, and the next request built with auth sends it.
            if (response.headers().get("x-auth-token") != null) {
                preferences.saveStringData("POD_TOKEN", response.headers().get("x-auth-token"));
            }
            jsonResponse = response.body().string();
            response.body().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonResponse;
    }

    @Override
    protected void onPostExecute(String responseString) {
        super.onPostExecute(responseString);
        deliverReply(application, listener, requestCode, statusCode, responseString);
    }

    /**
     * Hands a {"message", "data"} reply to the listener: data (object or array) on success, the
     * message on an error status; a missing body, or one that is not such a reply, is a
     * connection error. ImageHttpController uses it too.
     */
    static void deliverReply(Application application, HttpResultListener listener, int requestCode, int statusCode,
                             String responseString) {
        Log.d("RESPONSE", "Status code:" + statusCode + " Request code: " + requestCode + "\n" + responseString);

        JSONObject jsonObject;
        try {
            // Status 400 and above is an error. The listener gets the raw body and the server's
            // message, or "" when the JSON has no message.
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
                        // A reply carrying only a message still counts as success, with "" as its
                        // data.
                        listener.onSuccess("", requestCode, jsonObject.optString("message"));
                    }
                } else {
                    // A status below 400 with an empty body is a connection error. This includes
                    // status 0 from a request that got no reply.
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
}
