/*
 * Asks for a new PIN during enrollment, with the result's profile lock added to the intent for the
 * password screen. Once the PIN is entered, it goes to the fingerprint offer only when
 * BaseFingerprintActivity.checkHardwareAndEnrollment passes and the lock says TRUE_PROMPT.
 * Otherwise it stores the enrollment with the PIN directly.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.Dialog;
import com.fenletix.onetouch.enrollment.EnrollmentResult;
import com.fenletix.onetouch.profile.AllowFingerprintScanner;

public class EnrollmentPINActivity extends BasePasswordActivity {

    private static final String EXTRA_RESULT = "enrollmentresult";
    private EnrollmentResult enrollmentResult;

    public static void navigateTo(final Activity activity, final EnrollmentResult enrollmentResult) {
		try {
			final Intent intent = new Intent(activity, EnrollmentPINActivity.class);
			intent.putExtra(EXTRA_RESULT, enrollmentResult.toJson());
			addProfileLock(intent, enrollmentResult.toProfileLock());
			activity.startActivity(intent);
		} catch (final Exception e) {
			Dialog.showError(activity, R.style.MyAlertDialogStyle, e.getMessage());
		}
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setPinMode(PasswordMode.NEW_PASSWORD);
    	try {
			// On a missing extra or bad JSON the error dialog finishes this screen.
			enrollmentResult = EnrollmentResult.parseJson(getIntent().getStringExtra(EXTRA_RESULT).getBytes());
    	} catch (final Exception e) {
    		Dialog.showErrorAndFinish(this, R.style.MyAlertDialogStyle, e.getMessage());
    	}
    }

	@Override
	public void pinCompleted(final String pin) {
		//check suitability
		final boolean isFingerprintAvailable = BaseFingerprintActivity.checkHardwareAndEnrollment(this);
		// Both conditions must hold: TRUE_PROMPT on a device where the hardware check fails still
		// skips the fingerprint step.
		final boolean isFingerprintAllowed = enrollmentResult.toProfileLock().allow_fingerprint_scanner == AllowFingerprintScanner.TRUE_PROMPT;
        final boolean isFingerprintSuitable = isFingerprintAvailable && isFingerprintAllowed;

        if (isFingerprintSuitable) {
            EnrollmentUseFingerprintActivity.navigateTo(this, enrollmentResult, pin);
            finish();
        }
        else {
        	EnrollmentDoneActivity.navigateTo(this, enrollmentResult, pin, false);
        	finish();
        }
	}

}
