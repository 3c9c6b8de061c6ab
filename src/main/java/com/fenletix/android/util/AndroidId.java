/*
 * Reads the device's ANDROID_ID from secure settings on each call, and turns a null into an empty
 * string so callers need no null check.
 */
package com.fenletix.android.util;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's ANDROID_ID, never null.
 */
public class AndroidId {
    private final Context context;

    public AndroidId(Context context) {
        this.context = context;
    }

    public String get() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
