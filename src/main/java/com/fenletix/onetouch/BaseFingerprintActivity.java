/*
 * Base screen that runs a fingerprint check through FingerprintManager while it is in the
 * foreground. onResume starts authentication when a reader with enrolled fingers is present and
 * keeps its CancellationSignal. onPause cancels the signal, so each resume starts a fresh check.
 * Subclasses get the outcome through fingerprintSuccess and fingerprintError. The centre bottom
 * button calls fingerprintUsePINPressed, which by default closes the screen.
 */
package com.fenletix.onetouch;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.widget.TextView;

import com.fenletix.onetouch.profile.ProfileLock;

/**
 * Asks for a fingerprint while the screen is shown; "use PIN" is offered once enabled.
 */
public abstract class BaseFingerprintActivity extends BaseActivity {

    private CancellationSignal cancellationSignal;
    private BottomBar bottomBar;

    /**
     * True when the device has a fingerprint reader with at least one enrolled finger.
     */
    public static boolean checkHardwareAndEnrollment(Context context) {
        try {
            // FingerprintManager exists only from API 23 (M), so older devices report no support.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return false;
            }
            FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
            return fingerprintManager != null && fingerprintManager.isHardwareDetected()
                    && fingerprintManager.hasEnrolledFingerprints();
        } catch (Exception e) {
            // Any failure while querying the service counts as no support.
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information_activity);
        setTitle(R.string.fingerprint);
        setMessage(getString(R.string.fingerprint_touch_sensor));
        bottomBar = new BottomBar(this, R.id.bottom_bar).setOnClickListener(new BottomBar.OnClickListener() {
            @Override
            public void onCenterButtonClicked(BottomBar bottomBar) {
                fingerprintUsePINPressed();
            }

            @Override
            public void onLeftButtonClicked(BottomBar bottomBar) {
            }

            @Override
            public void onRightButtonClicked(BottomBar bottomBar) {
            }
        });
    }

    private void setMessage(String message) {
        ((TextView) findViewById(R.id.message)).setText(message);
    }

    protected void enableUsePinButton(ProfileLock lock) {
        bottomBar.setCenterButtonText(AppString.usePassword(this, lock));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no reader or no enrolled finger nothing starts and cancellationSignal stays null,
        // so onPause has nothing to cancel.
        if (!checkHardwareAndEnrollment(this)) {
            return;
        }
        // Held in a final local so the callback checks the signal of its own request, even after
        // onPause clears the field or a later resume replaces it.
        final CancellationSignal signal = new CancellationSignal();
        cancellationSignal = signal;
        // With no crypto object the result is not tied to a key, and a null handler delivers
        // callbacks on the main looper.
        getSystemService(FingerprintManager.class).authenticate(null, signal, 0,
                new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        fingerprintSuccess();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // A finger that was read but not recognised; authentication keeps running
                        // after this.
                        fingerprintError(getString(R.string.fingerprint_authentication_error_message));
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        // Cancelling when the screen is left is not an error of the user's.
                        if (!signal.isCanceled()) {
                            fingerprintError("" + errString);
                        }
                    }
                }, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cancellationSignal != null) {
            // Stops the sensor when the screen leaves the foreground; the error callback this
            // causes is skipped by the isCanceled check.
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    public abstract void fingerprintSuccess();

    public abstract void fingerprintError(String message);

    public void fingerprintUsePINPressed() {
        finish();
    }
}
