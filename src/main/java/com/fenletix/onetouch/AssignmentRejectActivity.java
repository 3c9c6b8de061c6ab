/*
 * Progress screen that sends an assignment's rejection. navigateTo passes the assignment and
 * profile as JSON extras. onCreate parses them and starts RejectAssignmentASync with the profile's
 * authentication data from storage, a challenge store and
 * Constants.SHORTEST_TIME_ASSIGNMENT_CONFIRM. The task reports back through the Listener methods:
 * on success the screen closes on the UI thread, and on failure an ErrorDialog shows the message.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.Dialog;
import com.fenletix.onetouch.pki.Assignment;
import com.fenletix.onetouch.pki.RejectAssignmentASync;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorageAndroid;
import com.fenletix.onetouch.storage.StorageAndroid;

/**
 * Shows progress while the assignment's rejection is sent to the server.
 */
public class AssignmentRejectActivity extends BaseProgressActivity implements RejectAssignmentASync.Listener {

    private static final String EXTRA_ASSIGNMENT = "assignment";
    private static final String EXTRA_PROFILE = "profile";

    public static void navigateTo(Activity activity, Assignment assignment, ProfilePKI profile) {
        try {
            Intent intent = new Intent(activity, AssignmentRejectActivity.class);
            intent.putExtra(EXTRA_ASSIGNMENT, assignment.toJson());
            intent.putExtra(EXTRA_PROFILE, profile.toJson());
            activity.startActivity(intent);
        } catch (Exception e) {
            Dialog.showError(activity, R.style.MyAlertDialogStyle, e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setProgressText(getString(R.string.connecting));
        try {
            Assignment assignment = Assignment.parseJson(getIntent().getStringExtra(EXTRA_ASSIGNMENT).getBytes());
            ProfilePKI profile = ProfilePKI.parseJson(getIntent().getStringExtra(EXTRA_PROFILE).getBytes());
            // The task starts at once with this screen as its listener, so its callbacks can
            // arrive while the progress text is showing.
            new RejectAssignmentASync(ConnectionFactoryInstance.get(), profile,
                    new StorageAndroid(this).getPKIDataForAuthentication(profile), new ChallengeStorageAndroid(this),
                    assignment, this, Constants.SHORTEST_TIME_ASSIGNMENT_CONFIRM).start();
        } catch (Exception e) {
            // Bad or missing extras, or a failure building or starting the task, show an error and
            // close the screen.
            Dialog.showErrorAndFinish(this, R.style.MyAlertDialogStyle, e.getMessage());
        }
    }

    @Override
    public void rejectAssignmentSuccess() {
        // The callback may come off the main thread, so finish is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void rejectAssignmentFailed(String message) {
        new ErrorDialog(this, message).showErrorDialog();
    }
}
