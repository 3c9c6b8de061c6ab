package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.onetouch.enrollment.DefaultPin;
import com.fenletix.onetouch.enrollment.EnrollmentResult;

/**
 * This class is used for a step of the enrollment process.
 * The activity asks the user whether she wants password protection or not for the new profile and
 * in case of a positive answer proceeds to the EnrollmentPINActivity.
 * In case of a negative answer, the enrollment is considered completed and the activity
 * proceeds to the EnrollmentDoneActivity.
 */
public class EnrollmentUsePINActivity extends BaseYesNoActivity {

    private static final String EXTRA_PROFILE = "profile";

    private EnrollmentResult enrollmentResult;

    public static void navigateTo(Activity activity, EnrollmentResult enrollmentResult) {
        try {
            Intent intent = new Intent(activity, EnrollmentUsePINActivity.class);
            // The profile is passed as JSON under EXTRA_PROFILE and parsed again in onCreate.
            intent.putExtra(EXTRA_PROFILE, enrollmentResult.toJson());
            activity.startActivity(intent);
        } catch (Exception e) {
            System.out.println("Could not start activity EnrollmentUsePINActivity-1, " + e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If the extra is missing or does not parse, the exception is only printed and
            // enrollmentResult stays null, so the yes and no buttons pass null on.
            enrollmentResult = EnrollmentResult.parseJson(getIntent().getStringExtra(EXTRA_PROFILE).getBytes());
            setMessage(AppString.usePasswordText(this, enrollmentResult.toProfileLock()));
        } catch (Exception e) {
            System.out.println("Could not start activity EnrollmentUsePINActivity-2, " + e);
        }
    }

    @Override
    public void yesPressed() {
        // The PIN step takes over the flow and this screen is finished.
        EnrollmentPINActivity.navigateTo(this, enrollmentResult);
        finish();
    }

    @Override
    public void noPressed() {
        // Without password protection the final step still receives a fixed password string
        // instead of one the user chose.
        EnrollmentDoneActivity.navigateTo(this, enrollmentResult, DefaultPin.DEFAULT_PIN, false);
        finish();
    }

}
