/*
 * Tests of the rules and error paths that PKI jobs rely on, built on PkiTestBase's device, server
 * and enroll helpers. They cover how expiry and being offline show on a card, how links and QR
 * codes find a matching profile, fingerprint use with the PIN as fallback, the count of wrong
 * PINs, back and up as rejection, and push messages to a closed or running app. Expectations are
 * read from screen text, from the intents in device.outside, and from the state server keeps for
 * each assignment and profile.
 */
package com.fenletix.onetouch;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fenletix.onetouch.storage.StorageAndroid;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import server.EnrollOptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules and error paths the PKI profile jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PkiRulesTest extends PkiTestBase {

    @Test
    public void cardShowsWillExpireExpiredAndOffline() {
        EnrollOptions tenDays = new EnrollOptions();
        // Ten days in seconds, so alice's card shows days left.
        tenDays.validSeconds = 10 * 24 * 3600;
        enroll("alice", null, tenDays);
        EnrollOptions seconds = new EnrollOptions();
        // Bob's profile is valid for only 20 s, so it expires while the card is on screen.
        seconds.validSeconds = 20;
        enroll("bob", null, seconds);
        // The days are counted from the seconds the card takes; bob's profile expires while shown.
        assertTrue(device.waitFor(() -> device.find("9 days") != null, 20000));
        // The 40 s wait is longer than bob's 20 s validity.
        assertTrue(device.waitFor(() -> device.find("Expired") != null, 40000));

        server.stop();
        // With server stopped, the next poll fails and the card is marked Offline.
        assertTrue(device.waitFor(() -> device.find("Offline") != null, 20000));
        device.tap("Offline");
        assertNotNull(device.find("Unable to get assignments"));
    }

    @Test
    public void linkOrQrCodePicksAmongSeveralProfilesOrSaysNoneFits() throws Exception {
        // Before any enrollment, nothing matches the issuer Other.
        device.open(server.createAssignment("{\"issuer\":\"Other\"}"));
        assertNotNull(device.find("No profile on this device matches this request."));
        device.tap("OK");

        enroll("alice", null);
        // An unknown id with a matching issuer gets past profile matching, so the failure only
        // comes when the app asks server for the assignment.
        device.open("phxidpush://assignment?id=unknown&issuer=Acme");
        assertTrue(device.waitFor(() -> device.find("An error occurred.") != null, 20000));
        device.tap("OK");

        // A second Acme profile makes the link ambiguous.
        String bob = enroll("bob", null);
        String link = server.createAssignment("{\"issuer\":\"Acme\"}");
        device.open(link + "&return_url=https%3A%2F%2Fshop.example%2Fback");
        // With two Acme profiles, the app asks which one to use.
        assertTrue(device.top() instanceof ConnectToAssignmentSelectProfileActivity);
        assertNotNull(device.find("alice"));
        device.tap("bob");
        assertTrue(shows(AssignmentActivity.class));
        device.tap("Approve");
        assertTrue(device.waitFor(() -> !device.outside.isEmpty(), 20000));
        assertEquals("https://shop.example/back", device.outside.get(0).getDataString());
        // The assignment is answered with the chosen profile, bob's.
        assertEquals(bob, server.assignment(link).get("profile_id"));

        String scanned = server.createAssignment("{\"issuer\":\"Acme\"}");
        // The QR path runs from the drawer's Install profile through Continue to the scanner.
        device.drawer("Install profile");
        device.tap("Continue");
        device.scan(scanned);
        device.tap("alice");
        assertTrue(shows(AssignmentActivity.class));
        // A scanned assignment records launch_mode qr.
        assertEquals("qr", server.assignment(scanned).get("launch_mode"));
    }

    @Test
    public void fingerprintConfirmsAndOpensActionsOrGivesWayToThePin() {
        // The reader is switched on before enrollment.
        device.fingerprintReader(true);
        EnrollOptions options = new EnrollOptions();
        options.allowFingerprintScanner = "true_prompt";
        String pid = enroll("alice", "2468", options);

        String first = openAssignment("{\"issuer\":\"Acme\"}");
        device.tap("Approve");
        assertTrue(device.top() instanceof AssignmentFingerprintActivity);
        // An unrecognised finger shows a message; Ok dismisses it so that another finger can be
        // tried.
        device.finger(false);
        assertNotNull(device.find("The fingerprint was not recognised."));
        device.tap("Ok");
        device.finger(true);
        assertTrue(device.waitFor(() -> "confirmed".equals(server.assignment(first).get("status")), 20000));

        String second = openAssignment("{\"issuer\":\"Acme\"}");
        device.tap("Approve");
        // Use PIN gives up the fingerprint prompt for PIN entry.
        device.tap("Use PIN");
        device.type(1, "2468");
        device.tap("Continue");
        assertTrue(device.waitFor(() -> "confirmed".equals(server.assignment(second).get("status")), 20000));

        // Lowercase "jwt" still yields a token that server accepts.
        server.setActions(pid, "[{\"type\":\"open\",\"url\":\"https://mail.example/\",\"title\":\"Webmail\",\"authentication\":\"jwt\"}]");
        device.back();
        device.launch(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
        assertTrue(device.waitFor(() -> device.find("Webmail") != null, 20000));
        device.tap("Webmail");
        // With fingerprint allowed, an action that needs a token opens ActionFingerprintActivity
        // instead of the PIN screen.
        assertTrue(device.top() instanceof ActionFingerprintActivity);
        device.finger(true);
        assertEquals("ok", server.checkJwt(device.outside.get(0).getDataString()));
    }

    @Test
    public void wrongPinsCountDownAndTooManyDeleteTheProfile() {
        EnrollOptions options = new EnrollOptions();
        // Three wrong PINs are allowed; the value is given as a string.
        options.incorrectAttempts = "3";
        String pid = enroll("alice", "2468", options);
        openAssignment("{\"issuer\":\"Acme\"}");
        device.tap("Approve");
        device.type(1, "1111");
        device.tap("Continue");
        assertNotNull(device.find("Incorrect PIN"));
        // 3 allowed minus 1 used leaves 2.
        assertTrue(device.screen().contains("toast: 2 attempts left"));
        device.type(1, "2222");
        device.tap("Continue");
        // At 1 left, the toast uses the singular "attempt".
        assertTrue(device.screen().contains("toast: 1 attempt left"));
        device.type(1, "3333");
        device.tap("Continue");
        // The third wrong PIN uses up all 3, and the profile is deleted.
        assertTrue(device.waitFor(() -> device.find("The profile was deleted after too many incorrect attempts.") != null, 20000));
        assertTrue(new StorageAndroid(RuntimeEnvironment.getApplication()).getProfilesPKI().isEmpty());
        // The profile is gone from server as well as from the device.
        assertFalse(server.profiles().stream().anyMatch(profile -> pid.equals(profile.get("id"))));
    }

    @Test
    public void backAndUpRejectAndAFailedRejectOffersMoreInfo() {
        enroll("alice", null);
        String back = openAssignment("{\"issuer\":\"Acme\"}");
        // Back on the assignment screen rejects it.
        device.back();
        assertTrue(device.waitFor(() -> "rejected".equals(server.assignment(back).get("status")), 20000));

        String up = openAssignment("{\"issuer\":\"Acme\"}");
        // Up rejects it too.
        device.up();
        assertTrue(device.waitFor(() -> "rejected".equals(server.assignment(up).get("status")), 20000));

        openAssignment("{\"issuer\":\"Acme\"}");
        server.stop();
        // With server stopped, the rejection fails and shows the error.
        device.tap("Deny");
        assertTrue(device.waitFor(() -> device.find("An error occurred.") != null, 20000));
        device.tap("More info");
        assertTrue(device.top() instanceof MoreInfoActivity);
    }

    @Test
    public void pushToAClosedAppNotifiesAndVerifyOpensTheApp() throws Exception {
        enroll("alice", null);
        device.back();
        String link = server.createAssignment("{\"user\":\"alice\",\"issuer\":\"Acme\",\"title\":\"Pushed\"}");
        push();
        // The push to a closed app posts a notification and opens no screen.
        assertNull(device.top());
        device.tapNotification();
        assertTrue(shows(AssignmentActivity.class));
        assertEquals("link", server.assignment(link).get("launch_mode"));
        // Home, opened by the notification, cleared it.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        String verify = server.createVerify("alice", "Acme");
        push();
        // A verify push is answered by calling server back; the test waits for that call, not for
        // a screen.
        assertTrue(device.waitFor(() -> server.verifyCalled(verify), 20000));

        // Any other link is a notification even while the app is shown; its tap opens the link.
        Map<String, String> news = new HashMap<>();
        news.put("url", "https://acme.example/news");
        // A message carrying only a url field is handed straight to the messaging service.
        Robolectric.setupService(OneTouchFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(news));
        device.tapNotification();
        // The news link is the last intent sent out.
        assertEquals("https://acme.example/news", device.outside.get(device.outside.size() - 1).getDataString());
    }

    private NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
