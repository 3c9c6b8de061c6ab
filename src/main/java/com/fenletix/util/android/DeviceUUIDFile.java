package com.fenletix.util.android;

import android.content.Context;

import com.fenletix.commons.util.UUID;
import com.fenletix.onetouch.storage.StorageAndroidUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Device-specific serial number.
 * Store the serial number in a private file in the application's internal storage.
 */
public class DeviceUUIDFile {
    /**
     * File name is fixed; changing it loses the stored UUID for existing installs, and a new one
     * is generated on next read.
     */
    private static final String FILENAME_INSTANCE_ID = "instance_id.txt";

    //  Application Context
    private final Context context;

    /**
     * Constructor.
     * @param context   Application Context.
     */
    public DeviceUUIDFile(final Context context) {
        this.context = context;
    }

    /**
     * The Device UUID.
     * @return      Device UUID.
     */
    public String get() {
        return DeviceUUIDFile.get(this.context);
    }

    //

    /**
     * The Device UUID.
     * If a random UUID has not been created and stored for this device, then create one.
     * @return      Device UUID.
     */
    private static String get(final Context context) {
        // Get stored UUID.
        String string = DeviceUUIDFile.getUUID(context);

        // If no stored UUID.
        if (string == null) {
            // Generate a random UUID.
            string = UUID.get();
            // Put so can be used on subsequent calls.
            DeviceUUIDFile.putUUID(context, string);
        }

        return string;
    }

    /**
     * Get UUID value.
     * If the stored value cannot be read, a new random UUID is created and stored.
     * @param context   Application Context.
     * @return          UUID value.
     */
    private static String getUUID(final Context context) {
        DataInputStream in  =   null;
        String          value;

        try {
            in = StorageAndroidUtil.openFileForReading(context, DeviceUUIDFile.FILENAME_INSTANCE_ID);
            // readUTF expects the length-prefixed form written by writeUTF in putUUID; any other
            // file content fails here and triggers regeneration.
            value = in.readUTF();
        } catch (final Exception e) {
            // Close the input before writing a new value.
            StorageAndroidUtil.closeFile(in);
            in = null;
            // Any read failure, including a missing file on first run, replaces the stored value,
            // so getUUID never returns null unless UUID.get does.
            value = UUID.get();
            DeviceUUIDFile.putUUID(context, value);
        } finally {
            // The catch path already nulled the stream, so the input is not closed a second time
            // after the rewrite.
            StorageAndroidUtil.closeFile(in);
        }
        return value;
    }

    /**
     * Set UUID value.
     * @param context   Application Context.
     * @param value     Device UUID.
     */
    private static void putUUID(final Context context, final String value) {
        DataOutputStream out = null;
        try {
            out = StorageAndroidUtil.openFileForWriting(context, DeviceUUIDFile.FILENAME_INSTANCE_ID);
            // Write failures are swallowed; the caller still gets the generated UUID, but the next
            // call will generate a different one.
            out.writeUTF(value);
        } catch (final Exception e) {
            // Ignore.
        } finally {
            StorageAndroidUtil.closeFile(out);
        }
    }

    //

    /**
     * Reset device-specific UUID.
     * @param context   Application Context.
     */
    public static void reset(final Context context) {
        // After deletion the next get creates and stores a fresh UUID.
        StorageAndroidUtil.deleteFile(context, DeviceUUIDFile.FILENAME_INSTANCE_ID);
    }
}
