/*
 * Builds and updates one card in a profile list, showing a PKI profile, its linked OATH profile,
 * or both. The constructor reads the theme and tries to open the OATH token with the default PIN.
 * setupUI then inflates the card and adds it to the parent; it must run before the status and
 * action methods, which all use the stored layout. Status and action updates post their view work
 * to the UI thread, so they may be called from other threads. Clicks are reported through
 * Listener, and start and stop drive the live code view when one exists.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenletix.android.util.DataToBitmap;
import com.fenletix.android.util.Dialog;
import com.fenletix.commons.oath.TOTPToken;
import com.fenletix.commons.util.Base64;
import com.fenletix.commons.util.TimeString;
import com.fenletix.onetouch.enrollment.DefaultPin;
import com.fenletix.onetouch.oath.Theme;
import com.fenletix.onetouch.pki.Action;
import com.fenletix.onetouch.pki.Actions;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.profile.ProfileOATH;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.profile.ProfileUtil;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;
import com.fenletix.util.android.ViewVisibility;

public class ProfileCard
{
  public ProfileCard(Activity activity, ProfilePKI profile, ProfileOATH oathProfile, Listener listener)
  {
    this.activity = activity;
    this.profilePki = profile;
    this.profileOath = oathProfile;
    this.listener = listener;

    storage = new StorageAndroid(activity);
    token = getTOTPToken();
    // The theme comes from the leading profile, so a card with both profiles uses the PKI
    // profile's theme.
    theme = storage.getTheme(getLeadingProfile());
  }

  private TOTPToken getTOTPToken()
  {
    try
    {
      // Succeeds only for an OATH profile whose token opens with the default PIN, that is, one not
      // protected by a user password. Any failure, including a non-TOTP token failing the cast,
      // gives null. A null token later selects the locked button instead of the live code.
      return (TOTPToken) storage.getOATHToken(profileOath, DefaultPin.DEFAULT_PIN);
    }
    catch (Exception ex) // Any exceptions --> null TOTP
    {
      return null;
    }
  }

  /**
   * Does nothing until setupUI has created the live code view, which it does only when an OATH
   * profile is present and its token was read.
   */
  public void start()
  {
    if (profileCardOtp != null)
      profileCardOtp.start();
  }

  public void stop()
  {
    if (profileCardOtp != null)
      profileCardOtp.stop();
  }

  /**
   * The PKI profile takes precedence for title, theme, view IDs and settings; the OATH profile
   * leads only on a card without one.
   */
  private Profile getLeadingProfile()
  {
    if (profilePki != null)
      return profilePki;
    else
      return profileOath;
  }

	public void setupUI(ViewGroup parent)
	{
    // Decoded before any buttons are built, because every action button uses it as the fallback
    // icon.
    starBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.baseline_star_gray_24);

    LayoutInflater inflater = activity.getLayoutInflater();
    layout = (ViewGroup) inflater.inflate(R.layout.profile_card, parent, false);

    ((TextView) layout.findViewById(R.id.issuer)).setText(ProfileUtil.getIssuer(getLeadingProfile()));
    ((TextView) layout.findViewById(R.id.username)).setText(ProfileUtil.getUserName(getLeadingProfile()));

    imageView = (ImageView) layout.findViewById(R.id.image);
    // Every card inflates the same layout, so these views get IDs that ViewId derives from the
    // leading profile's username, in place of the shared layout ID.
    imageView.setId(ViewId.profileCardImage(getLeadingProfile().username));
    // Hidden by default; setupHeaderImage and setupIcon show them only when the theme supplies an
    // image that decodes.
    imageView.setVisibility(View.GONE);

    iconView = (ImageView) layout.findViewById(R.id.icon_view);
    iconView.setId(ViewId.profileCardIcon(getLeadingProfile().username));
    iconView.setVisibility(View.GONE);
    iconViewPadding = layout.findViewById(R.id.icon_view_padding);
    iconViewPadding.setVisibility(View.GONE);

    setupHeaderImage();
    setupIcon();
    setupSettingsButton();
    setupOneTimePassword();

		parent.addView(layout);
	}

  private void setupHeaderImage()
  {
    try
    {
      // The header stays hidden if the theme or image is missing, the data does not decode, or
      // anything throws. A header that is shown reports the same one-time-password click as the
      // code view.
      if (theme == null)
        return;

      if (theme.image_background_landscape == null)
        return;

      Bitmap bitmap = DataToBitmap.convert(theme.image_background_landscape);
      if (bitmap == null)
        return;

      imageView.setImageBitmap(bitmap);
      imageView.setVisibility(View.VISIBLE);
      imageView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          listener.profileOneTimePasswordClicked(profilePki, profileOath);
        }
      });
    }
    catch(Exception ex)
    {}
  }

  private void setupIcon()
  {
    try
    {
      if (theme == null)
        return;

      if (theme.image_icon == null)
        return;

      Bitmap bitmap = DataToBitmap.convert(theme.image_icon);
      if (bitmap == null)
        return;

      iconView.setImageBitmap(bitmap);
      iconView.setVisibility(View.VISIBLE);
      // The padding view is shown together with the icon, so the spacing appears only when there
      // is an icon.
      iconViewPadding.setVisibility(View.VISIBLE);
    }
    catch(Exception ex)
    {}
  }

  private void setupSettingsButton()
  {
    Bitmap iconBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_settings_gray_24dp);
    // The settings button sits in the card layout itself rather than being inflated. It uses the
    // leading profile for its ID and for the listener call.
    ViewGroup buttonLayout = layout.findViewById(R.id.settings_button);
    ProfileCardActionButton profileCardActionRow = new ProfileCardActionButton(buttonLayout, getLeadingProfile(), activity.getString(R.string.settings), null, iconBitmap, starBitmap);
    profileCardActionRow.setOnClickListener(new ProfileCardActionButton.Listener()
    {
      @Override
      public void onClick()
      {
        profileSettingsClicked();
      }
    });
  }

  private void setupOneTimePassword()
  {
    // Cards without an OATH profile get no one-time password area at all.
    if (! hasOATHProfile())
      return;

    // With a token that opened, the card shows the live code. Otherwise it adds a button with a
    // lock icon that reports the same click to the listener.
    if (isOATHUnlockedTOTP())
    {
      ViewGroup oneTimePasswordLayout = layout.findViewById(R.id.otp_layout);
      profileCardOtp = new ProfileCardOTP(activity, oneTimePasswordLayout, getLeadingProfile(), token);
      profileCardOtp.setOnClickListener(new ProfileCardOTP.Listener()
      {
        @Override
        public void onClick()
        {
          profileOneTimePasswordClicked();
        }
      });
      profileCardOtp.show();
    }
    else
    {
      Bitmap iconBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.baseline_lock_gray_24);
      final ViewGroup parentLayout = (ViewGroup) layout.findViewById(R.id.action_buttons_one_time_password);
      LayoutInflater inflater = activity.getLayoutInflater();
      ViewGroup buttonLayout = (ViewGroup) inflater.inflate(R.layout.profile_card_action_button, parentLayout, false);
      parentLayout.addView(buttonLayout);
      ProfileCardActionButton profileCardActionRow = new ProfileCardActionButton(buttonLayout, getLeadingProfile(), activity.getString(R.string.one_time_password), null, iconBitmap, starBitmap);
      profileCardActionRow.setOnClickListener(new ProfileCardActionButton.Listener()
      {
        @Override
        public void onClick()
        {
          profileOneTimePasswordClicked();
        }
      });
    }
  }

  private boolean hasOATHProfile()
  {
    return profileOath != null;
  }

  private boolean isOATHUnlockedTOTP()
  {
    return (profileOath != null) && (token != null);
  }

  private void profileSettingsClicked()
  {
    listener.profileSettingsClicked(getLeadingProfile());
  }

  private void profileOneTimePasswordClicked()
  {
    listener.profileOneTimePasswordClicked(profilePki, profileOath);
  }

  public void statusOk()
  {
  	hideAllStatusTexts();
  }

  /**
   * Builds singular and plural unit names from resources so TimeString can phrase the remaining
   * time, then shows it in the ok status line.
   */
  public void statusWillExpire(long expiresInSeconds)
  {
    TimeString.TimeDescription timeDescription = new TimeString.TimeDescription(activity.getString(R.string.day), activity.getString(R.string.days),
      activity.getString(R.string.hour), activity.getString(R.string.hours), activity.getString(R.string.minute),
      activity.getString(R.string.minutes), activity.getString(R.string.second), activity.getString(R.string.seconds));
    TimeString timeString = new TimeString(timeDescription);
    showStatusOkText(timeString.timeToString(expiresInSeconds));
  }

  private void hideAllStatusTexts()
	{
    activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        // After statusOk both status lines are hidden. After any other status call exactly one of
        // them is visible.
        ViewVisibility.set(layout.findViewById(R.id.status_ok), View.GONE);
        ViewVisibility.set(layout.findViewById(R.id.status_error), View.GONE);
      }
    });
  }

  private void showStatusOkText(final String text)
  {
    activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        ((TextView) layout.findViewById(R.id.status_ok)).setText(text);
        ViewVisibility.set(layout.findViewById(R.id.status_ok), View.VISIBLE);
        ViewVisibility.set(layout.findViewById(R.id.status_error), View.GONE);
      }
    });
  }

  /**
   * Shows the offline text and keeps the error text behind a tap on the status line, which opens
   * it in a dialog.
   */
  public void statusFailed(final String errorMessage)
  {
  	showStatusErrorMessage(activity.getString(R.string.offline), errorMessage);
  }

  public void statusExpired()
  {
  	// An expired status has no detail message, so the status line is left without a click
  	// listener.
  	showStatusErrorMessage(activity.getString(R.string.expired), null);
  }

  private void showStatusErrorMessage(final String text, final String errorMessage)
  {
    activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        ((TextView) layout.findViewById(R.id.status_error)).setText(text);
        ViewVisibility.set(layout.findViewById(R.id.status_ok), View.GONE);
        ViewVisibility.set(layout.findViewById(R.id.status_error), View.VISIBLE);

        // The old listener is cleared first, so a detail from an earlier failure cannot still be
        // opened after the status changes to expired.
        layout.findViewById(R.id.status_error).setOnClickListener(null);
        if (errorMessage != null)
          layout.findViewById(R.id.status_error).setOnClickListener(new View.OnClickListener()
          {
            @Override
            public void onClick(View view)
            {
              statusErrorClicked(errorMessage);
            }
          });
      }
    });
  }

  private void statusErrorClicked(String errorMessage)
  {
    Dialog.show(activity, R.style.MyAlertDialogStyle, activity.getString(R.string.offline), errorMessage, activity.getString(R.string.ok), null);
  }

  public void actions(Actions actions)
	{
		updateActions(actions);
	}

  private void updateActions(Actions actions)
  {
    // Relies on Actions.equals, so an unchanged set skips rebuilding the buttons. currentActions
    // is updated here, before the UI work is posted.
    if (actions.equals(currentActions))
      return;
    currentActions = actions;

    activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        final ViewGroup parentLayout = (ViewGroup) layout.findViewById(R.id.action_buttons);
        // Rebuilds from scratch: all old buttons are removed and one is inflated per action, in
        // list order. Each button reports its own action together with the PKI profile.
        parentLayout.removeAllViews();

        for (final Action action : actions.actions)
        {
          Bitmap customBitmap = createCustomBitmap(action);

          LayoutInflater inflater = activity.getLayoutInflater();
          ViewGroup buttonLayout = (ViewGroup) inflater.inflate(R.layout.profile_card_action_button, parentLayout, false);
          ProfileCardActionButton profileCardActionRow = new ProfileCardActionButton(buttonLayout, getLeadingProfile(), action.title, action.text, customBitmap, starBitmap);
          profileCardActionRow.setOnClickListener(new ProfileCardActionButton.Listener()
          {
            @Override
            public void onClick()
            {
              listener.profileActionClicked(profilePki, action);
            }
          });
          parentLayout.addView(buttonLayout);
        }
      }
    });
  }

  private Bitmap createCustomBitmap(Action action)
  {
    try
    {
      // The action icon is Base64 data. A missing, malformed or undecodable icon gives null, and
      // the button then uses the star bitmap.
      byte[] icon = Base64.decode(action.icon);
      return DataToBitmap.convert(icon);
    }
    catch(Exception ex)
    {
      return null;
    }
  }

  public interface Listener
  {
    void profileActionClicked(ProfilePKI profile, Action action);
    void profileOneTimePasswordClicked(ProfilePKI profilePki, ProfileOATH profileOath);
    void profileSettingsClicked(Profile profile);
  }

  private Activity activity;
  private Storage storage;
  private Listener listener;
  private ProfilePKI profilePki;
  private ProfileOATH profileOath;
  private TOTPToken token;
  private Theme theme;

  private ViewGroup layout;
  private ImageView imageView;
  private ImageView iconView;
  private View iconViewPadding;
  private Actions currentActions;
  private Bitmap starBitmap;

  private ProfileCardOTP profileCardOtp;
}
