/*
 * Supplies the protocol string "gcm" that UpdateProfilePush puts into its push-update message.
 */
package com.fenletix.onetouch.push;

public class PushProtocol {

    public static String getGCM() {
        return "gcm";
    }
}
