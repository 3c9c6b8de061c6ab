/*
 * Collects DeviceInfo for this device: the instance id comes from DeviceUUIDFile, the name from
 * the Build manufacturer and model, and the type is the fixed string "Android".
 */
package com.fenletix.onetouch;

import android.content.Context;
import android.os.Build;

import com.fenletix.util.android.DeviceUUIDFile;

class DeviceInfoAndroid {

    public static DeviceInfo get(Context context) {
        String instanceId = new DeviceUUIDFile(context).get();
        String deviceName = getDeviceName();

        return new DeviceInfo(instanceId, deviceName, "Android");
    }

    private static String getDeviceName() {
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            return capitalize(manufacturer)+" "+capitalize(model);
        } catch (Exception e) {
            // Falls back to "Unknown" if reading or formatting the Build fields throws.
            return "Unknown";
        }
    }

    /**
     * Null or empty input gives "". Otherwise only the first character is uppercased, so "abc x1"
     * becomes "Abc x1" and the rest stays as it was.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
