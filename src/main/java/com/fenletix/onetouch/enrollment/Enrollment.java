/*
 * Runs one enrollment from a command string and collects what it produces in an EnrollmentResult.
 * start first chooses between a direct OATH/otpauth enrollment and a command URL. A fetch command
 * downloads a server message, and a verify command hands off to Verify. handleMessage dispatches
 * server messages by type, and next, chained and busy messages lead to further fetches or waits.
 * One start can therefore make many round trips, each handler adding its partial result to the
 * shared result object, and a successful run is padded to last at least the configured time delay.
 */
package com.fenletix.onetouch.enrollment;

import com.fenletix.commons.http.ConnectionException;
import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.http.ConnectionResult;
import com.fenletix.commons.http.StatusCode;
import com.fenletix.commons.util.StackTrace;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.commons.util.Time;
import com.fenletix.log.Logger;
import com.fenletix.onetouch.DeviceInfo;
import com.fenletix.onetouch.Messages;
import com.fenletix.onetouch.enrollment.messages.BusyMessage;
import com.fenletix.onetouch.enrollment.messages.ChainedEnrollMessage;
import com.fenletix.onetouch.enrollment.messages.ContinueMessage;
import com.fenletix.onetouch.enrollment.messages.DeviceEnrollMessage;
import com.fenletix.onetouch.enrollment.messages.DeviceRegisterMessage;
import com.fenletix.onetouch.enrollment.messages.DoneMessage;
import com.fenletix.onetouch.enrollment.messages.ErrorMessage;
import com.fenletix.onetouch.enrollment.messages.Message;
import com.fenletix.onetouch.enrollment.messages.NextMessage;
import com.fenletix.onetouch.enrollment.messages.OATHEnrollMessage;
import com.fenletix.onetouch.enrollment.messages.PKIEnrollMessage;
import com.fenletix.onetouch.enrollment.messages.PKIMultiEnrollMessage;
import com.fenletix.onetouch.enrollment.messages.PushEnrollMessage;
import com.fenletix.onetouch.oath.EnrollmentOATH;
import com.fenletix.onetouch.oath.EnrollmentOATHResult;
import com.fenletix.onetouch.oath.EnrollmentOTPAUTH;
import com.fenletix.onetouch.oath.VerifyImage;
import com.fenletix.onetouch.pushnotification.PushNotificationHandler;

public class Enrollment {

    private DeviceInfo deviceInfo;

    private VerifyImage verifyImage;

    private PushNotificationHandler pushNotificationHandler;

    private ConnectionFactory connectionFactory;

    /**
     * The raw input: either an http(s) or otpauth-style URL, which goes down the OATH path, or a
     * command URL parsed by CommandUrl.
     */
    private String command;

    /**
     * The result is created once per instance and never reset, so a second start call on the same
     * Enrollment adds to the results of the first.
     */
    private EnrollmentResult result;

    /**
     * Minimum duration of a successful start in milliseconds; 0 means no padding.
     */
    private long timeDelay = 0;

    private final Logger logger;

    public Enrollment(
            ConnectionFactory connectionFactory,
            PushNotificationHandler pushNotificationHandler,
            DeviceInfo deviceInfo,
            VerifyImage verifyImage,
            String command,
            Logger logger) {
        this.connectionFactory = connectionFactory;
        this.pushNotificationHandler = pushNotificationHandler;
        this.deviceInfo = deviceInfo;
        this.verifyImage = verifyImage;
        this.command = command;
        this.result = new EnrollmentResult();
        this.logger = logger;
    }

    /**
     * Returns this so the call can be chained between construction and start.
     */
    public Enrollment withTimeDelay(long timeDelay) {

        this.timeDelay = timeDelay;

        return this;
    }

    public EnrollmentResult start() throws EnrollmentException {

        logger.info("Start enrollment");
        long startTime = System.currentTimeMillis();

        try {
            if (isOATHEnrollment()) {
                doOATHEnrollment();
            } else {
                // Start and assignment commands parse without error but match neither branch, so
                // they finish here with nothing added to the result.
                CommandUrl url = parseCommand();
                if (url.isFetchCommand()) {
                    handleUrl(url.url);
                } else if (url.isVerifyCommand()) {
                    verify(url.url);
                }
            }
            logger.info("Enrollment OK");
        } catch (EnrollmentException e) {
            logger.error(StackTrace.getMessagesFromException(e));
            logger.error(StackTrace.getStackTraceFromException(e));
            throw e;
        }

        // Make the whole enrollment take at least timeDelay milliseconds
        long enrollmentTime = System.currentTimeMillis() - startTime;
        // With timeDelay 2000 and an enrollment that took 500 ms, sleepTime is 1500. If it took
        // 2500 ms, sleepTime is -500 and no sleep happens.
        long sleepTime = timeDelay - enrollmentTime;
        if (sleepTime > 0) {
            Time.sleep(sleepTime);
        }

        return this.result;
    }

