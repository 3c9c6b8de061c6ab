/*
 * A yes/no prompt before installing a profile: yes opens the home screen with the data from this
 * activity's intent, no opens it without data, and both then finish.
 */
package com.fenletix.onetouch;

import android.os.Bundle;

import com.fenletix.android.util.IntentHandler;

public class EnrollmentConfirmActivity extends BaseYesNoActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMessage(getString(R.string.install_confirm_message));
	}

    @Override
    protected void yesPressed() {
    	HomeActivity.navigateTo(this, IntentHandler.getDataFromIntent(getIntent()));
    	finish();
    }

    @Override
    protected void noPressed() {
    	HomeActivity.navigateTo(this);
    	finish();

    }

}
