/*
 * Immutable pair of a sender id and a token, the value that PushNotificationHandler.register
 * returns.
 */
package com.fenletix.onetouch.pushnotification;

public class PushNotificationData {
    public final String senderId;
    public final String token;

    public PushNotificationData(String senderId, String token) {
        this.senderId = senderId;
        this.token = token;
    }
}
