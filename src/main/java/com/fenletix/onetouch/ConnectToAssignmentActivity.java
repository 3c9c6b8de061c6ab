/*
 * Progress screen that connects a PKI profile to a server assignment named by a command URL.
 * navigateTo packs the profile JSON, command URL text, app id and launch mode into extras, and
 * onCreate rebuilds them. startPKIAssign then hands the connection factory, stored PKI data,
 * command id, launch mode and challenge storage to ConnectToAndGetAssignmentASync, with this
 * activity as listener. On success the flow moves on to AssignmentActivity. On failure an error
 * dialog is shown. An exception while reading the extras shows an error and finishes the activity.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.Dialog;
import com.fenletix.onetouch.enrollment.CommandUrl;
import com.fenletix.onetouch.http.FixedHeadersConnectionFactory;
import com.fenletix.onetouch.pki.Assignment;
import com.fenletix.onetouch.pki.ConnectToAndGetAssignmentASync;
import com.fenletix.onetouch.pki.ConnectToAssignmentException;
import com.fenletix.onetouch.pki.LaunchMode;
import com.fenletix.onetouch.pki.PKIData;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorage;
import com.fenletix.onetouch.storage.ChallengeStorageAndroid;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;

public class ConnectToAssignmentActivity extends BaseProgressActivity implements ConnectToAndGetAssignmentASync.Listener {

    /**
     * Extra keys shared only by navigateTo and onCreate. Each value is stored as a string and
     * parsed back in onCreate.
     */
    private static final String EXTRA_COMMAND_URL = "extra_command_url";
    private static final String EXTRA_APP_ID = "extra_app_id";
    private static final String EXTRA_LAUNCH_MODE = "extra_launch_mode";
    private static final String EXTRA_PROFILE = "extra_profile";

    private Storage storage;
    private ChallengeStorage challengeStorage;

    /**
     * Parsed command URL: id selects the assignment, and return_url, when present, redirects where
     * completion goes.
     */
    private CommandUrl commandUrl;
    private String appId;
    private LaunchMode launchMode;
    private ProfilePKI profile;

    public static void navigateTo(Activity activity, ProfilePKI profile, CommandUrl commandUrl, String appId, LaunchMode launchMode) {
        Intent intent = new Intent(activity, ConnectToAssignmentActivity.class);
        intent.putExtra(EXTRA_PROFILE, profile.toJson());
        intent.putExtra(EXTRA_COMMAND_URL, commandUrl.toString());
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_LAUNCH_MODE, launchMode.toString());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storage = new StorageAndroid(this);
        challengeStorage = new ChallengeStorageAndroid(this);

        setProgressText(getString(R.string.connecting));

        try {
            commandUrl = new CommandUrl(getIntent().getStringExtra(EXTRA_COMMAND_URL));
            appId = getIntent().getStringExtra(EXTRA_APP_ID);
            launchMode = LaunchMode.parse(getIntent().getStringExtra(EXTRA_LAUNCH_MODE));
            profile = ProfilePKI.parseJson(getIntent().getStringExtra(EXTRA_PROFILE).getBytes());
            // Runs only after all four fields parse, because startPKIAssign reads profile,
            // commandUrl and launchMode.
            startPKIAssign();

        } catch (Exception e) {
            Dialog.showErrorAndFinish(this, R.style.MyAlertDialogStyle, e.getMessage());
        }
    }

    private void startPKIAssign() {
        // Each call builds a new factory wrapper that carries the fixed headers current at this
        // moment.
        FixedHeadersConnectionFactory connectionFactory = ConnectionFactoryInstance.get();
        PKIData pkiData = storage.getPKIDataForAuthentication(profile);

        ConnectToAndGetAssignmentASync connectToAndGetAssignmentASync = new ConnectToAndGetAssignmentASync(connectionFactory, profile, pkiData, commandUrl.id, launchMode, challengeStorage, this);
        // The outcome comes back through pkiAssignSuccess or pkiAssignFailed on this listener.
        connectToAndGetAssignmentASync.start();
    }


    @Override
    public void pkiAssignSuccess(Assignment assignment) {
        // If the command URL has a return_url, the assignment's completion is replaced with type
        // "open", that URL and the caller's app id. Otherwise the completion received from the
        // server is left as it is.
        if (commandUrl != null) {
            if (commandUrl.return_url != null) {
                assignment.completed.type = "open";
                assignment.completed.url = commandUrl.return_url;
                assignment.completed.android_application_id = appId;
            }
        }
        AssignmentActivity.navigateTo(this, assignment, profile);
        // Finishing removes this progress screen, so going back does not land on it.
        finish();
    }

    @Override
    public void pkiAssignFailed(ConnectToAssignmentException e) {
        // Concatenating with "" turns the exception into its string form for the dialog text.
        new ErrorDialog(this, "" + e).showErrorDialog();
    }
}
