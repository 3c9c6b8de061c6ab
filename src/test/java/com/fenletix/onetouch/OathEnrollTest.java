/*
 * Runs OATH enrollment end to end against a local test Server and a Device driver that starts on
 * the home screen. The server builds install links and enrollments and serves theme files.
 * Profiles arrive by typed key, by link through OathSupport.link, from an intent opened outside
 * the app, and from a scanned QR code. The tests answer the PIN, fingerprint and replace
 * questions, then check the stored profile, token, password and theme. A fresh server and device
 * are made before each test and closed after it.
 */
package com.fenletix.onetouch;

import android.view.View;
import android.widget.TextView;

import com.fenletix.commons.oath.HOTPToken;
import com.fenletix.onetouch.oath.Theme;
import com.fenletix.onetouch.profile.ProfileOATH;
import com.fenletix.onetouch.start.Device;
import com.fenletix.onetouch.storage.StorageAndroid;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import server.EnrollOptions;
import server.Server;

import static com.fenletix.onetouch.OathSupport.KEY;
import static com.fenletix.onetouch.OathSupport.link;
import static com.fenletix.onetouch.OathSupport.storage;
import static com.fenletix.onetouch.OathSupport.typePin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * OATH profiles installed by hand, by link, from outside the app and by QR code, with the PIN and
 * fingerprint questions of the enrollment.
 */
@RunWith(RobolectricTestRunner.class)
public class OathEnrollTest {

    /**
     * The local server that builds the install links and enrollments and serves the theme files.
     */
    private Server server;
    private Device device;

    @Before
    public void start() throws Exception {
        server = Server.start(0);
        device = OathSupport.launch();
    }

    @After
    public void stop() {
        OathSupport.close(device);
        server.stop();
    }

    /**
     * Turns alternating name and value arguments into a map that keeps their order, then asks the
     * server for a link; it expects an even count of arguments.
     */
    private String otpLink(boolean redirect, String... pairs) {
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        // With redirect false, the link is an http link that answers with the otpauth link, as the
        // PIN-mode test notes.
        return server.createOtpLink(params, redirect);
    }

    /**
     * Returns the warning text only while its view is visible and null otherwise, so leftover
     * hidden text never counts as a warning.
     */
    private String warning() {
        TextView warning = device.top().findViewById(R.id.warning);
        return warning.getVisibility() == View.VISIBLE ? warning.getText().toString() : null;
    }

    @Test
    public void keyTypedByHandInstallsTotpShownLiveOnHome() throws Exception {
        device.tap("Install profile");
        device.menu("Enter a key");
        device.type(1, "Alice");
        // Field 1 is the profile name and field 2 is the key.
        device.type(2, KEY);
        device.tap("Continue");
        // A typed key leads to the optional-PIN question, and answering No installs the profile
        // without a lock.
        assertTrue(device.top() instanceof EnrollmentUsePINActivity);
        device.tap("No");
        assertNotNull(device.find("The profile was installed."));
        device.tap("OK");

        assertTrue(device.top() instanceof HomeActivity);
        assertNotNull(device.find("Alice"));
        // Without a lock, Home shows the live TOTP code and its time bar.
        assertTrue(OathSupport.isTotpNow(OathSupport.shownCode(device)));
        assertTrue(OathSupport.isTimeBarNow(OathSupport.shownBar(device)));
    }

    @Test
    public void emptyNameOrBadKeyShowsErrorAndInstallsNothing() {
        device.tap("Install profile");
        device.menu("Enter a key");
        // The name is left empty on purpose; it is refused even though the key is good.
        device.type(2, KEY);
        device.tap("Continue");
        assertNotNull(device.find("Enter a name."));
        device.tap("OK");
        device.type(1, "Alice");
        // 1 is not a base32 character, so this key is refused.
        device.type(2, "JBSWY3DP1");
        device.tap("Continue");
        assertNotNull(device.find("The key is not a valid Base32 key."));
        device.tap("OK");
        assertTrue(device.top() instanceof EnrollmentManualActivity);
        // Neither error left a profile behind.
        assertTrue(storage().getProfilesOATH().isEmpty());
    }

