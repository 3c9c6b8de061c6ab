/*
 * Runs an enrollment from a URL taken from the launch intent. onCreate starts an EnrollmentASync
 * task with this activity as listener and a StringLogger that collects its log. On success the
 * callback moves to the UI thread, saves profile themes, then asks ExistingProfiles whether the
 * profiles are already on the device and opens the PIN, done, profile-exists or delete-expired
 * screen. On error the collected log sits behind the error dialog's more-info button, and every
 * path finishes this activity.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.Dialog;
import com.fenletix.log.StringLogger;
import com.fenletix.onetouch.enrollment.DefaultPin;
import com.fenletix.onetouch.enrollment.EnrollmentASync;
import com.fenletix.onetouch.enrollment.EnrollmentPKIResult;
import com.fenletix.onetouch.enrollment.EnrollmentResult;
import com.fenletix.onetouch.oath.EnrollmentOATHResult;
import com.fenletix.onetouch.pki.ExistingProfiles;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;
import com.fenletix.pushnotification.FirebasePushNotificationHandler;
import com.fenletix.util.TrueFalseOptional;
import com.fenletix.util.android.VerifyImageAndroid;

public class EnrollmentActivity extends BaseProgressActivity implements EnrollmentASync.Listener {
    private static final long SHORTEST_ENROLLMENT_TIME = 2000L;

    private static final String EXTRA_URL = "enrollmentUrl";

    /**
     * Used by the scan and manual screens; the URL travels as a string extra and is read back once
     * in onCreate.
     */
    public static void navigateTo(
        final Activity activity, final String enrollmentUrl
    ) {
        final Intent intent = new Intent(activity, EnrollmentActivity.class);
        intent.putExtra(EXTRA_URL, enrollmentUrl);
        activity.startActivity(intent);
    }

    private Storage storage;

    private StringLogger logger;
    private String enrollmentUrl;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        storage = new StorageAndroid(this);
        setProgressText(getString(R.string.connecting));
        // An exception while reading the extra or starting the task shows the error dialog, with
        // the exception message followed by its full text as the more-info log.
        try {
        	enrollmentUrl = getIntent().getStringExtra(EXTRA_URL);
        	startEnrollment();
		} catch (final Exception e) {
			showErrorDialog(e.getMessage() + "\n\n" + e);
		}
    }

   @Override
   protected void onResume() {
       super.onResume();
   }

   private void startEnrollment() {
       final VerifyImageAndroid verifyImage = new VerifyImageAndroid();
       // A fresh logger for each enrollment; enrollmentError reads it later, so it must be set
       // before the task starts.
       logger = new StringLogger();
       final EnrollmentASync task = new EnrollmentASync(
           ConnectionFactoryInstance.get(),
           new FirebasePushNotificationHandler(),
           DeviceInfoAndroid.get(this),
           verifyImage,
           enrollmentUrl,
           this,
           logger
       ).withTimeDelay(SHORTEST_ENROLLMENT_TIME);
       task.start();
   }

	@Override
	public void enrollmentSuccess(final EnrollmentResult enrollmentResult) {
		// Storage writes and starting the next activity happen on the UI thread, whichever thread
		// the task calls back on.
		runOnUiThread(new Runnable() {
			public void run() {
				enrollmentSuccessOnUIThread(enrollmentResult);
			}
		});
	}

	private void enrollmentSuccessOnUIThread(final EnrollmentResult enrollmentResult) {
		enrollmentResult.fromProfileLock(enrollmentResult.toProfileLock());

		//Store themes
		for (final EnrollmentOATHResult oathResult : enrollmentResult.enrollmentOATHResults) {
			// Each theme is stored under its profile and then cleared on the result, so the result
			// handed to later screens no longer carries it; PKI results below are treated the same
			// way.
			if (oathResult.theme != null) {
				storage.putTheme(oathResult.profile, oathResult.theme);
				oathResult.theme = null;
			}
		}
		for (final EnrollmentPKIResult pkiResult : enrollmentResult.enrollmentPkiResults) {
			if (pkiResult.theme != null) {
				storage.putTheme(pkiResult.profile, pkiResult.theme);
				pkiResult.theme = null;
			}
		}

		// DONT_EXIST follows the lock policy: TRUE asks for a new PIN, FALSE stores at once with
		// the default PIN and no fingerprint, any other value opens the use-PIN screen.
		switch(ExistingProfiles.check(storage, enrollmentResult)) {
			case DONT_EXIST:
				if (enrollmentResult.toProfileLock().lock_required == TrueFalseOptional.TRUE) {
					EnrollmentPINActivity.navigateTo(this, enrollmentResult);
				}
				else if (enrollmentResult.toProfileLock().lock_required == TrueFalseOptional.FALSE) {
					//Store profile.
					EnrollmentDoneActivity.navigateTo(this, enrollmentResult, DefaultPin.DEFAULT_PIN, false);
				} else {
					EnrollmentUsePINActivity.navigateTo(this, enrollmentResult);
				}
				break;
			case EXISTS:
				EnrollmentProfileExistsActivity.navigateTo(this, enrollmentResult);
				break;
			case EXISTS_EXPIRED:
				EnrollmentDeleteExistingProfilesActivity.navigateTo(this, enrollmentResult);
				break;
			default:
				//shouldn't be as it's covered
		}
		// Runs after every branch, so this progress screen is removed whichever screen was opened.
		finish();
	}

	@Override
	public void enrollmentError() {
		// The dialog body is generic text; the logger's content appears only if the user picks
		// more info.
		showErrorDialog(logger.toString());
	}

	public void showErrorDialog(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Dialog.show(EnrollmentActivity.this,
						R.style.MyAlertDialogStyle,
						getString(R.string.error),
						getString(R.string.error_occured),
						getString(R.string.ok),
						new Dialog.Listener() {
							@Override
							public void buttonPressed() {
								finish();
							}
						},
						getString(R.string.more_info),
						new Dialog.Listener() {
							@Override
							public void buttonPressed() {
								// Opens the log screen before finishing, so the log outlives this
								// activity.
								showMoreInfo(message);
								finish();
							}
						});
			}
		});
	}

	private void showMoreInfo(final String message) {
		MoreInfoActivity.navigateTo(
				this,
				getString(R.string.app_name) + "- log",
				message);
	}
}
