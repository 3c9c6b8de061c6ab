/*
 * Immutable record of a device's instance id, display name and type, filled in by
 * DeviceInfoAndroid.
 */
package com.fenletix.onetouch;

public class DeviceInfo {

    public final String instanceId;
    public final String deviceName;
    public final String deviceType;

    public DeviceInfo(String instanceId, String deviceName, String deviceType) {
        this.instanceId = instanceId;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
    }

}