    @Test
    public void installLinkEnrollsWithItsPinModeAndTheme() throws Exception {
        // pin=true forces a PIN without asking, so the PIN screen comes first and takes the PIN
        // twice.
        link(device, otpLink(true, "issuer", "Acme", "account", "bob", "secret", KEY, "settings", "true", "pin", "true"));
        assertTrue(device.top() instanceof EnrollmentPINActivity);
        typePin(device, "1234", "1234");
        assertNotNull(device.find("The profile was installed."));
        assertNull(warning());
        device.tap("OK");

        assertNotNull(device.find("One-time password"));
        StorageAndroid storage = storage();
        ProfileOATH profile = storage.getProfilesOATH().get(0);
        assertEquals("Acme", profile.issuer);
        assertTrue(storage.isPasswordCorrect(profile, "1234"));
        // The theme from the settings link is stored with the profile, with its text colour and a
        // portrait background image.
        Theme theme = storage.getTheme(profile);
        assertEquals("#FFFFFF", theme.color_text);
        assertNotNull(theme.image_background_portrait);
    }

    @Test
    public void schemesPinModesAndBadThemeWarnings() throws Exception {
        // hotp, pin=false: no PIN screens; an unreadable theme only warns.
        link(device, "otpauth://hotp/Beta:carol?secret=" + KEY + "&counter=3&pin=false&settingsurl="
                + server.baseUrl() + "/theme/missing.json");
        // The settingsurl points at a missing file, so the install only warns that the settings
        // were not found and still completes.
        assertEquals("Settings not found", warning());
        device.tap("OK");
        ProfileOATH carol = storage().getProfilesOATH().get(0);
        // The counter from the link is stored as given, 3.
        assertEquals(3L, (long) ((HOTPToken) storage().getOATHToken(carol, "1234567890")).getCounter());

        // pocketpass, pin=optional: the question.
        link(device, "pocketpass://totp/Gamma:dave?secret=" + KEY + "&pin=optional");
        // pin=optional asks the question instead of forcing a PIN, and the pocketpass scheme is
        // accepted like otpauth.
        assertTrue(device.top() instanceof EnrollmentUsePINActivity);
        device.tap("No");
        device.tap("OK");

        // An http link answering with the otpauth link; an unknown pin mode warns and asks.
        link(device, otpLink(false, "issuer", "Delta", "secret", KEY, "pin", "maybe"));
        device.tap("No");
        assertEquals("Invalid pinmode \"maybe\", expected true, false or optional", warning());
        device.tap("OK");
        // Three links installed three profiles, one for each issuer.
        assertEquals(3, storage().getProfilesOATH().size());
        assertNotNull(device.find("Delta"));
    }

    @Test
    public void badLinkShowsErrorAndSameProfileAsksBeforeReplacing() throws Exception {
        // A link without a secret leads to the error screen, More info shows the cause, and
        // nothing is stored.
        link(device, "otpauth://totp/Acme:bob?pin=false");
        assertNotNull(device.find("An error occurred."));
        device.tap("More info");
        assertTrue(((TextView) device.top().findViewById(R.id.text)).getText().toString().contains("Secret is not found"));
        device.back();
        assertTrue(storage().getProfilesOATH().isEmpty());

        link(device, "otpauth://totp/Acme:bob?secret=" + KEY + "&pin=false");
        device.tap("OK");
        // Same issuer and account but a different secret, so the app asks before replacing the
        // profile.
        String other = "otpauth://totp/Acme:bob?secret=GEZDGNBVGY3TQOJQ&pin=false";
        link(device, other);
        assertNotNull(device.find("A profile from Acme is already installed. Do you want to replace it?"));
        device.tap("No");
        device.tap("OK");
        ProfileOATH bob = storage().getProfilesOATH().get(0);
        // After No, the first link's key is still stored.
        assertTrue(storage().getOATHToken(bob, "1234567890").toString().contains("48656c6c6f21deadbeef"));
        link(device, other);
        device.tap("Yes");
        device.tap("OK");
        assertEquals(1, storage().getProfilesOATH().size());
        // After Yes, only one profile remains, and the same ProfileOATH now reads back the new
        // key.
        assertTrue(storage().getOATHToken(bob, "1234567890").toString().contains("31323334353637383930"));
    }

