/*
 * Android Service that creates a PodAuthenticator when the system creates it and returns that
 * authenticator's binder to every client that binds.
 */
package com.project.pod.Utilities.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.project.pod.Utilities.Abstracts.PodAuthenticator;

public class AuthenticatorService extends Service {
    private PodAuthenticator mAuthenticator;
    @Override
    public void onCreate() {
        super.onCreate();
        mAuthenticator = new PodAuthenticator(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
