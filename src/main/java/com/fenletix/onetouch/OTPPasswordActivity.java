/*
 * Asks for the password before the code screen and counts attempts. navigateTo also passes the
 * lock settings of the PKI profile when paired, or of the OATH profile otherwise. pinVerify checks
 * the password against the OATH profile, records the result on the lock-keeping profile and saves
 * it at once. Too many failures lead to the data-erase screen; otherwise a toast may show the
 * attempts left. pinCompleted forwards the password to OTPActivity and closes this screen.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.Dialog;
import com.fenletix.android.util.ToastHandler;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.profile.ProfileOATH;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;

public class OTPPasswordActivity extends BasePasswordActivity {

    private static final String EXTRA_PROFILE = "profile";
    private static final String EXTRA_PROFILE_PKI = "profile_pki";

    private ProfileOATH profile;
    private ProfilePKI profilePki;
    private Storage storage;

    public static void navigateTo(Activity currentActivity, ProfileOATH profile,
            ProfilePKI profilePki) {
        try {
            Intent intent = new Intent(currentActivity, OTPPasswordActivity.class);
            intent.putExtra(EXTRA_PROFILE, profile.toJson());
            if (profilePki != null) {
                intent.putExtra(EXTRA_PROFILE_PKI, profilePki.toJson());
            }
            // Passes the lock settings of the profile that keeps the lock information (the paired
            // PKI profile, if any) so the base screen can enforce them.
            addProfileLock(intent, profilePki != null ? profilePki.lock : profile.lock);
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
            // Set before parsing, so the entry mode is in place even when parsing then fails and
            // the error dialog finishes the screen.
            setPinMode(BasePasswordActivity.PasswordMode.ENTER_PASSWORD);
            profile = ProfileOATH.parseJson(getIntent()
                    .getStringExtra(EXTRA_PROFILE).getBytes());
            if (getIntent().hasExtra(EXTRA_PROFILE_PKI)) {
                profilePki = ProfilePKI.parseJson(getIntent()
                        .getStringExtra(EXTRA_PROFILE_PKI).getBytes());
            }
        } catch (Exception e) {
            Dialog.showErrorAndFinish(this, R.style.MyAlertDialogStyle, e.getMessage());
        }
    }

    @Override
    public boolean pinVerify(final String password) {
        // The password is checked against the OATH profile, but when a PKI profile is paired, the
        // attempt counts are kept on that profile.
        if (storage.isPasswordCorrect(profile, password)) {
            profileThatKeepsLockInformation().registerCorrectAttempt();
            // Saved after every attempt, right or wrong, so the count survives the screen or app
            // being closed.
            storage.putProfile(profileThatKeepsLockInformation());
            return true;
        } else {
            profileThatKeepsLockInformation().registerIncorrectAttempt();
            storage.putProfile(profileThatKeepsLockInformation());
            // The erase check comes first; when it triggers, no attempts-left toast is shown, and
            // false is still returned.
            if (profileThatKeepsLockInformation().shouldEraseData()) {
                DeleteProfileIncorrectAttemptsActivity.navigateTo(this, profileThatKeepsLockInformation());
            } else if (profileThatKeepsLockInformation().shouldShowIncorrectAttempt()) {
                ToastHandler.show(this,
                    AppString.getAttemptsLeftString(this, profileThatKeepsLockInformation()));
            }
            return false;
        }
    }
    
    @Override
    public void pinCompleted(String password) {
        // The accepted password travels in an intent extra so OTPActivity can read the token.
        OTPActivity.navigateTo(this, profile, profilePki, password);
        finish();
    }
    
    /**
     * Same choice as OTPActivity.getLeadingProfile: the PKI profile when paired, otherwise the
     * OATH profile.
     */
    private Profile profileThatKeepsLockInformation() {
        if (profilePki != null) {
            return profilePki;
        } else {
            return profile;
        }
    }
    
}
