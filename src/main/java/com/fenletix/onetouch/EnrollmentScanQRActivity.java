/*
 * Routes a scanned QR code: if it parses as a command URL for an assignment, the assignment
 * handler runs with QR launch mode; otherwise the raw text is treated as an enrollment URL.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;

import com.fenletix.onetouch.enrollment.CommandUrl;
import com.fenletix.onetouch.pki.LaunchMode;

public class EnrollmentScanQRActivity extends BaseScanQRActivity {

    public static void navigateTo(final Activity activity, final boolean finishCaller) {
		final Intent intent = new Intent(activity, EnrollmentScanQRActivity.class);
		activity.startActivity(intent);
		if (finishCaller) {
			activity.finish();
		}
    }


	@Override
	public void dataScanned(final String data) {
		// Text that does not parse as a command URL throws here and falls through to enrollment,
		// as does a command that is not an assignment.
		try {
			final CommandUrl commandUrl = new CommandUrl(data);
			if (commandUrl.isAssignmentCommand()) {
				startAssign(commandUrl);
				return;
			}
		}
		catch (final Exception e) {
		}
		startEnrollment(data);
	}

	private void startEnrollment(final String data) {
		EnrollmentActivity.navigateTo(this, data);
		finish();
	}

	private void startAssign(final CommandUrl commandUrl) {
		final ConnectToAssignmentNavigationHandler connectToAssignmentNavigationHandler = new ConnectToAssignmentNavigationHandler(this);
		connectToAssignmentNavigationHandler.handle(commandUrl, null, LaunchMode.QR);
		finish();
	}

}
