/*
 * Handles replacing profiles already on the device. It rebuilds the enrollment result from its
 * JSON extra, asks ExistingProfiles which stored profiles match it, and deletes those from local
 * storage and from the server in a background task. When that task reports success, the enrollment
 * continues by the result's lock policy, the same way EnrollmentActivity continues for profiles
 * that do not exist yet.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.Dialog;
import com.fenletix.onetouch.enrollment.DefaultPin;
import com.fenletix.onetouch.enrollment.EnrollmentResult;
import com.fenletix.onetouch.pki.DeleteProfilesLocalAndFromServerASync;
import com.fenletix.onetouch.pki.ExistingProfiles;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.storage.ChallengeStorageAndroid;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;
import com.fenletix.util.TrueFalseOptional;

import java.util.List;

public class EnrollmentDeleteExistingProfilesActivity extends BaseProgressActivity implements DeleteProfilesLocalAndFromServerASync.Listener{

    private static final String ENROLLMENT_RESULT = "enrollmentresult";
    private EnrollmentResult enrollmentResult;

    public static void navigateTo(
		final Activity activity, final EnrollmentResult enrollmentResult
	) {
    	try {
	        final Intent intent = new Intent(activity, EnrollmentDeleteExistingProfilesActivity.class);
	        intent.putExtra(ENROLLMENT_RESULT, enrollmentResult.toJson());
	        activity.startActivity(intent);
    	} catch (final Exception e) {
    		Dialog.showErrorAndFinish(activity, R.style.MyAlertDialogStyle, "EnrollmentDeleteExistingProfilesActivity-1: " + e.getMessage());
    	}
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setProgressText(getString(R.string.connecting));
    	try {
			// Any failure in parsing, matching or starting the task shows an error and finishes
			// this activity.
			enrollmentResult = EnrollmentResult.parseJson(getIntent().getStringExtra(ENROLLMENT_RESULT).getBytes());
			final List<Profile> profiles = getProfilesToDelete();
			deleteProfiles(profiles);
    	}
    	catch(final Exception e) {
    		Dialog.showErrorAndFinish(this, R.style.MyAlertDialogStyle, "EnrollmentDeleteExistingProfilesActivity-1: " + e.getMessage());
    	}
    }

	private List<Profile> getProfilesToDelete() {
		// The profiles to delete are the stored ones that ExistingProfiles matches against the new
		// result.
		final Storage storage = new StorageAndroid(this);
		return ExistingProfiles.getExistingProfiles(storage, enrollmentResult);
	}


    private void deleteProfiles(final List<Profile> profiles) {
		final DeleteProfilesLocalAndFromServerASync task = new DeleteProfilesLocalAndFromServerASync(
			ConnectionFactoryInstance.get(),
			new StorageAndroid(this),
			profiles,
			new ChallengeStorageAndroid(this),
			this
		);
		task.start();
    }

	@Override
	public void deleteProfilesLocalAndFromServerSuccess() {
		// The task's callback is moved onto the UI thread before the next activity is started.
		runOnUiThread(new Runnable() {
			public void run() {
				successOnUIThread();
			}
		});
	}

	private void successOnUIThread() {
		// TRUE asks for a new PIN, FALSE stores at once with the default PIN and fingerprint off,
		// and any other value opens the use-PIN screen; each branch finishes this activity.
		if (enrollmentResult.toProfileLock().lock_required == TrueFalseOptional.TRUE) {
			EnrollmentPINActivity.navigateTo(this, enrollmentResult);
			finish();
		}
		else if (enrollmentResult.toProfileLock().lock_required == TrueFalseOptional.FALSE) {
			EnrollmentDoneActivity.navigateTo(this, enrollmentResult, DefaultPin.DEFAULT_PIN, false);
			finish();
		}
		else {
			EnrollmentUsePINActivity.navigateTo(this, enrollmentResult);
			finish();
		}
	}
}
