package com.fenletix.onetouch;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenletix.commons.oath.OATHToken;
import com.fenletix.onetouch.profile.ProfileOATH;
import com.fenletix.onetouch.start.Device;
import com.fenletix.onetouch.storage.StorageAndroid;
import com.fenletix.util.TrueFalseOptional;

import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * What the OATH tests share: the test key, its codes computed apart from the app (RFC 4226 and
 * RFC 6238), and the app started from its launcher or handed a link as start.sh does.
 */
final class OathSupport {

    /** Base32 of the bytes in SECRET. */
    static final String KEY = "JBSWY3DPEHPK3PXP";
    private static final byte[] SECRET = {0x48, 0x65, 0x6c, 0x6c, 0x6f, 0x21, (byte) 0xde, (byte) 0xad, (byte) 0xbe, (byte) 0xef};

    private OathSupport() {
    }

    static StorageAndroid storage() {
        return new StorageAndroid(RuntimeEnvironment.getApplication());
    }

    static Device launch() {
        Device device = new Device();
        // Main action and launcher category, as when the user taps the app icon.
        device.launch(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        return device;
    }

    /**
     * Leaves the app with back on each screen, as a user does, so that no screen's timer outlives
     * the test.
     */
    static void close(Device device) {
        // At most 20 backs, so a screen that will not close cannot hang the test.
        for (int i = 0; i < 20 && device.top() != null; i++) {
            device.back();
        }
    }

    static void link(Device device, String link) {
        device.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).setData(Uri.parse(link)));
    }

    /** Stores Acme/bob with the test key as "TOTP" or "HOTP" (counter 5) under the password. */
    static ProfileOATH store(String type, TrueFalseOptional lockRequired, String password) {
        ProfileOATH profile = new ProfileOATH();
        profile.issuer = "Acme";
        profile.username = "bob";
        profile.lock.lock_required = lockRequired;
        storage().putProfile(profile);
        // These must stay the bytes of SECRET, since codes the app shows are checked against
        // hotp().
        String hex = "48656c6c6f21deadbeef";
        storage().putOATHToken(profile, OATHToken.parse(type.equals("TOTP") ? "TOTP:1:" + hex + ":0:30:6" : "HOTP:" + hex + ":5:6"), password);
        return profile;
    }

    static String hotp(long counter) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(SECRET, "HmacSHA1"));
        // The counter is hashed as 8 big-endian bytes.
        byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
        // The offset is the low 4 bits of the last of the 20 SHA-1 bytes; the sign bit is dropped
        // and six digits are kept.
        int code = (ByteBuffer.wrap(hash, hash[19] & 0xf, 4).getInt() & 0x7fffffff) % 1000000;
        // Zero-padded, so a code of 42 reads "000042".
        return String.format("%06d", code);
    }

    /** The code of this 30 s step, or of the one before when the step just turned. */
    static boolean isTotpNow(String code) throws Exception {
        long now = System.currentTimeMillis();
        // At now = 60 400 ms the step is 2 and now - 1000 gives step 1, so a code shown just
        // before the turn still passes.
        return code.equals(hotp(now / 30000)) || code.equals(hotp((now - 1000) / 30000));
    }

    /** A time bar at the share of the 30 s step that has passed, within a second. */
    static boolean isTimeBarNow(ProgressBar bar) {
        long second = System.currentTimeMillis() / 1000;
        for (long s = second - 1; s <= second; s++) {
            // Progress is 100 * (s % 30 + 1) / 30, so second 14 of a step gives 50, allowed 4
            // points either way.
            if (Math.abs(bar.getProgress() - (int) (100f * (s % 30 + 1) / 30)) <= 4) {
                return true;
            }
        }
        return false;
    }

    /** The first six-digit code shown. */
    static String shownCode(Device device) {
        for (View view : device.views()) {
            if (view instanceof TextView && ((TextView) view).getText().toString().matches("\\d{6}")) {
                return ((TextView) view).getText().toString();
            }
        }
        // Null when no six-digit text is shown.
        return null;
    }

    static ProgressBar shownBar(Device device) {
        for (View view : device.views()) {
            if (view instanceof ProgressBar) {
                return (ProgressBar) view;
            }
        }
        return null;
    }

    static void typePin(Device device, String... pins) {
        for (String pin : pins) {
            // Every PIN goes into input 1 and is sent with Continue; several PINs are several
            // screens in turn.
            device.type(1, pin);
            device.tap("Continue");
        }
    }
}
