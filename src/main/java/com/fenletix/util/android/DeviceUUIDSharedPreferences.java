package com.fenletix.util.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenletix.commons.util.UUID;

/**
 * Device-specific serial number.
 * Store the serial number in Android shared preferences.
 * Shared preferences are stored in a private file in the calling application's memory area.
 */
public class DeviceUUIDSharedPreferences {
    /**
     * Preference file name and key together identify the stored UUID; renaming either makes
     * existing devices get a new one.
     */
    private static final String NAME        = "sharedpreferences";
    private static final String KEY_UUID    = "uuid";

    //  Android application context.
    private final Context context;

    /**
     * Constructor.
     * @param context   Android application context.
     */
    public DeviceUUIDSharedPreferences(final Context context) {
        this.context = context;
    }

    /**
     * Get the Device ID.
     * @return      Device ID.
     */
    public String get() {
        return DeviceUUIDSharedPreferences.get(this.context);
    }

    //

    /**
     * The Device UUID.
     * If a random UUID has not been created and stored for this device, then create one.
     * @return      Device UUID.
     */
    private static String get(final Context context) {
        String  string = DeviceUUIDSharedPreferences.getUUID(context);
        if (string == null) {
            // Generation and storage are not synchronized, so concurrent first calls may each
            // store a different UUID and the last commit wins.
            string = UUID.get();
            DeviceUUIDSharedPreferences.putUUID(context, string);
        }
        return string;
    }

    /**
     * Get UUID value from shared preferences.
     * @param context   Android application context.
     * @return          UUID value or null if UUID has not been set via putUUID.
     */
    private static String getUUID(final Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(DeviceUUIDSharedPreferences.NAME, Context.MODE_PRIVATE);
        // Returns null when the key is absent, which is what triggers generation in get.
        return sharedPreferences.getString(DeviceUUIDSharedPreferences.KEY_UUID, null);
    }

    /**
     * Set UUID value in shared preferences.
     * @param context   Android application context.
     * @param value     UUID.
     */
    private static void putUUID(final Context context, final String value) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(DeviceUUIDSharedPreferences.NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(DeviceUUIDSharedPreferences.KEY_UUID, value);
        // commit writes synchronously, so the value is on disk before get returns it.
        editor.commit();
    }

    //

    /**
     * Reset device-specific UUID.
     * @param context   Android application context.
     */
    public static void reset(final Context context) {
        // Reset the UUID.
        final SharedPreferences sharedPreferences = context.getSharedPreferences(DeviceUUIDSharedPreferences.NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(DeviceUUIDSharedPreferences.KEY_UUID);
        // Removing only the UUID key leaves any other values in the same preference file
        // untouched.
        editor.commit();
    }
}
