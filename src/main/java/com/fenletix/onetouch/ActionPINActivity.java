/*
 * Runs a profile action after the user enters the profile's password or PIN. The profile and the
 * action arrive as JSON intent extras. pinVerify checks each entry against storage and records the
 * attempt. pinCompleted then performs the action with the accepted password and closes the screen.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.Dialog;
import com.fenletix.android.util.ToastHandler;
import com.fenletix.onetouch.pki.Action;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;

public class ActionPINActivity extends BasePasswordActivity {

    private static final String EXTRA_PROFILE = "profile";
    private static final String EXTRA_ACTION = "action";

    private ProfilePKI profile;
    private Action action;

    private Storage storage;

    public static void navigateTo(Activity parentActivity, ProfilePKI profile, Action action) {
        try {
            Intent intent = new Intent(parentActivity, ActionPINActivity.class);
            intent.putExtra(EXTRA_PROFILE, profile.toJson());
            intent.putExtra(EXTRA_ACTION, action.toJson());
            // The profile's lock goes to addProfileLock together with the intent before the
            // activity starts.
            addProfileLock(intent, profile.lock);
            parentActivity.startActivity(intent);
        } catch (Exception e) {
            Dialog.showError(parentActivity, R.style.MyAlertDialogStyle, e.getMessage());
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            storage = new StorageAndroid(this);

            // Set before parsing, so the mode is in place even if parsing fails and the screen
            // finishes.
            setPinMode(PasswordMode.ENTER_PASSWORD);
            profile = ProfilePKI.parseJson(getIntent().getStringExtra(EXTRA_PROFILE).getBytes());
            action = Action.parseJson(getIntent().getStringExtra(EXTRA_ACTION).getBytes());
        } catch (Exception e) {
            Dialog.showErrorAndFinish(this, R.style.MyAlertDialogStyle, e.getMessage());
        }
    }

    @Override
    public boolean pinVerify(String password) {
        // Both branches save the profile right after updating the attempt count, so the count
        // survives the screen closing.
        boolean passwordIsCorrect = storage.isPasswordCorrect(profile, password);
        if (passwordIsCorrect) {
            profile.registerCorrectAttempt();
            storage.putProfile(profile);
            return true;
        } else {
            profile.registerIncorrectAttempt();
            storage.putProfile(profile);
            // Erasing takes precedence: once the limit is reached, the delete screen opens and no
            // attempts-left toast is shown.
            if (profile.shouldEraseData()) {
                DeleteProfileIncorrectAttemptsActivity.navigateTo(this, profile);
            } else if (profile.shouldShowIncorrectAttempt()) {
                ToastHandler.show(this, AppString.getAttemptsLeftString(this, profile));
            }
            return false;
        }
    }

    @Override
    public void pinCompleted(String password) {
        // Uses the password that was just verified rather than one read from storage.
        PerformAction performAction = new PerformAction(this);
        performAction.withPassword(password).perform(profile, action);
        finish();
    }

}
