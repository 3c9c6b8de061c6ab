/*
 * Registers the device for push notifications with the server. start first asks the
 * PushNotificationHandler for a sender ID and token. It then PUTs them as a push-register JSON
 * message to the callback URL. Only after an OK answer does it build a ProfilePush from the
 * enrollment URL and the same sender ID and token. register reads pushNotificationData, so it must
 * run after getPushNotificationToken.
 */
package com.fenletix.onetouch.enrollment;

import com.fenletix.commons.http.ConnectionException;
import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.http.ConnectionResult;
import com.fenletix.commons.http.StatusCode;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.log.Logger;
import com.fenletix.onetouch.enrollment.messages.PushEnrollMessage;
import com.fenletix.onetouch.enrollment.messages.PushRegisterMessage;
import com.fenletix.onetouch.profile.ProfilePush;
import com.fenletix.onetouch.push.PushProtocol;
import com.fenletix.onetouch.pushnotification.PushNotificationData;
import com.fenletix.onetouch.pushnotification.PushNotificationHandler;

public class EnrollmentPush {
    private final Logger logger;
    private ConnectionFactory connectionFactory;
    private PushNotificationHandler pushNotificationHandler;
    private PushEnrollMessage pushEnroll;
    private PushNotificationData pushNotificationData;

    public EnrollmentPush(ConnectionFactory connectionFactory, PushNotificationHandler pushNotificationHandler, PushEnrollMessage pushEnroll, Logger logger) {
        this.connectionFactory = connectionFactory;
        this.pushNotificationHandler = pushNotificationHandler;
        this.pushEnroll = pushEnroll;
        this.logger = logger;
    }

    /**
     * The token goes through preventNull both here and in the register message, so the stored
     * token matches the one that was sent. An exception from register aborts start before any
     * result is built.
     */
    public EnrollmentPushResult start() {
        logger.info("Enrolling push");
        getPushNotificationToken();
        register();

        ProfilePush profile = new ProfilePush();
        profile.url = pushEnroll.data.url;
        profile.sender_id = pushNotificationData.senderId;
        profile.token = StringUtils.preventNull(pushNotificationData.token);

        EnrollmentPushResult enrollmentPushResult = new EnrollmentPushResult();
        enrollmentPushResult.profile = profile;

        return enrollmentPushResult;
    }

    private void getPushNotificationToken() {
        pushNotificationData = pushNotificationHandler.register();
    }

    /**
     * A non-OK status is raised as ConnectionException and then wrapped. Any other failure inside
     * the try, including a NullPointerException when the handler returned no data, also becomes
     * EnrollmentPushException.
     */
    private void register() {
        try {
            logger.info("Push Register: " + pushEnroll.data.callback_url);
            PushRegisterMessage registerMsg = new PushRegisterMessage();
            registerMsg.type = "push-register";
            // The protocol comes from PushProtocol.getGCM for every registration, whatever the
            // handler returned.
            registerMsg.protocol = PushProtocol.getGCM();
            registerMsg.id = pushNotificationData.senderId;
            registerMsg.token = StringUtils.preventNull(pushNotificationData.token);

            ConnectionResult connectionResult = connectionFactory
                .getConnection()
                .put(pushEnroll.data.callback_url, "application/json", null, registerMsg.toJson().getBytes());

            if (connectionResult.getStatusCode() != StatusCode.OK)
                throw new ConnectionException("Status code was " + connectionResult.getStatusCode() + ", expected 200");

            logger.info("Push Register OK");
        } catch (Exception e) {
            throw new EnrollmentPushException(e.getMessage(), e);
        }
    }
}
