package com.project.pod.Utilities;

import com.onesignal.OneSignal;

/**
 * This device's push registration: the player id the server keys pushes to, and turning pushes off
 * at logout.
 */
public class OneSignalUtil {

    public static String getOSPlayerId() {
        return OneSignal.getUserId();
    }

    public static void unsubscribe() {
        OneSignal.setSubscription(false);
    }
}
