/*
 * Success screen shown after the profile deletion. It sets the app-name title and the deletion
 * message. finish is overridden so that closing the screen also opens HomeActivity.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DeleteProfileIncorrectAttemptsDoneActivity extends BaseSuccessActivity {

    public static void navigateTo(Activity activity) {
        try {
            Intent intent = new Intent(activity, DeleteProfileIncorrectAttemptsDoneActivity.class);
            activity.startActivity(intent);
        } catch (Exception e) {
            System.out.println("ProfileDeletedDoneActivity E: " + e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.app_name));
        setMessage(AppString.profileDeletedIncorrectAttempts(this));
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish, so any path that finishes this screen ends on the home
        // screen.
        HomeActivity.navigateTo(this);
    }

}