    @Test
    public void installLinkFromOutsideIsConfirmedFirst() {
        String link = "otpauth://totp/Acme:bob?secret=" + KEY + "&pin=false";
        // A link opened from another app must be confirmed first, and answering No returns to Home
        // without installing.
        device.open(link);
        assertTrue(device.top() instanceof EnrollmentConfirmActivity);
        assertNotNull(device.find("Do you want to install this profile?"));
        device.tap("No");
        assertNotNull(device.find("Welcome to Security"));

        device.open(link);
        device.tap("Yes");
        device.tap("OK");
        assertNotNull(device.find("bob"));
    }

    @Test
    public void scannedQrCodeEnrolls() throws Exception {
        device.tap("Install profile");
        device.tap("Continue");
        // The QR content is fed to the scanner screen that Continue opened.
        device.scan("otpauth://totp/Acme:bob?secret=" + KEY + "&pin=false");
        assertNotNull(device.find("The profile was installed."));
        device.tap("OK");
        assertNotNull(device.find("bob"));
        assertTrue(OathSupport.isTotpNow(OathSupport.shownCode(device)));
    }

    @Test
    public void optionalPinIsAskedTwiceAndChecked() {
        // A finger is enrolled, but this lock does not prompt for it.
        device.fingerprintReader(true);
        // pin=optional asks first; after Yes, a two-digit PIN fails the requirements and a
        // mismatched pair is refused before a matching pair installs the profile.
        link(device, "otpauth://totp/Acme:bob?secret=" + KEY + "&pin=optional");
        assertNotNull(device.find("Do you want to protect this profile with a PIN?"));
        device.tap("Yes");
        typePin(device, "12");
        assertNotNull(device.find("The PIN does not meet the requirements"));
        typePin(device, "1234", "1235");
        assertNotNull(device.find("The PINs do not match"));
        typePin(device, "1234", "1234");
        assertNotNull(device.find("The profile was installed."));

        ProfileOATH profile = storage().getProfilesOATH().get(0);
        assertTrue(storage().isPasswordProtected(profile));
        assertTrue(storage().isPasswordCorrect(profile, "1234"));
    }

    @Test
    public void fingerprintIsOfferedWhenTheLockPromptsForIt() throws Exception {
        device.fingerprintReader(true);
        EnrollOptions options = new EnrollOptions();
        // Options for an OATH-only enrollment with an optional lock and the fingerprint offered
        // with a prompt.
        options.steps = Arrays.asList("oath");
        options.lockRequired = "optional";
        options.allowFingerprintScanner = "true_prompt";
        link(device, server.createEnrollment("bob", "Acme", options));
        device.tap("Yes");
        typePin(device, "1234", "1234");
        // Once the PIN has been set twice, the fingerprint question follows, because these options
        // prompt for it.
        assertNotNull(device.find("Do you want to unlock this profile with your fingerprint?"));
        device.tap("Yes");
        device.finger(true);
        assertNotNull(device.find("The profile was installed."));
        // The stored fingerprint password is the PIN that was just chosen.
        assertEquals("1234", storage().getFingerprintPassword(storage().getProfilesOATH().get(0)));

        // "Use PIN" instead of the finger installs the profile with the PIN only.
        link(device, server.createEnrollment("carol", "Other", options));
        device.tap("Yes");
        typePin(device, "1234", "1234");
        device.tap("Yes");
        device.tap("Use PIN");
        assertNotNull(device.find("The profile was installed."));
        assertEquals(2, storage().getProfilesOATH().size());
        // Only bob, who used the finger, has a fingerprint password; carol, who chose Use PIN, has
        // none.
        for (ProfileOATH profile : storage().getProfilesOATH()) {
            assertEquals(profile.username.equals("bob"), storage().hasFingerprintPassword(profile));
        }
    }
}
