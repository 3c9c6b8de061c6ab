/*
 * Offers fingerprint use for a new enrollment: the result and the chosen password arrive as
 * extras, and each outcome hands them to EnrollmentDoneActivity. Only fingerprintSuccess stores
 * with the fingerprint flag set, while a fingerprint error or the use-PIN button still completes
 * the enrollment with the password alone.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.Dialog;
import com.fenletix.onetouch.enrollment.EnrollmentResult;

public class EnrollmentFingerprintActivity extends BaseFingerprintActivity {

	private static final String EXTRA_ENROLLMENT_RESULT = "enrollment_result";
	private static final String EXTRA_PASSWORD = "password";

	private EnrollmentResult result;
	private String password;

	public static void navigateTo(final Activity activity, final EnrollmentResult enrollmentResult, final String password) {
		try {
			final Intent intent = new Intent(activity, EnrollmentFingerprintActivity.class);
			intent.putExtra(EXTRA_ENROLLMENT_RESULT, enrollmentResult.toJson());
			intent.putExtra(EXTRA_PASSWORD, password);
			activity.startActivity(intent);
		}
		catch (final Exception e) {
			Dialog.showError(activity, R.style.MyAlertDialogStyle, e.getMessage());
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A missing extra or bad JSON ends in an error dialog that finishes this screen.
			result = EnrollmentResult.parseJson(getIntent()
					.getStringExtra(EXTRA_ENROLLMENT_RESULT).getBytes());
			password = getIntent().getStringExtra(EXTRA_PASSWORD);
			enableUsePinButton(result.toProfileLock());
		} catch (final Exception e) {
			Dialog.showErrorAndFinish(this, R.style.MyAlertDialogStyle, e.getMessage());
		}
   }

	@Override
	public void fingerprintSuccess() {
    	EnrollmentDoneActivity.navigateTo(this, result, password, true);
    	finish();
	}

	@Override
	public void fingerprintError(final String error) {
    	// A failure does not abort the enrollment; the profiles are still stored, just without a
    	// fingerprint password.
    	EnrollmentDoneActivity.navigateTo(this, result, password, false);
    	finish();
	}

	@Override
	public void fingerprintUsePINPressed() {
    	EnrollmentDoneActivity.navigateTo(this, result, password, false);
    	finish();
	}
}
