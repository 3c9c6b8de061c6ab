/*
 * Drives the app through a Robolectric Device helper, starting from a launcher intent, and checks
 * what each screen shows and where each tap leads. start() launches the splash screen before each
 * test, so Home is on top; device.top() is the activity in front, and device.find looks for
 * visible text. Some tests write profiles or settings into app storage, relaunch or go back so the
 * screens read them again, and then check the stored values directly. The developer screen test
 * also calls the Firebase instance ID and waits on its tasks.
 */
package com.fenletix.onetouch;

import android.content.Intent;

import android.widget.TextView;

import com.fenletix.commons.crypto.Certificate;
import com.fenletix.commons.crypto.RSA;
import com.fenletix.commons.crypto.RSAKeyPair;
import com.fenletix.onetouch.pki.PKIData;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.profile.ProfilePush;
import com.fenletix.onetouch.start.Device;
import com.fenletix.onetouch.storage.GlobalSettings;
import com.fenletix.onetouch.storage.StorageAndroid;

import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The app from its launcher: home, the drawer's screens, settings, about and the developer screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The driver for taps, menus, the drawer and back presses; it also records intents sent
     * outside the app in outside.
     */
    private Device device;

    @Before
    public void start() {
        device = new Device();
        // The MAIN action and LAUNCHER category give the same start as the home screen icon; the
        // first test checks that Home ends up on top.
        device.launch(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void launcherOpensWelcomeAndInstall() {
        assertTrue(device.top() instanceof HomeActivity);
        assertNotNull(device.find("Welcome to Security"));
        assertNotNull(device.find("Security has no profiles yet. Install a profile to get started."));

        device.tap("Install profile");
        assertTrue(device.top() instanceof EnrollmentSelectMethodActivity);
        // The select-method screen offers manual entry through its menu, not through a button.
        device.menu("Enter a key");
        assertTrue(device.top() instanceof EnrollmentManualActivity);
        device.back();
        assertTrue(device.top() instanceof HomeActivity);

        device.tap("Install profile");
        // Continue on the method screen leads to the QR scanner.
        device.tap("Continue");
        assertTrue(device.top() instanceof EnrollmentScanQRActivity);
    }

    @Test
    public void drawerOpensEachScreen() {
        // Pairs of drawer label and the simple class name of the activity it should open; the
        // drawer must hold exactly these four items.
        String[][] items = {{"Install profile", "EnrollmentSelectMethodActivity"}, {"Settings", "GlobalSettingsActivity"},
                {"About Security", "AboutActivity"}, {"Licenses", "LicensesActivity"}};
        assertEquals(items.length, device.drawer().size());
        for (String[] item : items) {
            device.drawer(item[0]);
            assertEquals(item[1], device.top().getClass().getSimpleName());
            // Going back returns to Home, so each drawer item is opened from the same place.
            device.back();
        }
        device.drawer("Licenses");
        assertTrue(((TextView) device.top().findViewById(R.id.text)).getText().toString().contains("Jackson"));
    }

    @Test
    public void settingsSwitchIsSavedAndReadBackByHome() throws Exception {
        // An expired PKI profile: shown on Home only while the setting says so.
        StorageAndroid storage = new StorageAndroid(RuntimeEnvironment.getApplication());
        ProfilePKI profile = new ProfilePKI();
        profile.id = "p1";
        profile.issuer = "Acme";
        profile.username = "alice";
        PKIData data = new PKIData();
        RSAKeyPair keys = RSA.generateKeyPair(1024);
        data.private_key = keys.getPrivateKey();
        data.public_key = keys.getPublicKey();
        // This certificate is what makes the profile count as expired here, so Home lists it only
        // while expired profiles are shown.
        data.certificate = Certificate.generate("Acme", "alice", 0, 1000, keys);
        storage.putProfile(profile);
        storage.putPKIDataForAuthentication(profile, data);
        // Leaving and relaunching makes Home read the profile just stored; expired profiles are
        // shown until the setting changes, so Acme appears.
        device.back();
        device.launch(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
        assertNotNull(device.find("Acme"));

        device.drawer("Settings");
        assertNotNull(device.find("Expired profiles are shown"));
        // One tap turns the setting off, and both the switch label and the stored GlobalSettings
        // value must change.
        device.tap("Show expired profiles");
        assertNotNull(device.find("Expired profiles are hidden"));
        assertFalse(new GlobalSettings(RuntimeEnvironment.getApplication()).getShowExpiredProfiles());
        device.back();
        // With expired profiles hidden, Home has no profile to show and falls back to the welcome
        // text.
        assertNotNull(device.find("Welcome to Security"));

        device.drawer("Settings");
        // Reopening settings shows the saved value, not the default one.
        assertNotNull(device.find("Expired profiles are hidden"));
    }

    @Test
    public void aboutShowsTextWebPageVersionAndDeveloperScreen() {
        device.drawer("About Security");
        assertEquals("About Security", device.top().getTitle().toString());
        assertNotNull(device.find("v1.0"));
        // Tapping the web page text sends an intent out of the app, and that intent's data must be
        // the same address.
        device.tap(AppString.getWebPage(device.top()));
        assertEquals(AppString.getWebPage(device.top()), device.outside.get(0).getData().toString());

        // Six taps on the version keep the About screen on top; the seventh tap opens the
        // developer screen.
        for (int i = 0; i < 6; i++) {
            device.tap("v1.0");
        }
        assertTrue(device.top() instanceof AboutActivity);
        device.tap("v1.0");
        assertTrue(device.top() instanceof DeveloperActivity);
    }

    @Test
    public void developerScreenShowsAndClearsPushTokens() {
        ProfilePush push = new ProfilePush();
        // A stored push profile gives the developer screen a token to list.
        push.token = "token-1";
        new StorageAndroid(RuntimeEnvironment.getApplication()).putProfilePush(push);
        // The Firebase token is read before anything is cleared, so the test can tell later
        // whether it changed.
        String token = pushToken();
        DeveloperActivity.navigateTo(device.top());
        device.settle();

        device.tap("Display push tokens");
        assertTrue(device.top() instanceof MoreInfoActivity);
        assertTrue(((TextView) device.top().findViewById(R.id.text)).getText().toString().contains("Token: token-1"));
        device.back();

        device.tap("Clear push tokens");
        // Answering No must leave the instance token as it was.
        device.tap("No");
        assertEquals(token, pushToken());
        device.tap("Clear push tokens");
        assertNotNull(device.find("Delete push tokens?"));
        device.tap("Yes");
        // After Yes the instance token must change, but the change arrives asynchronously, so the
        // test polls for up to 5000 ms.
        assertTrue(device.waitFor(() -> !token.equals(pushToken()), 5000));
    }

    /**
     * Asks Firebase for the instance ID, waits up to 5 seconds for the task, then reads its token;
     * getResult throws if the task has not finished or has failed.
     */
    private String pushToken() {
        Task<InstanceIdResult> task = FirebaseInstanceId.getInstance().getInstanceId();
        device.waitFor(task::isComplete, 5000);
        return task.getResult().getToken();
    }
}
