/*
 * Turns the screen on for a few seconds when it is off, using timed wake locks that release
 * themselves.
 */
package com.fenletix.android.util;

import android.content.Context;
import android.os.PowerManager;

public class WakeScreen {
    private static final String TAG = "myapp:wakelock";

    @SuppressWarnings("deprecation")
    public static void wakeScreen(Context context) {
        try {
            // Get an instance of the PowerManager from the system
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Both locks time out after 5000 ms, so no release call is needed; ON_AFTER_RELEASE
            // keeps the screen on briefly after the full lock ends.
            if (powerManager != null && !powerManager.isScreenOn()) {
                // ACQUIRE_CAUSES_WAKEUP turns the screen on
                powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, TAG).acquire(5000L);
                powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG).acquire(5000L);
            }
        } catch(Exception e){
            // Exceptions, such as a SecurityException without the WAKE_LOCK permission, are only
            // printed and not passed to the caller.
            System.out.println("Unable to wake screen: "+e);
        }
    }
}
