/*
 * Asks for a fingerprint before an assignment is confirmed. onCreate reads the assignment, profile
 * and form data from the extras and enables the use-PIN button according to the profile's lock. On
 * success the stored fingerprint password becomes the PIN for the confirm screen. On an error a
 * message is shown and the screen stays open. Choosing the PIN instead opens the PIN screen, and
 * that path and success both close this screen.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.Dialog;
import com.fenletix.onetouch.pki.Assignment;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;

public class AssignmentFingerprintActivity extends BaseFingerprintActivity {
	private Storage storage;
	private static final String EXTRA_ASSIGNMENT = "assignment";
	private static final String EXTRA_PROFILE = "profile";
	private static final String EXTRA_FORM_DATA = "formData";
	private Assignment assignment;
	private ProfilePKI profile;
	private String formData;



	public static void navigateTo(Activity activity, Assignment assignment, ProfilePKI profile, String formData) {
		try {
			Intent intent = new Intent(activity, AssignmentFingerprintActivity.class);
			intent.putExtra(EXTRA_ASSIGNMENT, assignment.toJson());
			intent.putExtra(EXTRA_PROFILE, profile.toJson());
			intent.putExtra(EXTRA_FORM_DATA, formData);
			activity.startActivity(intent);
		} catch (Exception e) {
			Dialog.showError(activity, R.style.MyAlertDialogStyle, e.getMessage());
		}
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			storage = new StorageAndroid(this);
			assignment = Assignment.parseJson(getIntent().getStringExtra(EXTRA_ASSIGNMENT).getBytes());
			profile = ProfilePKI.parseJson(getIntent().getStringExtra(EXTRA_PROFILE).getBytes());
			formData = getIntent().getStringExtra(EXTRA_FORM_DATA);

			enableUsePinButton(profile.lock);
		} catch (Exception e) {
			Dialog.showErrorAndFinish(this, R.style.MyAlertDialogStyle, e.getMessage());
		}
	}

	@Override
	public void fingerprintSuccess() {
		try {
			// If reading the password or navigating throws, the dialog shows and the screen stays,
			// so the user can try again or switch to the PIN.
			String fingerprintPassword = storage.getFingerprintPassword(profile);
			AssignmentConfirmActivity.navigateTo(this, assignment, profile, formData, fingerprintPassword);
			finish();
		} catch (Exception e) {
			Dialog.showError(this, R.style.MyAlertDialogStyle, e.getMessage());
		}
	}

	@Override
	public void fingerprintError(String result) {
		// The result text is not shown; the user always sees the same fixed message.
		Dialog.showError(this, R.style.MyAlertDialogStyle,
			getString(R.string.fingerprint_authentication_error_message));
	}

	@Override
	public void fingerprintUsePINPressed() {
		AssignmentPINActivity.navigateTo(this, assignment, profile, formData);
		finish();
	}
}
