package com.project.pod;

import android.content.Context;

import com.project.pod.Utilities.Network.HttpController;
import com.project.pod.Utilities.PODSharedPreferences;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Test helper: users made through the stub server's own sign-up routes, and requests made as one
 * of them (the other side of a conversation, an inviter...).
 */
public final class Users {
    private static final OkHttpClient client = new OkHttpClient();
    private static int count;

    public static final class User {
        public String id, email, password, token;
        public JSONObject data;
    }

    private Users() {
    }

    public static String newEmail(String name) {
        return name.toLowerCase() + "." + System.nanoTime() + "." + (++count) + "@example.com";
    }

    /** Signs a new user up: code, verification, registration. */
    public static User create(String firstName) throws Exception {
        return create(firstName, newEmail(firstName));
    }

    /** Signs a new user up with this e-mail address. */
    public static User create(String firstName, String email) throws Exception {
        StubServer.start();
        User u = new User();
        u.email = email;
        u.password = "password1";
        JSONObject to = new JSONObject().put("email", u.email);
        call(null, "POST", string(R.string.POST_SEND_VERIFICATION_CODE_HTTP), to);
        Response verified = send(null, "POST", string(R.string.POST_VERIFY_CODE_HTTP),
                new JSONObject().put("email", u.email).put("token", StubServer.code(u.email)), null);
        String verifyToken = verified.header("x-verify-token");
        verified.close();
        Response registered = send(null, "POST", string(R.string.POST_REGISTER_HTTP), new JSONObject()
                .put("firstname", firstName).put("lastname", "Tester").put("password", u.password), verifyToken);
        u.token = registered.header("x-auth-token");
        u.data = new JSONObject(registered.body().string()).getJSONObject("data");
        u.id = u.data.getString("_id");
        return u;
    }

    /** Stores the user as the app's sign-in does, so the app starts signed in. */
    public static void signIn(User u) {
        Context app = RuntimeEnvironment.getApplication();
        PODSharedPreferences p = PODSharedPreferences.getInstance(app);
        p.saveStringData("POD_TOKEN", u.token);
        p.saveStringData("USER_DATA", u.data.toString());
    }

    /** A request as the given user (null: none); answers the reply's JSON, failing on an error. */
    public static JSONObject call(User u, String method, String path, JSONObject body) throws Exception {
        try (Response r = send(u == null ? null : u.token, method, path, body, null)) {
            String text = r.body().string();
            if (r.code() >= 400) throw new AssertionError(method + " " + path + ": " + r.code() + " " + text);
            return new JSONObject(text);
        }
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static Response send(String token, String method, String path, JSONObject body, String verifyToken)
            throws Exception {
        Request.Builder b = new Request.Builder().url(HttpController.getServerUrl() + path);
        RequestBody rb = body == null ? null : RequestBody.create(MediaType.parse("application/json"), body.toString());
        b.method(method, rb == null && !method.equals("GET") ? RequestBody.create(null, new byte[0]) : rb);
        if (token != null) b.header("x-auth-token", token);
        if (verifyToken != null) b.header("x-verify-token", verifyToken);
        return client.newCall(b.build()).execute();
    }
}
