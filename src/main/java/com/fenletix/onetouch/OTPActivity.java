/*
 * Shows a one-time code for an OATH profile that the previous screen has already unlocked with a
 * password. navigateTo packs the profiles as JSON extras. onCreate parses them back, reads the
 * token from storage with the password, takes the theme from the PKI profile when one is paired
 * (otherwise from the OATH profile), and builds the UI. Counter-based (HOTP) tokens get one code
 * at setup, and the token is written back to storage. Time-based (TOTP) tokens get a fresh code
 * and progress value every 333 ms, but only between onResume and onPause. A separate one-shot
 * timer closes the screen 180 seconds after onCreate, and the shown code survives recreation
 * through the saved instance state.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenletix.android.util.Clipboard;
import com.fenletix.android.util.DataToBitmap;
import com.fenletix.android.util.Dialog;
import com.fenletix.commons.oath.HOTPToken;
import com.fenletix.commons.oath.OATHToken;
import com.fenletix.commons.oath.TOTPToken;
import com.fenletix.onetouch.oath.Theme;
import com.fenletix.onetouch.pki.ProfileDisplayName;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.profile.ProfileOATH;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;

import java.util.Timer;
import java.util.TimerTask;

public class OTPActivity extends BaseActivity {

    /**
     * The OATH profile key here is "profile_oath", while the other screens use "profile"; only
     * this class's navigateTo writes these extras, so they must stay equal to what onCreate reads.
     */
    private static final String EXTRA_PROFILE = "profile_oath";
    private static final String EXTRA_PASSWORD = "password";
    private static final String EXTRA_PROFILE_PKI = "profile_pki";
    /**
     * Bundle key under which the displayed code is saved in onSaveInstanceState and restored at
     * the start of onCreate.
     */
    private static final String INSTANCE_STATE_OTP = "otp";

    private Storage storage;
    private ProfileOATH profile;
    private ProfilePKI profilePki;
    private String password;
    /**
     * Code currently shown. For HOTP, null means no code has been generated yet in this screen's
     * lifetime, and nextOtp uses that to decide whether to call createOTP.
     */
    private String otp;
    /**
     * Its runtime type, HOTPToken or TOTPToken, picks the UI path and the refresh behaviour; any
     * other type gets no code, only a printed error in nextOtp.
     */
    private OATHToken token;
    private Theme theme;
    /**
     * TOTP refresh timer; it is non-null only between onResume and onPause.
     */
    private Timer timer;
    /**
     * One-shot timer that finishes the activity; it is created in onCreate and cancelled in
     * onDestroy.
     */
    private Timer hideOtpTimer;

    public static final int ID_COPY = Menu.FIRST;
    /**
     * Converted to milliseconds with a long multiply when scheduled, so 180 becomes 180000.
     */
    public static final int HIDE_OTP_TIMEOUT_IN_SECONDS = 180;
    
    /**
     * The PKI extra is added only when a PKI profile exists, which matches the hasExtra check in
     * onCreate. Any exception, such as a toJson failure, shows an error dialog on the calling
     * activity instead of starting this one.
     */
    public static void navigateTo(Activity currentActivity, ProfileOATH profile,
            ProfilePKI profilePki, String password) {
        try {
            Intent intent = new Intent(currentActivity, OTPActivity.class);
            intent.putExtra(EXTRA_PROFILE, profile.toJson());
            if (profilePki != null) {
                intent.putExtra(EXTRA_PROFILE_PKI, profilePki.toJson());
            }
            intent.putExtra(EXTRA_PASSWORD, password);
            currentActivity.startActivity(intent); 
        } catch (Exception e) { 
            Dialog.showError(currentActivity, R.style.MyAlertDialogStyle, e.getMessage());  
        }   
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before setupUI runs, so nextOtp reuses a saved HOTP code instead of generating
        // a new one after rotation.
        otp = getOtpFromInstanceState(savedInstanceState);

        try {
            storage = new StorageAndroid(this); 
            profile = ProfileOATH.parseJson(getIntent().getStringExtra(EXTRA_PROFILE).getBytes());
            if (getIntent().hasExtra(EXTRA_PROFILE_PKI)) {
                profilePki = ProfilePKI.parseJson(getIntent().getStringExtra(EXTRA_PROFILE_PKI).getBytes());
            }
            password = getIntent().getStringExtra(EXTRA_PASSWORD);
            // The token can only be read with the password. A failure here, like any parse failure
            // above, ends in an error dialog that finishes the activity.
            token = storage.getOATHToken(profile, password); 
            theme = storage.getTheme(getLeadingProfile());
            setupUI();
            applyTheme();
        } catch (Exception e) { 
            Dialog.showErrorAndFinish(this, R.style.MyAlertDialogStyle, e.getMessage());
        }
        // Scheduled outside the try, so the 180-second close is armed even when setup failed.
        startHideOtpTimer();
    }
    
    /**
     * Returns the paired PKI profile when present, otherwise the OATH profile; it is used only for
     * the theme lookup.
     */
    private Profile getLeadingProfile() {
        if (profilePki != null) {
            return profilePki;
        }
        return profile;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(INSTANCE_STATE_OTP, otp);
    }

    private String getOtpFromInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return savedInstanceState.getString(INSTANCE_STATE_OTP);
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopHideOtpTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTotpTimer();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        stopTotpTimer();
    }
    
    private void setupUI() {
        setContentView(R.layout.otp_activity);
        ((TextView) findViewById(R.id.text_view_account_name))
                .setText(ProfileDisplayName.get(profile));
        // All three views start hidden. The theme methods reveal the images only when image data
        // exists, and setupUITOTP reveals the progress bar.
        findViewById(R.id.background).setVisibility(View.INVISIBLE);
        findViewById(R.id.theme_logo).setVisibility(View.INVISIBLE);
        findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
        // HOTP shows its single code now; TOTP codes come from the timer started in onResume.
        if (token instanceof HOTPToken) {
            setupUIHOTP(); 
        } else if (token instanceof TOTPToken) {
            setupUITOTP();
        }
    }
    
    private void setupUIHOTP() {
        nextOtp();
    }
    
    private void setupUITOTP() {
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
    }
    
    private void applyTheme() {
        // With no stored theme, the layout's default styling stays in place.
        if (theme != null) {
            applyThemeBackground();
            applyThemeLogo();
            ApplyStyle.applyStyleToTextView((TextView) findViewById(R.id.text_view_account_name),
                    theme.getTextStyle());
            ApplyStyle.applyStyleToTextView((TextView) findViewById(R.id.text_view_otp),
                    theme.getTextStyle());
            ApplyStyle.toProgressBar((ProgressBar)findViewById(R.id.progress_bar),
                    theme.getProgressBarStyle());
        }
    }
    
    private void applyThemeBackground() {
        try {
            byte[] backgroundData;
            // Orientation chooses which of the two images to use. A null image for the current
            // orientation leaves the view invisible.
            if (isPortrait()) {
                backgroundData = theme.image_background_portrait;
            } else {
                backgroundData = theme.image_background_landscape;
            }
            if (backgroundData != null) {
                ImageView imageView = (ImageView)findViewById(R.id.background); 
                if (imageView != null) {
                    imageView.setVisibility(View.VISIBLE);
                    Bitmap bitmap = DataToBitmap.convert(backgroundData);
                    // If decoding yields null, the view is made visible but no bitmap is set.
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        } catch (Exception e) {
           // Image failures are only printed, so a bad theme image never stops the code from
           // showing.
           System.out.println("Exception: " + e); 
        }
    }
    
    private void applyThemeLogo() {
        try {
            byte[] logoData;
            if (isPortrait()) {
                logoData = theme.image_logo_portrait;
            } else {
                logoData = theme.image_logo_landscape;
            }
            if (logoData != null) {
                ImageView imageView = (ImageView)findViewById(R.id.theme_logo); 
                if (imageView != null) {
                    imageView.setVisibility(View.VISIBLE);
                    Bitmap bitmap = DataToBitmap.convert(logoData);
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        } catch (Exception e) {
           System.out.println("Exception: " + e); 
        }
    }
    
    /**
     * Called on the UI thread from setup and onResume, and on the timer thread every 333 ms. For
     * that reason the text and progress updates go through the runOnUiThread helpers.
     */
    private void nextOtp() {
        if (token instanceof HOTPToken) {
            // Generates only when no code exists, so a restored code is shown again unchanged.
            if (otp == null) {
                otp = token.createOTP();
            }
            setOtpText(otp);
            // The token is written back after every call, including when the code was only reused.
            storage.putOATHToken(profile, token, password);
        } else if (token instanceof TOTPToken) {
            otp = token.createOTP();
            setOtpText(otp);
            // The fraction is scaled to a percentage and truncated by the cast: 0.42 gives 42, and
            // 0.999 gives 99.
            setProgressBar((int)(((TOTPToken)token).positionInTimeStepWindow()*100));
        } else {
            System.out.println("ERROR");    
        }
    }

    /**
     * Posts to the UI thread because the timer thread also calls this; the final parameter is
     * captured by the runnable.
     */
    private void setOtpText(final String otp) {
        runOnUiThread(new Runnable() {
            public void run() {
                ((TextView) findViewById(R.id.text_view_otp)).setText(otp);
            }
        });
    }
    
    private void setProgressBar(final int progress) {
        runOnUiThread(new Runnable() {
            public void run() {
                ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
                if (progressBar != null) {
                    progressBar.setProgress(progress);
                }
            }
        });
    }
    
    private void startTotpTimer() {
        if (token instanceof TOTPToken) {
            // The direct call fills the code at once. The timer then also fires with no delay and
            // every 333 ms after, so the bar advances in steps of about a third of a second.
            nextOtp();
            timer = new Timer();
            timer.schedule(new TimerTask() {
              @Override
              public void run() {
                nextOtp();
              }
            }, 0, 333);
        }
    }
    
    private void stopTotpTimer() {
        if (timer != null) {
            timer.cancel();
            // Nulling the field makes a second stop a no-op and lets onResume create a fresh
            // Timer, since a cancelled Timer cannot be reused.
            timer = null;
        }
    }

    private void startHideOtpTimer() { 
        hideOtpTimer = new Timer();
        hideOtpTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread 180 seconds after onCreate; this class never resets the
                // timer on user activity.
                finish();
            }
        }, HIDE_OTP_TIMEOUT_IN_SECONDS * 1000L); 
    }

    private void stopHideOtpTimer() {
        if (hideOtpTimer != null) {
            hideOtpTimer.cancel();
            hideOtpTimer = null;
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps repeated calls from adding the copy item twice.
        menu.clear();
        menu.add(0, ID_COPY, 0, getString(R.string.copy))
                .setIcon(R.drawable.outline_file_copy_white_24).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == ID_COPY) {
            copy();
            return true;
        } 
        return super.onOptionsItemSelected(item);
    }
    
    private void copy() { 
        // Copies the latest code; for TOTP, that is whatever the most recent tick produced.
        clipboardCopy(otp);
        showCopiedDialog();
    }

    public void showCopiedDialog() {
        Dialog.show(this, R.style.MyAlertDialogStyle, getString(R.string.copy),
            getString(R.string.copied_message),
            getString(R.string.ok), new Dialog.Listener() {
            // Empty listener, so OK only dismisses the dialog.
            public void buttonPressed() { }
        });
    }
    
    private void clipboardCopy(String message) {
        Clipboard clipboard = new Clipboard(this);
        clipboard.setText(message);
    }
}
