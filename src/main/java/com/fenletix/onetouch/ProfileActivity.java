/*
 * Shows the settings screen for one profile, received as JSON in the launching intent. onCreate
 * only parses the profile, while onResume replaces it with what storage returns and rebuilds the
 * whole layout. Because of this, changes made in the PIN, fingerprint or delete screens it opens
 * are shown on return. Each setup method binds one row of profile_activity and sets its visibility
 * from the lock settings and the stored password state. Toggles and taps only launch other
 * activities, except disabling the fingerprint, which deletes the stored fingerprint password
 * here.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.fenletix.android.util.Dialog;
import com.fenletix.onetouch.pki.ProfileDisplayName;
import com.fenletix.onetouch.profile.AllowFingerprintScanner;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.profile.ProfileUtil;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;
import com.fenletix.util.TrueFalseOptional;

import java.util.ArrayList;

public class ProfileActivity extends BaseActivity
{
	private Storage storage;
  private Profile profile;

	/**
	 * Serializes the profile to JSON under the PROFILE key. If serialization or the launch throws,
	 * the error is printed and no screen opens.
	 */
	static public void navigateTo(Activity activity, Profile profile)
	{
		try {
      Intent intent = new Intent(activity, ProfileActivity.class);
      intent.putExtra(PROFILE, profile.toJson());
      activity.startActivity(intent);
    } catch (Exception ex) {
			System.out.println("Error: " + ex);
    }
  }

  @Override
	protected void onCreate(Bundle savedInstanceState)
	{
    super.onCreate(savedInstanceState);
    try {
      storage = new StorageAndroid(this);
      if (getIntent() != null) {
        // If the extra is missing, getBytes throws, the catch prints it and profile stays null.
        profile = Profile.parseJson(getIntent().getStringExtra(PROFILE).getBytes());
      }
    } catch (Exception ex) {
			System.out.println("Error 2: " + ex);
    }
	}

  @Override
  protected void onResume()
  {
    super.onResume();
    // Runs on every resume, not only on creation, so state changed by the screens this one
    // launched is read back before the rows are built.
    profile = storage.reloadProfilePKI(profile);
    setupScreen();
  }

	private void setupScreen()
	{
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
      actionBar.setElevation(0);
    setTitle(" ");
    // setContentView runs on each resume, so the rows below are rebuilt from scratch. They must
    // come after it, since each row looks up its view by ID in this layout.
    setContentView(R.layout.profile_activity);

    setupIssuerUsername();
    setupEnablePassword();
    setupChangePassword();
    setupFingerprint();
    setupCertificate();
	}

  private void setupIssuerUsername()
  {
	  new TitleTextButtonSwitcherRow(this, R.id.issuer_username)
        .setTitle(ProfileUtil.getUserName(profile))
        .setText(ProfileUtil.getIssuer(profile));
	}

	private boolean isPasswordProtected()
	{
		return storage.isPasswordProtected(profile);
	}

	private boolean shouldEnablePasswordRowBeDisplayed()
	{
		// The enable/disable switch only appears when lock_required is OPTIONAL. For any other
		// value the password cannot be turned on or off here.
		return profile.lock.lock_required == TrueFalseOptional.OPTIONAL;
	}

  private String passwordEnabledText()
  {
    if (isPasswordProtected())
      return AppString.passwordIsEnabled(this, profile.lock);
    else
      return AppString.passwordIsDisabled(this, profile.lock);
  }

  private void setupEnablePassword()
  {
    TitleTextButtonSwitcherRow row = new TitleTextButtonSwitcherRow(this, R.id.enablePassword)
        .setTitle(AppString.password(this, profile.lock))
	    	.setText(passwordEnabledText())
		    .setChecked(isPasswordProtected());
    row.setOnCheckedListener(new TitleTextButtonSwitcherRow.OnCheckedListener()
    {
      @Override
      public void onChecked(TitleTextButtonSwitcherRow row, boolean isChecked)
      {
        // The switch does not change storage itself; the add or remove screen it opens does.
        // onResume then rebuilds the switch from the stored state.
        if (isChecked)
          enablePinButtonPressed();
        else {
          disablePinButtonPressed();}
      }
    });

    if (! shouldEnablePasswordRowBeDisplayed())
      row.setVisibility(View.GONE);
  }

  private void setupChangePassword()
  {
	  TitleTextButtonSwitcherRow row = new TitleTextButtonSwitcherRow(this, R.id.changePassword)
        .setTitle(AppString.changePassword(this, profile.lock))
        .setText(AppString.changePasswordDescription(this, profile.lock))
        .displayArrow();
	  row.setOnClickListener(new TitleTextButtonSwitcherRow.OnClickListener()
    {
      @Override
      public void onClicked(TitleTextButtonSwitcherRow row)
      {
        changePinButtonPressed();
      }
    });

    // The row is hidden while storage reports no password for the profile.
    if (! isPasswordProtected())
      row.hide();
  }

  private boolean shouldFingerprintRowBeDisplayed()
  {
    // All three must hold: checkHardwareAndEnrollment passes, the lock does not set the scanner to
    // FALSE, and a password is set. For example, an unprotected profile never shows the row, even
    // on capable hardware.
    return BaseFingerprintActivity.checkHardwareAndEnrollment(this) && (profile.lock.allow_fingerprint_scanner != AllowFingerprintScanner.FALSE) && isPasswordProtected();
  }

  private void setupFingerprint()
  {
    TitleTextButtonSwitcherRow row = new TitleTextButtonSwitcherRow(this, R.id.fingerprint)
        .setTitle(getString(R.string.fingerprint))
        .setText(fingerprintText())
        .setChecked(storage.hasFingerprintPassword(profile))
        .setOnCheckedListener(new TitleTextButtonSwitcherRow.OnCheckedListener()
        {
          @Override
          public void onChecked(TitleTextButtonSwitcherRow row, boolean isChecked)
          {
            if (isChecked)
              enableFingerprintButtonPressed();
            else
              disableFingerprintButtonPressed();
          }
        });

    if (! shouldFingerprintRowBeDisplayed())
      row.setVisibility(View.GONE);
  }

  private String fingerprintText()
  {
    if (storage.hasFingerprintPassword(profile))
      return getString(R.string.fingerprint_enabled);
    else
      return getString(R.string.fingerprint_disabled);
  }

  private void setupCertificate()
  {
    TitleTextButtonSwitcherRow row = new TitleTextButtonSwitcherRow(this, R.id.certificate)
      .setTitle(getString(R.string.certificate))
      .setText(getString(R.string.certificate_info))
      .displayArrow()
      .setOnClickListener(new TitleTextButtonSwitcherRow.OnClickListener()
      {
        @Override
        public void onClicked(TitleTextButtonSwitcherRow row)
        {
          certificateButtonPressed();
        }
      });

    // Only PKI profiles show this row, which matches the ProfilePKI cast in
    // certificateButtonPressed.
    if (! (profile instanceof ProfilePKI))
      row.hide();
  }

  private void showDeleteProfileConfirmDialog()
  {
    // Substitutes the profile's display name for the %1 placeholder in the localized message.
    String message = getString(R.string.delete_profile_confirm_message).replace("%1", ProfileDisplayName.get(profile));

    // "Yes" starts deletion and then finishes this screen, so it is not returned to for a profile
    // being deleted. "No" passes a null listener.
    Dialog.show(this, R.style.MyAlertDialogStyle, getString(R.string.delete_profile), message, getString(R.string.yes), new Dialog.Listener()
    {
      @Override
      public void buttonPressed()
      {
        deleteProfile(profile);
        finish();
      }
    }, getString(R.string.no), null);
  }

  private void deleteProfile(Profile profile)
  {
    // Wraps the single profile in a list because ProfileDeleteActivity takes a list of profiles.
    ArrayList<Profile> profilesToDelete = new ArrayList<Profile>();
    profilesToDelete.add(profile);
    ProfileDeleteActivity.navigateTo(this, profilesToDelete);
  }

  private void enablePinButtonPressed()
  {
    ProfileAddPINActivity.navigateTo(this, profile);
  }

  private void changePinButtonPressed()
  {
    ProfileChangePINActivity.navigateTo(this, profile);
  }

  private void disablePinButtonPressed()
  {
    ProfileRemovePINActivity.navigateTo(this, profile);
  }

  private void certificateButtonPressed()
  {
    CertificateActivity.navigateTo(this, (ProfilePKI) profile);
  }

  @Override 
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Clears first so repeated calls do not add a second delete item. The one item uses ID_DELETE
    // and is always shown as an action icon.
    menu.clear();
    menu.add(Menu.NONE, ID_DELETE, 0, getString(R.string.delete_profile)).
      setIcon(R.drawable.ic_delete_white_24dp).setShowAsAction(
      MenuItem.SHOW_AS_ACTION_ALWAYS);
    return true;
  } 

  @Override 
  public boolean onOptionsItemSelected(MenuItem item)
  { 
    switch(item.getItemId())
    {
      case ID_DELETE:
        showDeleteProfileConfirmDialog(); 
        return true;
    }
    // Items other than ID_DELETE go to the base class handling.
    return super.onOptionsItemSelected(item);
  }

  private void enableFingerprintButtonPressed()
  {
    ProfileEnableFingerprintPINActivity.navigateTo(this, profile);
  }

  private void disableFingerprintButtonPressed()
  {
    // Disabling takes effect at once: the stored fingerprint password is deleted before the
    // confirmation screen opens. Enabling, by contrast, is left to
    // ProfileEnableFingerprintPINActivity.
    storage.deleteFingerprintPassword(profile);
    ProfileFingerprintDisabledActivity.navigateTo(this);
  }

  private static final String PROFILE = "profile";
  /**
   * Menu.FIRST is the first ID for app-defined menu items; onOptionsItemSelected matches it to
   * show the delete dialog.
   */
  public static final int ID_DELETE = Menu.FIRST;
}
