/*
 * Collects five device-specific strings: the app password, the Android id, and three device UUIDs
 * from the DeviceUUIDFile, DeviceUUIDSqlite and DeviceUUIDSharedPreferences helpers. The fields
 * are package-private, so only classes in this package can read them. The no-argument constructor
 * leaves all five null.
 */
package com.fenletix.onetouch.storage;

import android.content.Context;

import com.fenletix.android.util.AndroidId;
import com.fenletix.util.android.DeviceUUIDFile;
import com.fenletix.util.android.DeviceUUIDSharedPreferences;
import com.fenletix.util.android.DeviceUUIDSqlite;

public class EncryptionFactors {
    String androidId;
    String appPassword;
    String deviceUUIDFile;
    String deviceUUIDSharedPreferences;
    String deviceUUIDSqlite;

    public EncryptionFactors() {
    }

    public EncryptionFactors(Context context) {
        this.appPassword = StorageAndroidAppPassword.get();
        this.androidId = new AndroidId(context).get();
        this.deviceUUIDFile = new DeviceUUIDFile(context).get();
        this.deviceUUIDSqlite = DeviceUUIDSqlite.get(context);
        this.deviceUUIDSharedPreferences = new DeviceUUIDSharedPreferences(context).get();
    }
}
