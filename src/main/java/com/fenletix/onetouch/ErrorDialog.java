package com.fenletix.onetouch;

import android.app.Activity;

import com.fenletix.android.util.Dialog;

/**
 * The error dialog shows an error message with two buttons "More info" an "Ok".
 * And information about an error that has occurred.
 */
public class ErrorDialog {

    private final Activity activity;
    private final String logInfo;

    public ErrorDialog(Activity activity, String logInfo) {
        this.activity = activity;
        this.logInfo = logInfo;
    }

    public void showErrorDialog() {
        // The Dialog.show must be on the UI-Thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Dialog.show(activity, R.style.MyAlertDialogStyle,
                        activity.getString(R.string.error),
                        activity.getString(R.string.error_occured),
                        activity.getString(R.string.ok), new Dialog.Listener() {
                            @Override
                            public void buttonPressed() {
                                // Both buttons finish the activity that owns the dialog, so the
                                // error always ends that screen.
                                activity.finish();
                            }
                        }, activity.getString(R.string.more_info), new Dialog.Listener() {
                            @Override
                            public void buttonPressed() {
                                // The log text goes to the info screen before finishing, so the
                                // user can still read it.
                                MoreInfoActivity.navigateTo(activity, activity.getString(R.string.app_name) + "- log", logInfo);
                                activity.finish();
                            }
                        });
            }
        });
    }
}
