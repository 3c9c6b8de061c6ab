package com.fenletix.onetouch;

import android.content.Intent;
import android.net.Uri;

import com.fenletix.onetouch.profile.ProfilePush;
import com.fenletix.onetouch.start.Device;
import com.fenletix.onetouch.storage.StorageAndroid;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import server.EnrollOptions;
import server.Server;

import static org.junit.Assert.assertTrue;

/**
 * The app from its launcher and the server stand-in, with PKI profiles enrolled through the app.
 */
public abstract class PkiTestBase {

    protected Server server;
    protected Device device;

    @Before
    public void start() throws Exception {
        server = Server.start(0);
        device = new Device();
        // Every test starts as a user does, from the launcher's splash screen.
        device.launch(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Enrolls user at Acme from the stand-in's link as a user does: with the PIN, or No when pin is
     * null; a finger when the fingerprint is offered. Returns the PKI profile's id at the stand-in.
     */
    protected String enroll(String user, String pin, EnrollOptions options) {
        // Overrides any key size the caller set, so every enrollment made here uses 1024-bit keys.
        options.keySize = "1024";
        device.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .setData(Uri.parse(server.createEnrollment(user, "Acme", options))));
        // Assumes the app asks whether to set a PIN; a required lock skips that question.
        if (pin == null) {
            device.tap("No");
        } else {
            device.tap("Yes");
            // The new PIN, then the same PIN again to confirm it.
            device.type(1, pin);
            device.tap("Continue");
            device.type(1, pin);
            device.tap("Continue");
            // The fingerprint screen does not always come; when it does, it is accepted with a
            // matching finger.
            if (device.top() instanceof EnrollmentUseFingerprintActivity) {
                device.tap("Yes");
                device.finger(true);
            }
        }
        device.tap("OK");
        // Only a pki-multi profile of this user counts; an enrollment without one ends in the
        // AssertionError below.
        for (Map<String, Object> profile : server.profiles()) {
            if (user.equals(profile.get("user")) && "pki-multi".equals(profile.get("type"))) {
                return (String) profile.get("id");
            }
        }
        throw new AssertionError("not enrolled: " + user);
    }

    protected String enroll(String user, String pin) {
        return enroll(user, pin, new EnrollOptions());
    }

    /**
     * Makes an assignment at the stand-in and opens its link; returns the link.
     */
    protected String openAssignment(String json) {
        String link = server.createAssignment(json);
        device.open(link);
        assertTrue(shows(AssignmentActivity.class));
        return link;
    }

    protected boolean shows(Class<?> screen) {
        return device.waitFor(() -> screen.isInstance(device.top()), 20000);
    }

    /**
     * Plays the push channel: hands the messages the stand-in queued for the device to the app.
     */
    protected void push() {
        OneTouchFirebaseMessagingService service = Robolectric.setupService(OneTouchFirebaseMessagingService.class);
        // Only tokens the app stored are drained; messages queued for any other token stay at the
        // server.
        for (ProfilePush profile : new StorageAndroid(RuntimeEnvironment.getApplication()).getProfilesPush()) {
            for (Map<String, String> message : server.drainPush(profile.token)) {
                service.onMessageReceived(new RemoteMessage(message));
            }
        }
        // Lets the app finish handling the messages before callers look at its screens.
        device.settle();
    }
}
