/*
 * Sends the confirmation of an assignment and waits for the result behind a progress screen.
 * onCreate reads the assignment, profile, form data and PIN from the extras, loads the
 * authentication PKI data and the signing PKI data unlocked with that PIN, and starts
 * ConfirmAssignmentASync with this activity as its listener. On success the assignment's completed
 * action runs if it is supported, and the screen closes. On failure a dialog offers OK or more
 * info, and both close the screen. onDestroy stops a confirmation that is still running.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.Dialog;
import com.fenletix.onetouch.pki.Assignment;
import com.fenletix.onetouch.pki.ConfirmAssignmentASync;
import com.fenletix.onetouch.pki.PKIData;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorageAndroid;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;

public class AssignmentConfirmActivity extends BaseProgressActivity implements ConfirmAssignmentASync.Listener {
	private static final String ASSIGNMENT = "assignment";
	private static final String PROFILE = "profile";
	private static final String FORMDATA = "formdata";
	private static final String PIN = "pin";
	private Assignment assignment;
	private ProfilePKI profile;
	private PKIData pkiDataAuth;
	private PKIData pkiDataSign;
	private String formData;
	private String pin;
	private ConfirmAssignmentASync confirm;


	public static void navigateTo(Activity activity, Assignment assignment, ProfilePKI profile, String formData, String pin) {
		try {
			Intent intent = new Intent(activity, AssignmentConfirmActivity.class);
			intent.putExtra(ASSIGNMENT, assignment.toJson());
			intent.putExtra(PROFILE, profile.toJson());
			intent.putExtra(FORMDATA, formData);
			intent.putExtra(PIN, pin);
			activity.startActivity(intent);
		} catch (Exception e) {
			Dialog.showError(activity, R.style.MyAlertDialogStyle, e.getMessage());
		}
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			Storage storage = new StorageAndroid(this);

			setProgressText(getString(R.string.connecting));

			if (getIntent() != null) {
				profile = ProfilePKI.parseJson(getIntent().getStringExtra(PROFILE).getBytes());
				assignment = Assignment.parseJson(getIntent().getStringExtra(ASSIGNMENT).getBytes());
				formData = getIntent().getStringExtra(FORMDATA);
				pin = getIntent().getStringExtra(PIN);
				pkiDataAuth = storage.getPKIDataForAuthentication(profile);
				// The PIN may be the typed PIN, the stored fingerprint password, or the default
				// PIN used for profiles without a password.
				pkiDataSign = storage.getPKIDataForSigning(profile, pin);
			}

			// A screen made again (after a rotation, say) sends no second confirmation; the first
			// screen's confirmation was stopped with it, so this one closes.
			if (savedInstanceState == null) {
				confirm();
			} else {
				finish();
			}

		} catch (Exception e) {
			Dialog.showErrorAndFinish(this, R.style.MyAlertDialogStyle, e.getMessage());
		}
	}

	private void confirm() {
		confirm = new ConfirmAssignmentASync(ConnectionFactoryInstance.get(),
			profile, pkiDataAuth, pkiDataSign, new ChallengeStorageAndroid(this), assignment, formData, this, Constants.SHORTEST_TIME_ASSIGNMENT_CONFIRM);

		confirm.start();
	}

	@Override
	protected void onDestroy() {
		// Because of this stop, a screen torn down by a rotation cancels its request, and the new
		// screen closes without sending again.
		super.onDestroy();
		if (confirm != null) {
			confirm.stop();
		}
	}

	@Override
	public void confirmAssignmentSuccess() {
		performAction();

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AssignmentConfirmActivity.this.finish();
			}
		});
	}

	private void performAction() {
		// Runs only when a completed action exists and is supported, and it uses the same PIN as
		// its password.
		if (assignment.completed != null && assignment.completed.isSupportedAction()) {
			new PerformAction(this).withPassword(pin).perform(profile, assignment.completed);
		}
	}

	@Override
	public void confirmAssignmentFailed(final String statusData) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AssignmentConfirmActivity.this.showFailedDialog(statusData);
			}
		});
	}

	/**
	 * Both buttons close the screen; more info first opens a log screen that shows the status
	 * data.
	 */
	public void showFailedDialog(final String statusData) {
		Dialog.show(this, R.style.MyAlertDialogStyle,
			getString(R.string.error), getString(R.string.error_occured),
			getString(R.string.ok), new Dialog.Listener() {
				@Override
				public void buttonPressed() {
					AssignmentConfirmActivity.this.finish();
				}
			},
			getString(R.string.more_info), new Dialog.Listener() {
				@Override
				public void buttonPressed() {
					showMoreInfo(statusData);
					AssignmentConfirmActivity.this.finish();
				}
			}
		);
	}

	private void showMoreInfo(final String statusData) {
		MoreInfoActivity.navigateTo(
			AssignmentConfirmActivity.this,
			getString(R.string.app_name) + "- log",
			statusData);
	}
}
