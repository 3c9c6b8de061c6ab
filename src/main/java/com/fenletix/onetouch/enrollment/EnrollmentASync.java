/*
 * Runs an Enrollment on a new background thread and reports the outcome to a Listener. start
 * spawns a thread that calls run. run builds an Enrollment from the stored dependencies, applies
 * the time delay, and reports either the result or a bare error signal. stop clears the listener,
 * and run skips its callback whenever it reads the listener as null.
 */
package com.fenletix.onetouch.enrollment;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.log.Logger;
import com.fenletix.onetouch.DeviceInfo;
import com.fenletix.onetouch.oath.VerifyImage;
import com.fenletix.onetouch.pushnotification.PushNotificationHandler;

public class EnrollmentASync implements Runnable {

    private Listener listener;

    private String command;

    private ConnectionFactory connectionFactory;

    private PushNotificationHandler pushNotificationHandler;

    private DeviceInfo deviceInfo;

    private VerifyImage verifyImage;

    private long timeDelay = 0;

    private final Logger logger;

    public EnrollmentASync(
            ConnectionFactory connectionFactory,
            PushNotificationHandler pushNotificationHandler,
            DeviceInfo deviceInfo,
            VerifyImage verifyImage,
            String command,
            Listener listener,
            Logger logger) {
        this.connectionFactory = connectionFactory;
        this.pushNotificationHandler = pushNotificationHandler;
        this.deviceInfo = deviceInfo;
        this.verifyImage = verifyImage;
        this.listener = listener;
        this.command = command;
        this.logger = logger;
    }

    public EnrollmentASync withTimeDelay(long timeDelay) {

        this.timeDelay = timeDelay;

        return this;
    }

    /**
     * Each call starts a separate thread with a separate Enrollment.
     */
    public void start() {

        new Thread(this).start();
    }

    public synchronized void stop() {

        this.listener = null;
    }

    @Override
    public void run() {

        EnrollmentResult result;
        try {
            result =
                    new Enrollment(
                            this.connectionFactory,
                            this.pushNotificationHandler,
                            this.deviceInfo,
                            this.verifyImage,
                            this.command,
                            this.logger).
                        withTimeDelay(timeDelay).
                        start();

        } catch (Exception e) {

            // Any exception, checked or unchecked, is reduced to enrollmentError without details.
            // The listener is read once into a local, so the null check and the call use the same
            // reference even if stop runs in between.
            Listener listener = this.listener;
            if(listener != null) {
                listener.enrollmentError();
            }
            return;
        }

        // Outside the try, so a failing success callback does not also report an error.
        if(this.listener != null) {
            this.listener.enrollmentSuccess(result);
        }
    }

    /**
     * Both callbacks run on the background thread, not on the thread that called start.
     */
    public interface Listener {

        void enrollmentSuccess(EnrollmentResult result);

        void enrollmentError();
    }
}
