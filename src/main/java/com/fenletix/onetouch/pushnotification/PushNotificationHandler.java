/*
 * Contract for registering with a push service, which yields a sender id and a token, and for
 * deregistering.
 */
package com.fenletix.onetouch.pushnotification;

public interface PushNotificationHandler {
    public PushNotificationData register();

    public void deregister();
}
