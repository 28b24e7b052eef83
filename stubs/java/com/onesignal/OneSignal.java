// Stand-in for the OneSignal push SDK, which can't be reached here: the player id this device is
// known by to the push service (made once per run of the app), and whether it takes pushes.
package com.onesignal;

import java.util.UUID;

public class OneSignal {
    private static final String userId = UUID.randomUUID().toString();
    private static boolean subscribed = true;

    /**
     * The player id, the same for the whole run of the app.
     */
    public static String getUserId() {
        return userId;
    }

    /**
     * Whether the push service may send to this device. Nothing is pushed here either way.
     */
    public static void setSubscription(boolean enable) {
        subscribed = enable;
    }
}
