/*
 * Drives the app's enrollment screens against the local server started in PkiTestBase, then checks
 * the result in three places: the server's profile maps, the records StorageAndroid keeps, and the
 * cards on screen. The options helper passes a lock flag ("true", "false" or null) and the steps
 * the server runs. serverProfile and serverIds find server profiles by their "type" key, and cards
 * counts issuer views. Push tests read the token through the Firebase classes the app also calls,
 * so the test and the app see the same token.
 */
package com.fenletix.onetouch;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.fenletix.commons.crypto.Certificate;
import com.fenletix.commons.oath.OATHToken;
import com.fenletix.commons.util.DateString;
import com.fenletix.onetouch.profile.ProfileOATH;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.profile.ProfilePush;
import com.fenletix.onetouch.storage.StorageAndroid;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import server.EnrollOptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Enrolling profiles from the server stand-in through the app's screens, and what the app then
 * does with them: verify links, the certificate, deleting and push registration.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerEnrollmentTest extends PkiTestBase {

    /**
     * Built on the same application object the app runs in, so it reads what the app has stored.
     */
    private StorageAndroid storage;

    @Before
    public void openStorage() {
        storage = new StorageAndroid(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startLinkEnrollsTwoKeyProfileWithLinkedCodeAndPush() {
        // Lock flag "true", then the steps the server runs. The assertions below expect a PKI
        // profile, an OATH profile and a push profile to come out of them.
        EnrollOptions options = options("true", "device", "pki-multi", "oath", "push");
        device.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .setData(Uri.parse(server.createEnrollment("alice", "Acme", options))));
        // A required lock goes straight to the new PIN, without asking.
        assertTrue(device.top() instanceof EnrollmentPINActivity);
        // Enters the PIN twice, once to set it and once to confirm it.
        newPin("1234");
        device.tap("OK");

        // The app's stored id and authentication certificate must equal the ones the server
        // issued.
        Map<String, Object> pki = serverProfile("pki-multi");
        ProfilePKI profile = storage.getProfilesPKI().get(0);
        assertEquals(pki.get("id"), profile.id);
        assertEquals(pki.get("auth_certificate"), storage.getPKIDataForAuthentication(profile).certificate);
        ProfileOATH oath = storage.getProfilesOATH().get(0);
        // parent_id ties the code to the PKI profile. This link is what lets both profiles share
        // one card below.
        assertEquals(profile.id, oath.parent_id);
        ProfilePush push = storage.getProfilesPush().get(0);
        // The stored token must equal the one FirebaseInstanceId hands out, and the server must
        // hold both that token and the sender id from FirebaseApp's options.
        assertEquals(pushToken(), push.token);
        assertEquals(push.token, serverProfile("push").get("token"));
        assertEquals(FirebaseApp.getInstance().getOptions().getGcmSenderId(), serverProfile("push").get("sender_id"));

        // Two profiles are stored, yet cards counts exactly one issuer view.
        assertEquals(1, cards());
        assertNotNull(device.find("alice"));
        assertNotNull(device.find("One-time password"));
    }

    @Test
    public void scannedCodeEnrollsOneKeyProfileWithoutPin() throws Exception {
        device.tap("Install profile");
        device.tap("Continue");
        // Lock flag "false" with steps pki and oath. No lock means no PIN screens, only the
        // success message.
        device.scan(server.createEnrollment("alice", "Acme", options("false", "pki", "oath")));
        // No lock: no PIN questions.
        assertNotNull(device.find("The profile was installed."));
        device.tap("OK");

        assertEquals("pki", serverProfile("pki").get("type"));
        assertEquals(1, cards());
        // The code shown on the button must validate against the OATH spec the server kept. The
        // code is also the assertion message, so a failure shows it.
        String code = ((TextView) device.top().findViewById(R.id.button_title)).getText().toString();
        assertTrue(code, OATHToken.parse((String) serverProfile("oath").get("spec")).isValidOTP(code));
    }

    @Test
    public void outsideLinkAsksForOptionalPin() {
        // A null lock flag leaves the lock optional, so the app asks whether to set a PIN.
        device.open(server.createEnrollment("alice", "Acme", options(null, "continue", "next", "pki")));
        assertNotNull(device.find("Do you want to protect this profile with a PIN?"));
        device.tap("No");
        device.tap("OK");
        assertEquals(1, cards());
        // Answering No stores the profile without password protection.
        assertFalse(storage.isPasswordProtected(storage.getProfilesPKI().get(0)));
    }

    @Test
    public void serverErrorShowsItsTextAfterBusyWait() {
        EnrollOptions options = options(null, "pki", "busy", "error");
        // With waitMs at 2500, the server answers busy before it sends the error.
        options.waitMs = "2500";
        options.errorMessage = "Refused by Acme";
        long started = System.currentTimeMillis();
        device.open(server.createEnrollment("alice", "Acme", options));
        assertNotNull(device.find("An error occurred."));
        // The clock starts before the link is opened, so the error screen must not appear before
        // the 2500 ms busy wait has passed.
        assertTrue(System.currentTimeMillis() - started >= 2500);
        device.tap("More info");
        String log = ((TextView) device.top().findViewById(R.id.text)).getText().toString();
        // The log text is the assertion message, so a failure shows what the app logged.
        assertTrue(log, log.contains("Refused by Acme"));
        // Nothing is kept from a failed enrollment.
        assertTrue(storage.getProfilesPKI().isEmpty());
    }

    @Test
    public void enrollingTheSameIssuerAgainAsksToReplace() {
        // Uses the private enroll, which only taps OK and so suits only unlocked enrollments.
        enroll("alice", options("false", "pki", "oath"));
        String alice = storage.getProfilesPKI().get(0).id;

        // No: the new profiles are deleted on the server, the old ones stay.
        device.open(server.createEnrollment("alice", "Acme", options("false", "pki", "oath")));
        assertNotNull(device.find("A profile from Acme is already installed. Do you want to replace it?"));
        device.tap("No");
        device.tap("OK");
        assertEquals(alice, storage.getProfilesPKI().get(0).id);
        // The server keeps only alice's first PKI id. The profile that was declined was removed
        // there too.
        assertEquals(Arrays.asList(alice), serverIds("pki"));

        // Yes, for another user of an issuer-exclusive enrollment: the issuer's old profiles go.
        EnrollOptions exclusive = options("false", "pki-multi", "oath");
        // With issuerExclusive set, answering Yes removes Acme's earlier profiles even though they
        // belong to another user.
        exclusive.issuerExclusive = "true";
        device.open(server.createEnrollment("bob", "Acme", exclusive));
        device.tap("Yes");
        device.tap("OK");
        assertEquals(1, storage.getProfilesOATH().size());
        assertEquals("bob", storage.getProfilesPKI().get(0).username);
        assertEquals(Arrays.asList(storage.getProfilesPKI().get(0).id), serverIds("pki-multi"));
        assertTrue(serverIds("pki").isEmpty());
        // One OATH profile is left locally and on the server: bob's new one. Alice's old one is
        // gone.
        assertEquals(1, serverIds("oath").size());
    }

    @Test
    public void verifyLinkCallsTheServer() {
        String link = server.createVerify(null, null);
        device.open(link);
        // Opening a verify link reaches the server but stores no profile.
        assertTrue(server.verifyCalled(link));
        assertTrue(storage.getProfilesPKI().isEmpty());
    }

    @Test
    public void certificateRowShowsTheIssuedCertificateAndDeveloperScreenExpiresIt() {
        enroll("alice", options("false", "pki"));
        device.tap("Settings");
        device.tap("Certificate");
        Certificate issued = new Certificate((String) serverProfile("pki").get("auth_certificate"));
        // The row must show the user, the issuer name and both validity dates, formatted with
        // DateString as the screen does. Each string is its own assertion message.
        for (String text : new String[]{"alice", "Stand-in CA", new DateString(issued.getNotBeforeMillis()).toString(),
                new DateString(issued.getNotAfterMillis()).toString()}) {
            assertNotNull(text, device.find(text));
        }
        // Two backs return to the home screen before the developer screen is opened.
        device.back();
        device.back();

        developerCertificates("Will expire");
        // After "Will expire" the certificate shows 2 minutes left. After "Expire" it shows
        // Expired.
        assertNotNull(device.find("2 minutes"));
        developerCertificates("Expire");
        assertNotNull(device.find("Expired"));
        device.drawer("Settings");
        device.tap("Show expired profiles");
        device.back();
        assertNotNull(device.find("Welcome to Security"));
    }

    @Test
    public void deletingProfileRemovesItOnTheServer() {
        enroll("alice", options("false", "pki", "oath"));
        device.tap("Settings");
        device.menu("Delete profile");
        assertNotNull(device.find("Do you want to delete the profile Acme (alice)?"));
        device.tap("Yes");
        assertNotNull(device.find("The profile was deleted."));
        device.tap("OK");
        assertTrue(storage.getProfilesPKI().isEmpty());
        assertTrue(storage.getProfilesOATH().isEmpty());
        // Deleting the PKI profile empties the server, so its linked OATH profile goes there too.
        assertTrue(server.profiles().isEmpty());
        assertNotNull(device.find("Welcome to Security"));
    }

    @Test
    public void changedPushTokenIsSentToTheServer() {
        enroll("alice", options("false", "pki", "push"));
        String old = pushToken();
        DeveloperActivity.navigateTo(device.top());
        device.settle();
        device.tap("Clear push tokens");
        device.tap("Yes");
        // The clear only removes the stored token. Each pushToken call asks the stub for a token,
        // and the stub makes a new one once none is stored, so the wait ends when the token
        // differs.
        assertTrue(device.waitFor(() -> !old.equals(pushToken()), 5000));
        device.back();
        device.back();

        // Home starts again and sends push-update for the stored token.
        device.launch(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        String token = pushToken();
        // A fresh launch must send the new token to the server and then store it.
        assertTrue(device.waitFor(() -> token.equals(serverProfile("push").get("token")), 10000));
        assertTrue(device.waitFor(() -> token.equals(storage.getProfilesPush().get(0).token), 5000));
        // Still one push profile: the update replaced the token rather than adding a profile.
        assertEquals(1, storage.getProfilesPush().size());
    }

    /**
     * Unlike the base class's enroll, this one answers no PIN question, so the lock flag must be
     * "false".
     */
    private void enroll(String user, EnrollOptions options) {
        device.open(server.createEnrollment(user, "Acme", options));
        device.tap("OK");
    }

    private void developerCertificates(String row) {
        device.drawer("About Security");
        // The developer screen opens only after seven taps on the version row.
        for (int i = 0; i < 7; i++) {
            device.tap("v1.0");
        }
        device.tap("Certificates");
        device.tap(row);
        device.back();
        device.back();
    }

    private List<Object> serverIds(String type) {
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> profile : server.profiles()) {
            if (type.equals(profile.get("type"))) {
                ids.add(profile.get("id"));
            }
        }
        return ids;
    }

    private static EnrollOptions options(String lockRequired, String... steps) {
        EnrollOptions options = new EnrollOptions();
        // The steps are copied into an ArrayList, which can still grow. lockRequired may be null,
        // and keys are 1024 bits as in the base class's enroll.
        options.steps = new ArrayList<>(Arrays.asList(steps));
        options.lockRequired = lockRequired;
        options.keySize = "1024";
        return options;
    }

    private void newPin(String pin) {
        device.type(1, pin);
        device.tap("Continue");
        device.type(1, pin);
        device.tap("Continue");
    }

    /**
     * Returns the first profile of that type in the server's order, or null if none. The callers
     * then call get on the result, so a missing profile throws.
     */
    private Map<String, Object> serverProfile(String type) {
        for (Map<String, Object> profile : server.profiles()) {
            if (type.equals(profile.get("type"))) {
                return profile;
            }
        }
        return null;
    }

    /**
     * Each view with the R.id.issuer id counts as one card.
     */
    private int cards() {
        int cards = 0;
        for (View view : device.views()) {
            cards += view.getId() == R.id.issuer ? 1 : 0;
        }
        return cards;
    }

    private String pushToken() {
        Task<InstanceIdResult> task = FirebaseInstanceId.getInstance().getInstanceId();
        // waitFor's result is ignored, so after at most 5 seconds the result is read whether or
        // not the task is complete.
        device.waitFor(task::isComplete, 5000);
        return task.getResult().getToken();
    }
}
