package com.project.pod.Utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one store of string settings: the auth token (POD_TOKEN), the signed-in user's JSON
 * (USER_DATA) and the like. Missing keys read as "".
 */
public class PODSharedPreferences {
    private static PODSharedPreferences instance;
    private Context context;
    private SharedPreferences sharedPreferences;

    private PODSharedPreferences(Context context) {
        this.context = context;
        this.sharedPreferences = context.getSharedPreferences("POD_PREFERENCES", Context.MODE_PRIVATE);
    }

    public static synchronized PODSharedPreferences getInstance(Context context) {
        // a new application (as in each test) gets its own store
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PODSharedPreferences(context.getApplicationContext());
        }
        return instance;
    }

    public void saveStringData(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public String getStringData(String key) {
        return sharedPreferences.getString(key, "");
    }

    public boolean hasKey(String key) {
        return sharedPreferences.contains(key);
    }

    public void clearData() {
        sharedPreferences.edit().clear().apply();
    }
}
