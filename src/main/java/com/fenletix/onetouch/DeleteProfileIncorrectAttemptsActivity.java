/*
 * Progress screen that deletes a profile both locally and on the server. navigateTo accepts a
 * single profile and serializes it as a one-element ProfilePKIList in JSON. onCreate parses that
 * list and starts DeleteProfilesLocalAndFromServerASync with storage, challenge storage and this
 * activity as listener. On success the callback switches to the UI thread, opens the done screen
 * and finishes. Failures while building the intent or parsing the extra show an error dialog and
 * finish.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.Dialog;
import com.fenletix.onetouch.pki.DeleteProfilesLocalAndFromServerASync;
import com.fenletix.onetouch.pki.ProfilePKIList;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.storage.ChallengeStorageAndroid;
import com.fenletix.onetouch.storage.StorageAndroid;

import java.util.ArrayList;
import java.util.List;

public class DeleteProfileIncorrectAttemptsActivity extends BaseProgressActivity implements DeleteProfilesLocalAndFromServerASync.Listener {

    private List<Profile> profilesToDelete;

    private static final String PROFILES = "profiles";

    public static void navigateTo(Activity activity, Profile profile) {
        try {
            List<Profile> profiles = new ArrayList<Profile>();
            profiles.add(profile);

            Intent intent = new Intent(activity, DeleteProfileIncorrectAttemptsActivity.class);
            // The single profile is wrapped in a list because both the extra's JSON form and the
            // async task work with lists.
            intent.putExtra(PROFILES, new ProfilePKIList(profiles).toJson());
            activity.startActivity(intent);
        } catch (Exception e) {
            // The "-1" and "-2" suffixes in these messages tell which step failed: starting this
            // screen or reading its extra.
            Dialog.showErrorAndFinish(activity, R.style.MyAlertDialogStyle, "DeleteProfileIncorrectAttemptsActivity-1: " + e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setProgressText(getString(R.string.connecting));

        try {
            profilesToDelete = ProfilePKIList.parseJson(getIntent().getStringExtra(PROFILES).getBytes()).array;

            deleteProfiles();
        } catch (Exception e) {
            Dialog.showErrorAndFinish(this, R.style.MyAlertDialogStyle, "DeleteProfileIncorrectAttemptsActivity-2: " + e.getMessage());
        }

    }

    private void deleteProfiles() {
        DeleteProfilesLocalAndFromServerASync deleteProfilesASync = new DeleteProfilesLocalAndFromServerASync(ConnectionFactoryInstance.get(), new StorageAndroid(this), profilesToDelete, new ChallengeStorageAndroid(this), this);
        deleteProfilesASync.start();
    }

    @Override
    public void deleteProfilesLocalAndFromServerSuccess() {
        // runOnUiThread runs success on the main thread whichever thread delivers the callback,
        // since it navigates and finishes the activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                success();
            }
        });
    }

    private void success() {
        DeleteProfileIncorrectAttemptsDoneActivity.navigateTo(DeleteProfileIncorrectAttemptsActivity.this);
        finish();
    }

}
