/*
 * Screen that collects the PIN or password of a PKI profile before an assignment is confirmed.
 * navigateTo passes the assignment and profile as JSON extras, with the form data and the profile
 * lock. onCreate rebuilds them from the intent. pinVerify checks an entry, records the attempt on
 * the profile and stores it. pinCompleted hands the password on to AssignmentConfirmActivity and
 * closes this screen.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.Dialog;
import com.fenletix.android.util.ToastHandler;
import com.fenletix.onetouch.pki.Assignment;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;

/**
 * Asks for the profile's PIN or password, then confirms the assignment with it.
 */
public class AssignmentPINActivity extends BasePasswordActivity {

    private static final String EXTRA_ASSIGNMENT = "assignment";
    private static final String EXTRA_PROFILE = "profile";
    private static final String EXTRA_FORM_DATA = "formData";

    private Assignment assignment;
    private ProfilePKI profile;
    private String formData;
    private Storage storage;

    public static void navigateTo(Activity activity, Assignment assignment, ProfilePKI profile, String formData) {
        try {
            Intent intent = new Intent(activity, AssignmentPINActivity.class);
            intent.putExtra(EXTRA_ASSIGNMENT, assignment.toJson());
            intent.putExtra(EXTRA_PROFILE, profile.toJson());
            intent.putExtra(EXTRA_FORM_DATA, formData);
            addProfileLock(intent, profile.lock);
            activity.startActivity(intent);
        } catch (Exception e) {
            // Serialising can fail; the error is then shown on the calling screen and nothing is
            // started.
            Dialog.showError(activity, R.style.MyAlertDialogStyle, e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            storage = new StorageAndroid(this);
            setPinMode(PasswordMode.ENTER_PASSWORD);
            // A missing extra makes getStringExtra return null and getBytes throw, which ends the
            // screen with an error dialog.
            assignment = Assignment.parseJson(getIntent().getStringExtra(EXTRA_ASSIGNMENT).getBytes());
            profile = ProfilePKI.parseJson(getIntent().getStringExtra(EXTRA_PROFILE).getBytes());
            formData = getIntent().getStringExtra(EXTRA_FORM_DATA);
        } catch (Exception e) {
            Dialog.showErrorAndFinish(this, R.style.MyAlertDialogStyle, e.getMessage());
        }
    }

    @Override
    public boolean pinVerify(String password) {
        if (storage.isPasswordCorrect(profile, password)) {
            profile.registerCorrectAttempt();
            // Stored right away so the attempt count persists even if the screen is closed next.
            storage.putProfile(profile);
            return true;
        } else {
            profile.registerIncorrectAttempt();
            // The failed attempt is stored before the checks below, so they see the updated count.
            storage.putProfile(profile);
            // Erasing takes precedence over the attempts-left message; when neither applies the
            // entry just fails.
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
        AssignmentConfirmActivity.navigateTo(this, assignment, profile, formData, password);
        // finish removes this screen, so Back from the confirm screen does not return to the PIN
        // entry.
        finish();
    }
}