    /**
     * Matching is case-insensitive through toLowerCase, so command must not be null or a
     * NullPointerException follows. A scheme from SUPPORTED_SCHEMES counts only when it is
     * followed by the :// separator.
     */
    private boolean isOATHEnrollment() {

        if (command.toLowerCase().startsWith("http://")) {
            return true;
        }
        if (command.toLowerCase().startsWith("https://")) {
            return true;
        }

        for (String scheme : EnrollmentOTPAUTH.SUPPORTED_SCHEMES) {
            if (command.toLowerCase().startsWith(scheme + CommandUrl.SCHEME_SEPARATOR)) {
                return true;
            }
        }

        return false;
    }

    private void doOATHEnrollment() throws EnrollmentException {
        // The OATH path skips CommandUrl entirely and hands the whole command string to
        // EnrollmentOTPAUTH.
        EnrollmentOATHResult r = new EnrollmentOTPAUTH(
                connectionFactory,
                verifyImage,
                command).start();

        this.result.add(r);
    }

    private CommandUrl parseCommand() throws EnrollmentException {

        try {
            return new CommandUrl(command);
        } catch (CommandUrlException e) {
            // Concatenating with an empty string turns a null message into the text "null" instead
            // of passing null.
            throw new EnrollmentException("" + e.getMessage(), e);
        }
    }

    private void verify(String url) throws EnrollmentException {

        // CommandUrl does not require a url for VERIFY, so the empty-or-null check happens here.
        if (StringUtils.isEmptyOrNull(url)) {
            throw new EnrollmentException("Verification url was null or empty");
        }

        try {
            new Verify(connectionFactory, url).start();
        } catch (VerifyException e) {
            throw new EnrollmentException(e.getMessage(), e);
        }
    }

    /**
     * An EnrollmentException passes through unchanged. Anything else, such as a fetch failure, is
     * wrapped with an empty message and kept as the cause.
     */
    private void handleUrl(String url) throws EnrollmentException {

        try {
            Message message = new GetMessage(this.logger).getMessage(connectionFactory, url);
            handleMessage(message);
        } catch (EnrollmentException e) {
            throw e;
        } catch (Exception e) {
            throw new EnrollmentException("", e);
        }
    }

    /**
     * Dispatches on the runtime type of the message, and a type that matches no branch is ignored
     * without error. EnrollmentPKIException, thrown by the PKI and device handlers, is unchecked
     * and not an EnrollmentException, so it gets wrapped as "Handle message exception".
     */
    private void handleMessage(Message message) throws EnrollmentException {

        try {
            if (message instanceof PushEnrollMessage) {
                handlePushEnrollMessage((PushEnrollMessage)message);
            } else if (message instanceof PKIEnrollMessage) {
                handlePKIEnrollMessage((PKIEnrollMessage)message);
            } else if (message instanceof PKIMultiEnrollMessage) {
                handlePKIMultiEnrollMessage((PKIMultiEnrollMessage)message);
            } else if (message instanceof OATHEnrollMessage) {
                handleOATHEnrollMessage((OATHEnrollMessage)message);
            } else if (message instanceof DeviceEnrollMessage) {
                handleDeviceEnrollMessage((DeviceEnrollMessage)message);
            } else if (message instanceof ChainedEnrollMessage) {
                handleChainedMessage((ChainedEnrollMessage)message);
            } else if (message instanceof NextMessage) {
                handleNextMessage((NextMessage)message);
            } else if (message instanceof BusyMessage) {
                handleBusyMessage((BusyMessage)message);
            } else if (message instanceof ErrorMessage) {
                // A server error message ends the whole enrollment by turning its text into an
                // exception.
                String errorMessage = handleErrorMessage((ErrorMessage)message);
                throw new EnrollmentException(errorMessage);
            } else if (message instanceof ContinueMessage) {
                handleContinueMessage();
            } else if (message instanceof DoneMessage) {
                handleDoneMessage();
            }
        } catch (EnrollmentException e) {
            throw e;
        } catch (Exception e) {
            throw new EnrollmentException("Handle message exception", e);
        }
    }

