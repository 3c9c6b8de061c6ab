/*
 * Checks the code screens of a stored OATH profile through the Device driver, with OathSupport
 * storing the profile, launching the app, typing PINs and reading the shown code. A locked profile
 * passes through a PIN or fingerprint screen before OTPActivity shows the code, while a profile
 * without a lock opens it directly. Each test stores its own profile, launches its own device and
 * hands it to OathSupport.close afterwards.
 */
package com.fenletix.onetouch;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.fenletix.commons.oath.HOTPToken;
import com.fenletix.onetouch.profile.ProfileOATH;
import com.fenletix.onetouch.start.Device;
import com.fenletix.util.TrueFalseOptional;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.fenletix.onetouch.OathSupport.shownCode;
import static com.fenletix.onetouch.OathSupport.storage;
import static com.fenletix.onetouch.OathSupport.typePin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The codes of an OATH profile: the OTP screen behind the card's lock, PIN and fingerprint.
 */
@RunWith(RobolectricTestRunner.class)
public class OathCodesTest {

    /**
     * Set by each test through OathSupport.launch, and passed to OathSupport.close after the test.
     */
    private Device device;

    @After
    public void close() {
        OathSupport.close(device);
    }

    @Test
    public void lockedProfileShowsCodeAfterPinAndCopiesIt() throws Exception {
        // Stored with a lock, so 1234 is the PIN that typePin must match.
        OathSupport.store("TOTP", TrueFalseOptional.TRUE, "1234");
        device = OathSupport.launch();
        device.tap("One-time password");
        assertTrue(device.top() instanceof OTPPasswordActivity);
        typePin(device, "1234");

        assertTrue(device.top() instanceof OTPActivity);
        String code = shownCode(device);
        // The code must be the TOTP code for the current time, and the bar must show the current
        // point within the time step.
        assertTrue(OathSupport.isTotpNow(code));
        assertTrue(OathSupport.isTimeBarNow((ProgressBar) device.top().findViewById(R.id.progress_bar)));
        device.menu("Copy");
        assertNotNull(device.find("The one-time password was copied to the clipboard."));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The first clipboard item must hold exactly the code that was shown.
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void hotpShowsOneCodePerOpeningAndStoresTheCounter() throws Exception {
        // Without a lock, the fixed password 1234567890 is what the test later uses to read the
        // token back from storage.
        ProfileOATH profile = OathSupport.store("HOTP", TrueFalseOptional.FALSE, "1234567890");
        device = OathSupport.launch();
        device.tap("One-time password");
        // The first opening shows the helper's HOTP code for counter 5; HOTP has no time step, so
        // the progress bar is not visible.
        assertEquals(OathSupport.hotp(5), shownCode(device));
        assertTrue(device.top().findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
        device.back();
        device.tap("One-time password");
        // Each opening uses up one counter: the second opening shows counter 6 and leaves 7 stored
        // for the next one.
        assertEquals(OathSupport.hotp(6), shownCode(device));
        assertEquals(7L, (long) ((HOTPToken) storage().getOATHToken(profile, "1234567890")).getCounter());
    }

    @Test
    public void wrongPinsCountDownThenDeleteTheProfile() {
        OathSupport.store("TOTP", TrueFalseOptional.TRUE, "1234");
        device = OathSupport.launch();
        device.tap("One-time password");
        // The first wrong PIN shows a message and the second reports 3 attempts left, so this lock
        // allows five wrong PINs in a row.
        typePin(device, "9999");
        assertNotNull(device.find("Incorrect PIN"));
        typePin(device, "9999");
        assertEquals("3 attempts left", ShadowToast.getTextOfLatestToast());
        // A right PIN starts the count again.
        typePin(device, "1234");
        device.back();
        device.tap("One-time password");
        // After the reset, four wrong PINs leave 1 attempt, and the fifth deletes the profile.
        typePin(device, "9999", "9999", "9999", "9999");
        assertEquals("1 attempt left", ShadowToast.getTextOfLatestToast());
        typePin(device, "9999");

        assertNotNull(device.find("The profile was deleted after too many incorrect attempts."));
        device.tap("OK");
        assertNotNull(device.find("Welcome to Security"));
        // The profile is gone from storage, not only from the screen.
        assertTrue(storage().getProfilesOATH().isEmpty());
    }

    @Test
    public void codeScreenClosesItselfAfterThreeMinutes() {
        OathSupport.store("TOTP", TrueFalseOptional.FALSE, "1234567890");
        device = OathSupport.launch();
        // Without a lock, tapping the code on Home opens OTPActivity directly.
        device.tap(shownCode(device));
        assertTrue(device.top() instanceof OTPActivity);
        long opened = System.currentTimeMillis();
        // Its timer runs on the wall clock, so the test waits for it.
        assertTrue(device.waitFor(() -> device.top() instanceof HomeActivity, 200000));
        // Allowing one second of slack, the screen must not close before
        // HIDE_OTP_TIMEOUT_IN_SECONDS; the 200000 ms wait caps the test just past three minutes.
        assertTrue(System.currentTimeMillis() - opened >= OTPActivity.HIDE_OTP_TIMEOUT_IN_SECONDS * 1000L - 1000);
    }

    @Test
    public void fingerprintOpensCodesFailedFingerStaysUsePinGoesToPin() throws Exception {
        ProfileOATH profile = OathSupport.store("TOTP", TrueFalseOptional.TRUE, "1234");
        // Storing the PIN for fingerprint use is what lets the fingerprint screen unlock this
        // profile.
        storage().putFingerprintPassword(profile, "1234");
        device = OathSupport.launch();
        device.fingerprintReader(true);
        device.tap("One-time password");
        assertTrue(device.top() instanceof OTPFingerprintActivity);
        // A failed finger shows an error, and after Ok the fingerprint screen stays on top.
        device.finger(false);
        assertNotNull(device.find("The fingerprint was not recognised."));
        device.tap("Ok");
        assertTrue(device.top() instanceof OTPFingerprintActivity);
        device.finger(true);
        assertTrue(device.top() instanceof OTPActivity);
        assertTrue(OathSupport.isTotpNow(shownCode(device)));

        device.back();
        device.tap("One-time password");
        // Use PIN switches from the fingerprint screen to the PIN screen.
        device.tap("Use PIN");
        assertTrue(device.top() instanceof OTPPasswordActivity);
    }
}
