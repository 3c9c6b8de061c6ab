/*
 * Keeps one app-wide flag, whether expired profiles are shown, in the private SharedPreferences
 * file "global_settings", with a default of true. The getter re-reads the stored value on each
 * call, so a change made through another instance is seen. Both setters write through at once.
 */
package com.fenletix.onetouch.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class GlobalSettings {
    public static final boolean DEFAULT_SHOW_EXPIRED_PROFILES = true;
    private static final String NAME_SHARED_PREFERENCES = "global_settings";
    private static final String KEY_SHOW_EXPIRED_PROFILES = "show_expired_profiles";

    public final Context context;
    private boolean showExpiredProfiles = DEFAULT_SHOW_EXPIRED_PROFILES;
    /**
     * Static, so reads and writes are serialized across all instances.
     */
    private static final Object syncSharedPreferences = new Object();

    public GlobalSettings(Context context) {
        this.context = context;
        // Loads at construction. With no stored key, the field keeps its default of true.
        readFromSharedPreferences();
    }

    public void reset() {
        this.showExpiredProfiles = DEFAULT_SHOW_EXPIRED_PROFILES;
        writeToSharedPreferences();
    }

    public boolean getShowExpiredProfiles() {
        readFromSharedPreferences();
        return this.showExpiredProfiles;
    }

    public void setShowExpiredProfiles(boolean flag) {
        this.showExpiredProfiles = flag;
        writeToSharedPreferences();
    }

    private void readFromSharedPreferences() {
        synchronized (syncSharedPreferences) {
            SharedPreferences prefs = context.getSharedPreferences(NAME_SHARED_PREFERENCES, Context.MODE_PRIVATE);
            // The current field value serves as the default, so a missing key leaves the field
            // unchanged rather than resetting it.
            this.showExpiredProfiles = prefs.getBoolean(KEY_SHOW_EXPIRED_PROFILES, this.showExpiredProfiles);
        }
    }

    private void writeToSharedPreferences() {
        synchronized (syncSharedPreferences) {
            SharedPreferences prefs = context.getSharedPreferences(NAME_SHARED_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_SHOW_EXPIRED_PROFILES, this.showExpiredProfiles);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a later read in this process sees the new value.
            editor.apply();
        }
    }
}
