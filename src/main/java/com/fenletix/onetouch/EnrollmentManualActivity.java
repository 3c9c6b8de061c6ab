/*
 * Lets the user type an account name and a key and turns them into an otpauth TOTP URI, which is
 * then enrolled through EnrollmentActivity like a scanned code. Only the bottom bar's center
 * button does anything. Validation errors show a dialog and keep this screen open for correction.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.fenletix.android.util.Dialog;
import com.fenletix.commons.oath.otpauth.OtpAuthParser;
import com.fenletix.commons.oath.otpauth.OtpAuthParserException;
import com.fenletix.commons.util.Base32;

public class EnrollmentManualActivity extends BaseActivity {

	public static void navigateTo(final Activity activity) {
		final Intent intent = new Intent(activity, EnrollmentManualActivity.class);
		activity.startActivity(intent);
    }

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.install_profile));
		setContentView(R.layout.enrollment_manual_activity);
		((EditText)findViewById(R.id.edit_text_name)).requestFocus();
		final BottomBar bottomBar = new BottomBar(this, R.id.bottom_bar);
		bottomBar.setCenterButtonText(getString(R.string.continue_str)).setOnClickListener(new BottomBar.OnClickListener() {
			@Override
			public void onCenterButtonClicked(final BottomBar bottomBar) {
				continuePressed();
			}
			@Override
			public void onLeftButtonClicked(final BottomBar bottomBar) {
			}
			@Override
			public void onRightButtonClicked(final BottomBar bottomBar) {
			}
		});
	}

	private void continuePressed() {
		try {
			final String name = ((EditText)findViewById(R.id.edit_text_name)).getText().toString();
			// Only emptiness is checked, so a name of a single space passes.
			if (!isNameValid(name)){
				displayInvalidNameDialog();
				return;
			}
			final String key = ((EditText)findViewById(R.id.edit_text_key)).getText().toString();
			final Base32 base32 = new Base32();
			// The typed key is padded before the URI is built; a key rejected with
			// OtpAuthParserException lands in the catch below and shows the invalid-key dialog.
			final String paddedKey = base32.addPadding(key);

			final OtpAuthParser otpAuthParser = new OtpAuthParser();
			final String otpauth = otpAuthParser.toSpec(name, paddedKey, "totp", "otpauth");
			// The URI is passed as the enrollment URL, so the same flow handles scanned and typed
			// keys.
			EnrollmentActivity.navigateTo(this, otpauth);
			finish();
		} catch (final OtpAuthParserException e) {
			displayInvalidKeyDialog();
		}
	}

	private boolean isNameValid(final String name) {
		return name.length() > 0;
	}

	private void displayInvalidNameDialog() {
		showErrorDialog(getString(R.string.error_invalid_name));
	}
	private void displayInvalidKeyDialog() {
		showErrorDialog(getString(R.string.error_invalid_key));
	}

	public void showErrorDialog(final String message) {
		Dialog.show(
			this,
			R.style.MyAlertDialogStyle,
			getString(R.string.error),
			message,
			getString(R.string.ok)
		);
	}
}
