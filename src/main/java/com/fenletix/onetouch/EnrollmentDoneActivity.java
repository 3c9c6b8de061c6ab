/*
 * Stores an enrollment result and then shows the success screen; the class holds only static
 * helpers and is not an activity itself. PKI results store the profile, authentication data and
 * signing data, push results only the push profile, and OATH results the profile and key. OATH
 * warnings are gathered into one message for the success screen.
 */
package com.fenletix.onetouch;

import android.app.Activity;

import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.enrollment.DefaultPin;
import com.fenletix.onetouch.enrollment.EnrollmentPKIResult;
import com.fenletix.onetouch.enrollment.EnrollmentPushResult;
import com.fenletix.onetouch.enrollment.EnrollmentResult;
import com.fenletix.onetouch.oath.EnrollmentOATHResult;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;
import com.fenletix.util.TrueFalseOptional;

class EnrollmentDoneActivity  {

    public static void navigateTo(final Activity activity, final EnrollmentResult enrollmentResult, final String password, final boolean fingerprintUsed) {
        // Storing must finish first, because its return value is the warning text shown on the
        // success screen.
        final String oathWarningMessage = storeEnrollmentResult(activity,enrollmentResult, password, fingerprintUsed);
        BaseSuccessActivity.navigateTo(activity, activity.getString(R.string.profile_installed), null, oathWarningMessage);
    }

	private static String storeEnrollmentResult(final Activity activity, final EnrollmentResult enrollmentResult, final String password, final boolean fingerprintUsed) {
		final Storage storage = new StorageAndroid(activity);
		for (final EnrollmentPKIResult pkiResult : enrollmentResult.enrollmentPkiResults) {
		    storage.putProfile(pkiResult.profile);
		    storage.putPKIDataForAuthentication(pkiResult.profile, pkiResult.pkiDataForAuthentication);
		    storage.putPKIDataForSigning(pkiResult.profile, pkiResult.pkiDataForSigning, getPasswordForProfile(password, pkiResult.profile));
		    // When fingerprint was chosen, the entered password is also kept for each profile;
		    // OATH profiles follow the same rule below.
		    if(fingerprintUsed) {
		    	storage.putFingerprintPassword(pkiResult.profile, password);
		    }
		}
		for (final EnrollmentPushResult pushResult : enrollmentResult.enrollmentPushResults) {
			storage.putProfilePush(pushResult.profile);
		}
		String oathWarningMessage = null;
		for (final EnrollmentOATHResult oathResult : enrollmentResult.enrollmentOATHResults) {
		    storage.putProfile(oathResult.profile);
			storage.putOATHToken(oathResult.profile, oathResult.key, getPasswordForProfile(password, oathResult.profile));
		    if(fingerprintUsed) {
		    	storage.putFingerprintPassword(oathResult.profile, password);
		    }
		    // Blank or null warnings are skipped and the rest are joined by newlines, so warnings
		    // A and B give A and B on two lines; with no warnings, null is returned.
		    if (!StringUtils.isEmptyOrNull(oathResult.warning)) {
		    	if (StringUtils.isEmptyOrNull(oathWarningMessage)) {
		    		oathWarningMessage = oathResult.warning;
		    	} else {
		    		oathWarningMessage = oathWarningMessage + "\n" + oathResult.warning;
		    	}
		    }
		}
		return oathWarningMessage;
	}

	private static String getPasswordForProfile(final String password, final Profile profile) {
		// A profile whose lock is not required gets the default PIN whatever was entered; TRUE and
		// any other value use the entered password.
		if (profile.lock.lock_required == TrueFalseOptional.FALSE) {
			return DefaultPin.DEFAULT_PIN;
		} else {
			return password;
		}
	}

}
