/*
 * Sets the first password on a profile. It opens in NEW_PASSWORD mode and waits for the base class
 * to report a finished entry through pinCompleted. The profile's stored secrets, and those of its
 * linked OATH profile, are then changed from the default PIN to the new one. After that the
 * confirmation screen replaces this one.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.ToastHandler;
import com.fenletix.onetouch.enrollment.DefaultPin;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.profile.ProfileUtil;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;
import com.fenletix.util.TrueFalseOptional;

public class ProfileAddPINActivity extends BasePasswordActivity
{
  static public void navigateTo(Activity activity, Profile profile)
  {
    try {
      Intent intent = new Intent(activity, ProfileAddPINActivity.class);
      intent.putExtra(EXTRA_PROFILE, profile.toJson());
      // addProfileLock puts the lock settings into the intent next to the profile JSON. Any
      // exception during the launch is dropped without a message.
      BasePasswordActivity.addProfileLock(intent, profile.lock);
      activity.startActivity(intent);
    } catch (Exception ex) {}
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    storage = new StorageAndroid(this);
    PasswordMode mode = PasswordMode.NEW_PASSWORD;
    setPinMode(mode);
    try {
      profile = Profile.parseJson(getIntent().getStringExtra(EXTRA_PROFILE).getBytes());
      setTitle(AppString.addPassword(this, profile.lock));
    } catch (Exception ex) {}
  }

  @Override
  public void pinCompleted(String pin)
  {
    try {
      // An unprotected profile is stored under DefaultPin.DEFAULT_PIN, so adding a password is a
      // change from that value to the entered one.
      storage.changePassword(profile, DefaultPin.DEFAULT_PIN, pin);
      Profile oathProfile = ProfileUtil.getLinkedOATHProfile(profile, storage.getProfilesOATH());
      // The linked OATH profile gets the same password unless its own lock_required is FALSE. When
      // there is no linked profile (null), this step is skipped.
      if ((oathProfile != null) && (oathProfile.lock.lock_required != TrueFalseOptional.FALSE)) {
        storage.changePassword(oathProfile, DefaultPin.DEFAULT_PIN, pin);
      }
      ProfilePINAddedActivity.navigateTo(this, profile);
      finish();
    } catch (Exception ex) {
      // Takes the new password off the profile again if only it was changed, and tells the user.
      try { storage.changePassword(profile, pin, DefaultPin.DEFAULT_PIN); } catch (Exception ignore) {}
      ToastHandler.show(this, getString(R.string.error_occured));
    }
  }

  private Storage storage;
  private Profile profile;
  private static final String EXTRA_PROFILE = "profile";
}
