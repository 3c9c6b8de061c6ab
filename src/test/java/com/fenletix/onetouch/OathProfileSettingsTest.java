/*
 * Robolectric tests that drive the app through a Device by tapping and typing on labelled views,
 * then check what the screens wrote through a fresh StorageAndroid. Profiles are seeded with
 * OathSupport.store before launch, except in the last test, which writes files in the older layout
 * into the app's private files directory so that starting home converts them. Each test assigns
 * the shared device field when it launches the app, and close() backs out of that device after
 * every test.
 */
package com.fenletix.onetouch;

import android.content.Context;

import com.fenletix.commons.oath.OATHToken;
import com.fenletix.onetouch.oath.Theme;
import com.fenletix.onetouch.profile.ProfileOATH;
import com.fenletix.onetouch.start.Device;
import com.fenletix.onetouch.storage.PocketPassProfile;
import com.fenletix.onetouch.storage.StorageAndroid;
import com.fenletix.onetouch.storage.StorageOATH;
import com.fenletix.util.TrueFalseOptional;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataOutputStream;
import java.util.Arrays;

import static com.fenletix.onetouch.OathSupport.storage;
import static com.fenletix.onetouch.OathSupport.typePin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * An OATH profile's settings screen, and profiles kept in the older file layout.
 */
@RunWith(RobolectricTestRunner.class)
public class OathProfileSettingsTest {

    /**
     * Assigned by each test when it launches the app, and read by close() after the test.
     */
    private Device device;

    @After
    public void close() {
        OathSupport.close(device);
    }

    @Test
    public void settingsAddChangeAndRemovePinThenDeleteProfile() {
        // An OPTIONAL lock leaves the PIN off at first, so the settings screen offers a switch for
        // it rather than only Change PIN.
        ProfileOATH profile = OathSupport.store("TOTP", TrueFalseOptional.OPTIONAL, "1234567890");
        // Built over the same application as the app's own storage, so it sees each change the
        // screens make.
        StorageAndroid storage = storage();
        device = OathSupport.launch();
        device.tap("Settings");
        // The screen names the account and issuer that store() gave the profile.
        assertNotNull(device.find("bob"));
        assertNotNull(device.find("Acme"));
        assertNotNull(device.find("PIN is disabled"));

        device.tap("PIN");
        // Enabling asks for the new PIN twice; typePin types each entry into the first field and
        // taps Continue.
        typePin(device, "1234", "1234");
        assertNotNull(device.find("The PIN was enabled."));
        device.tap("OK");
        assertTrue(storage.isPasswordCorrect(profile, "1234"));
        assertTrue(storage.isPasswordProtected(profile));

        device.tap("Change PIN");
        // Changing takes the current PIN first, then the new one twice: three entries in all.
        typePin(device, "1234", "5678", "5678");
        assertNotNull(device.find("The PIN was changed."));
        device.tap("OK");
        assertTrue(storage.isPasswordCorrect(profile, "5678"));
        // The old PIN no longer matches, so the change replaced it.
        assertFalse(storage.isPasswordCorrect(profile, "1234"));

        device.tap("PIN");
        // Disabling takes only the current PIN.
        typePin(device, "5678");
        assertNotNull(device.find("The PIN was disabled."));
        device.tap("OK");
        assertFalse(storage.isPasswordProtected(profile));

        device.menu("Delete profile");
        // The prompt names the issuer, then the account name in brackets.
        assertNotNull(device.find("Do you want to delete the profile Acme (bob)?"));
        device.tap("No");
        // No leaves the profile stored.
        assertEquals(1, storage.getProfilesOATH().size());
        device.menu("Delete profile");
        device.tap("Yes");
        assertNotNull(device.find("The profile was deleted."));
        device.tap("OK");
        // With its only profile gone, the app falls back to its welcome screen.
        assertNotNull(device.find("Welcome to Security"));
        assertTrue(storage.getProfilesOATH().isEmpty());
    }

    @Test
    public void settingsEnableAndDisableFingerprint() throws Exception {
        // A TRUE lock makes the PIN required, and 1234 is the PIN the fingerprint step asks for.
        ProfileOATH profile = OathSupport.store("TOTP", TrueFalseOptional.TRUE, "1234");
        device = OathSupport.launch();
        // Set before Settings opens, so the screen is built with a reader present.
        device.fingerprintReader(true);
        device.tap("Settings");
        // A required PIN can be changed but not switched off.
        assertNull(device.find("PIN is enabled"));
        assertNotNull(device.find("Change PIN"));

        device.tap("Fingerprint");
        // Enabling fingerprint first takes the PIN, then a recognised finger.
        typePin(device, "1234");
        device.finger(true);
        assertNotNull(device.find("Fingerprint is enabled"));
        device.tap("OK");
        // The PIN itself is stored as the profile's fingerprint password.
        assertEquals("1234", storage().getFingerprintPassword(profile));

        device.tap("Fingerprint");
        // Turning fingerprint off asks for no PIN.
        assertNotNull(device.find("Fingerprint is disabled"));
        device.tap("OK");
        assertFalse(storage().hasFingerprintPassword(profile));
    }

    @Test
    public void olderProfileFilesAreConvertedWhenHomeStarts() throws Exception {
        // The layout UpgradePocketPassStorage reads: <name>.profile (version 4, profile JSON),
        // <name>.key (token version 2) and <name>.theme (version 2, six colours).
        Context context = RuntimeEnvironment.getApplication();
        PocketPassProfile old = new PocketPassProfile();
        old.issuer = "Acme";
        old.accountName = "bob";
        // A required PIN means the converted profile asks for 1234 before it shows a code.
        old.pinMode = TrueFalseOptional.TRUE;
        DataOutputStream out = new DataOutputStream(context.openFileOutput("p1.profile", Context.MODE_PRIVATE));
        // The version number comes first; writeUTF then writes the JSON as a two-byte length and
        // modified UTF-8.
        out.writeInt(4);
        out.writeUTF(old.toJson());
        out.close();
        // The same TOTP token string that OathSupport.store uses, so isTotpNow can check the codes
        // it produces.
        new StorageOATH(context).putOATHToken_oldPocketPassVersion2("p1.key",
                OATHToken.parse("TOTP:1:48656c6c6f21deadbeef:0:30:6"), "1234");
        out = new DataOutputStream(context.openFileOutput("p1.theme", Context.MODE_PRIVATE));
        out.writeInt(2);
        // All six colours are the same, so whichever slot becomes the time bar's colour reads
        // #112233.
        for (int i = 0; i < 6; i++) {
            out.writeUTF("#112233");
        }
        out.close();

        device = OathSupport.launch();
        assertNotNull(device.find("Acme"));
        assertNotNull(device.find("bob"));
        // The old profile file is gone once the conversion has run.
        assertFalse(Arrays.asList(context.getFilesDir().list()).contains("p1.profile"));
        device.tap("One-time password");
        typePin(device, "1234");
        // The code is checked against one computed apart from the app, for the current or the
        // previous 30 s step.
        assertTrue(OathSupport.isTotpNow(OathSupport.shownCode(device)));
        // The converted profile is the only one, so it sits at index 0.
        Theme theme = storage().getTheme(storage().getProfilesOATH().get(0));
        assertEquals("#112233", theme.color_timebar);
    }
}
