/*
 * Runs a profile action after fingerprint authentication. The profile and the action travel as
 * JSON intent extras and are parsed in onCreate. On a successful scan, the stored fingerprint
 * password unlocks the action. The user can switch to the PIN screen instead.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.Dialog;
import com.fenletix.onetouch.pki.Action;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;

public class ActionFingerprintActivity extends BaseFingerprintActivity {

    private static final String EXTRA_PROFILE = "profile";
    private static final String EXTRA_ACTION = "action";

    private ProfilePKI profile;
    private Action action;

    private Storage storage;

    /**
     * If serialization or starting the activity fails, an error dialog is shown on the caller and
     * this screen never opens.
     */
    public static void navigateTo(Activity parentActivity, ProfilePKI profile, Action action) {
        try {
            Intent intent = new Intent(parentActivity, ActionFingerprintActivity.class);
            intent.putExtra(EXTRA_PROFILE, profile.toJson());
            intent.putExtra(EXTRA_ACTION, action.toJson());
            parentActivity.startActivity(intent);
        } catch (Exception e) {
            Dialog.showError(parentActivity, R.style.MyAlertDialogStyle, e.getMessage());
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            storage = new StorageAndroid(this);

            // A missing extra makes getStringExtra return null, which throws here and ends the
            // screen through the error dialog.
            profile = ProfilePKI.parseJson(getIntent().getStringExtra(EXTRA_PROFILE).getBytes());
            action = Action.parseJson(getIntent().getStringExtra(EXTRA_ACTION).getBytes());

            // Passes the profile's lock to the base class's setup of the use-PIN button.
            enableUsePinButton(profile.lock);
        } catch (Exception e) {
            Dialog.showErrorAndFinish(this, R.style.MyAlertDialogStyle, e.getMessage());
        }
    }

    @Override
    public void fingerprintSuccess() {
        try {
            String password = storage.getFingerprintPassword(profile);
            PerformAction performAction = new PerformAction(this);
            performAction.withPassword(password).perform(profile, action);
            // Finishes only when the action succeeds; on failure the screen stays open behind the
            // error dialog.
            finish();
        } catch (Exception e) {
            Dialog.showError(this, R.style.MyAlertDialogStyle, e.getMessage());
        }
    }

    @Override
    public void fingerprintError(String reason) {
        System.out.println("FingerprintError: " + reason);
        // In debug mode the failure goes only to standard output.
        if (!isDebugMode()) {
            Dialog.showError(this, R.style.MyAlertDialogStyle, getString(R.string.fingerprint_authentication_error_message));
        }
    }

    @Override
    public void fingerprintUsePINPressed() {
        ActionPINActivity.navigateTo(this, profile, action);
        // Finished so that going back from the PIN screen skips this one.
        finish();
    }

}
