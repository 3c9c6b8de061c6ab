/*
 * Gates the code screen behind a fingerprint check. navigateTo sends the profiles as JSON extras.
 * onCreate parses them and enables the PIN fallback button according to the OATH profile's lock
 * settings. On success, the password stored for fingerprint use is read for the OATH profile and
 * handed to OTPActivity, and this screen finishes. Pressing the PIN button switches to
 * OTPPasswordActivity with the same profiles.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.Dialog;
import com.fenletix.onetouch.profile.ProfileOATH;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;

public class OTPFingerprintActivity extends BaseFingerprintActivity {

    /**
     * Key written by this class's navigateTo and read only by its onCreate.
     */
    private static final String EXTRA_PROFILE = "profile";
    private static final String EXTRA_PROFILE_PKI = "profile_pki";

    private ProfileOATH profile;
    private ProfilePKI profilePki;
    private Storage storage;

    public static void navigateTo(Activity currentActivity, ProfileOATH profile,
            ProfilePKI profilePki) {
        try {
            Intent intent = new Intent(currentActivity, OTPFingerprintActivity.class);
            intent.putExtra(EXTRA_PROFILE, profile.toJson());
            if (profilePki != null) {
                intent.putExtra(EXTRA_PROFILE_PKI, profilePki.toJson());
            }
            currentActivity.startActivity(intent);
        } catch (Exception e) { 
            Dialog.showError(currentActivity, R.style.MyAlertDialogStyle, e.getMessage());  
        } 
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        try {
            storage = new StorageAndroid(this);
            profile = ProfileOATH.parseJson(getIntent()
                    .getStringExtra(EXTRA_PROFILE).getBytes());
            if (getIntent().hasExtra(EXTRA_PROFILE_PKI)) {
                profilePki = ProfilePKI.parseJson(getIntent()
                        .getStringExtra(EXTRA_PROFILE_PKI).getBytes());
            }
            // The OATH profile's lock decides the PIN button, whereas OTPPasswordActivity uses the
            // PKI profile's lock when one is paired.
            enableUsePinButton(profile.lock);
        } catch (Exception e) {
            Dialog.showErrorAndFinish(this, R.style.MyAlertDialogStyle, e.getMessage());
        }
        
    }
    
    @Override
    public void fingerprintSuccess() {
        try { 
            // The stored fingerprint password is used in place of a typed one to unlock the token
            // in OTPActivity.
            String password = storage.getFingerprintPassword(profile);
            OTPActivity.navigateTo(this, profile, profilePki, password);
            // Finishing here removes this screen from the back stack, so Back from the code screen
            // does not return to it.
            finish(); 
        } catch (Exception e) {
            // On failure the screen stays open, so the user can retry or switch to the PIN.
            Dialog.showError(this, R.style.MyAlertDialogStyle, e.getMessage());
        } 
    }

    @Override
    public void fingerprintError(String error) {
        // The sensor's error text is ignored; a fixed localized message is shown.
        Dialog.showError(this, R.style.MyAlertDialogStyle,
                getString(R.string.fingerprint_authentication_error_message));
    }
    
    @Override
    public void fingerprintUsePINPressed() {
        OTPPasswordActivity.navigateTo(this, profile, profilePki);
        finish();
    }
}
