/*
 * Asks whether the new profile should be protected by fingerprint, as one step of enrollment. The
 * caller passes the enrollment result as JSON text and the chosen password in intent extras.
 * onCreate turns these back into fields, and either answer forwards both to the next step and
 * closes this screen.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.onetouch.enrollment.DefaultPin;
import com.fenletix.onetouch.enrollment.EnrollmentResult;

/**
 * This class is used for a step of the enrollment process.
 * The activity asks the user whether she wants fingerprint protection for the new profile.
 */
public class EnrollmentUseFingerprintActivity extends BaseYesNoActivity {

    private static final String EXTRA_ENROLLMENT_RESULT = "enrollment_result";
    private static final String EXTRA_PASSWORD = "password";

    private EnrollmentResult enrollmentResult;
    /**
     * Stays at the default PIN if onCreate fails before it reads the password extra.
     */
    private String password = DefaultPin.DEFAULT_PIN;

    public static void navigateTo(Activity activity, EnrollmentResult enrollmentResult, String password) {
        try {
            Intent intent = new Intent(activity, EnrollmentUseFingerprintActivity.class);
            intent.putExtra(EXTRA_ENROLLMENT_RESULT, enrollmentResult.toJson());
            intent.putExtra(EXTRA_PASSWORD, password);
            activity.startActivity(intent);
        } catch (Exception e) {
            System.out.println("Could not start activity EnrollmentUseFingerprintActivity-1, " + e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // parseJson takes bytes, so the JSON string from the extra is converted first. An
            // exception here leaves enrollmentResult null and password at its default, and no
            // message is set.
            enrollmentResult = EnrollmentResult.parseJson(getIntent().getStringExtra(EXTRA_ENROLLMENT_RESULT).getBytes());
            password = getIntent().getStringExtra(EXTRA_PASSWORD);
            setMessage(getString(R.string.add_fingerprint_message));
        } catch (Exception e) {
            System.out.println("Could not start activity EnrollmentUseFingerprintActivity-2, " + e);
        }
    }

    @Override
    public void yesPressed() {
        EnrollmentFingerprintActivity.navigateTo(this, enrollmentResult, password);
        // finish removes this question from the back stack, so Back from the next step does not
        // return here.
        finish();
    }

    @Override
    public void noPressed() {
        EnrollmentDoneActivity.navigateTo(this, enrollmentResult, password, false);
        finish();
    }

}