    private void handlePKIEnrollMessage(PKIEnrollMessage pkiEnroll) throws EnrollmentPKIException {

        EnrollmentPKIResult r = new EnrollmentPKI(connectionFactory, pkiEnroll).start();

        this.result.add(r);
    }

    private void handlePKIMultiEnrollMessage(PKIMultiEnrollMessage pkiMultiEnroll) throws EnrollmentPKIException {

        EnrollmentPKIResult r
                = new EnrollmentPKIMulti(connectionFactory, verifyImage, pkiMultiEnroll, this.logger).start();

        this.result.add(r);
    }

    private void handleOATHEnrollMessage(OATHEnrollMessage oathEnroll) throws EnrollmentException {

        EnrollmentOATHResult r = new EnrollmentOATH(connectionFactory, oathEnroll, verifyImage, this.logger).start();

        this.result.add(r);
    }

    private void handlePushEnrollMessage(PushEnrollMessage pushEnroll) throws EnrollmentPushException {

        EnrollmentPushResult r =
                new EnrollmentPush(connectionFactory, pushNotificationHandler, pushEnroll, this.logger).start();

        this.result.add(r);
    }

    /**
     * Registers this device's identity from deviceInfo by sending a PUT with a JSON
     * device-register message to the callback URL. Any status other than OK fails the step, and
     * nothing is added to the result.
     */
    private void handleDeviceEnrollMessage(
            DeviceEnrollMessage deviceEnroll) throws EnrollmentPKIException, ConnectionException {

        logger.info("Device Register: " + deviceEnroll.data.callback_url);

        DeviceRegisterMessage registerMessage = new DeviceRegisterMessage();
        registerMessage.type = "device-register";
        registerMessage.data.instance_id = deviceInfo.instanceId;
        registerMessage.data.device_name = deviceInfo.deviceName;
        registerMessage.data.device_type = deviceInfo.deviceType;

        ConnectionResult connectionResult = connectionFactory.getConnection().put(
                deviceEnroll.data.callback_url,
                "application/json",
                null,
                registerMessage.toJson().getBytes());

        if (connectionResult.getStatusCode() != StatusCode.OK) {
            throw new EnrollmentPKIException(Messages.errorMessageInvalidResponseCode(connectionResult.getStatusCode()));
        }
        logger.info("Device Register OK");
    }

    /**
     * Polls the same callback URL again and again, handling each returned message in turn. An
     * error message ends the loop by throwing from handleMessage, and a busy message makes the
     * next poll wait.
     */
    private void handleChainedMessage(ChainedEnrollMessage chained) throws GetMessageException, EnrollmentException {

        logger.info("Enroll chain: " + chained.data.callback_url);

        // Keep fetching from the callback until the server reports done
        while (true) {
            // The done check has to happen here, because handleMessage would only log a
            // DoneMessage and the loop would go on.
            Message message = new GetMessage(this.logger).getMessage(connectionFactory, chained.data.callback_url);
            if (message instanceof DoneMessage) {
                logger.info("Enroll chain OK");
                return;
            }
            handleMessage(message);
        }
    }

    /**
     * Follows the server to a new URL through handleUrl, which recurses back into handleMessage
     * for whatever that URL returns.
     */
    private void handleNextMessage(NextMessage next) throws EnrollmentException {

        logger.info("Enroll next: " + next.data.callback_url);
        handleUrl(next.data.callback_url);
    }

    private String handleErrorMessage(ErrorMessage error) {

        logger.info("Enroll error: " + error.data.message);

        // A null server message becomes the text "null".
        return "" + error.data.message;
    }

    private void handleContinueMessage() {

        logger.info("Enroll continue");
    }

    private void handleDoneMessage() {

        logger.info("Enroll done");
    }

    /**
     * Blocks the calling thread for busy.data.wait_ms, which also delays the next poll of a
     * chained loop.
     */
    private void handleBusyMessage(BusyMessage busy) {

        Time.sleep(busy.data.wait_ms);
    }

}
