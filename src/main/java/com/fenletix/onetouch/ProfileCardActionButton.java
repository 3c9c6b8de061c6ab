/*
 * Binds one existing action button layout. It sets the title, an optional second line and an icon.
 * The button and icon get IDs that ViewId derives from the profile's username and the title, and
 * clicks go to a Listener that takes no arguments.
 */
package com.fenletix.onetouch;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.fenletix.onetouch.profile.Profile;

public class ProfileCardActionButton
{
  public ProfileCardActionButton(ViewGroup buttonLayout, Profile profile, String title, String text, Bitmap bitmap, Bitmap defaultBitmap)
  {
    button = (AppCompatButton) buttonLayout.findViewById(R.id.button);
    TextView titleTextView = (TextView) buttonLayout.findViewById(R.id.button_title);
    TextView textTextView = (TextView) buttonLayout.findViewById(R.id.button_text);
    ImageView imageView = (ImageView) buttonLayout.findViewById(R.id.image_view);
    View imageViewPadding = buttonLayout.findViewById(R.id.image_view_padding);

    titleTextView.setText(title);
    button.setId(ViewId.actionButton(profile.username, title));

    if (text != null)
    {
      textTextView.setText(text);
      textTextView.setVisibility(View.VISIBLE);
    }
    else
      textTextView.setVisibility(View.GONE);

    // The icon is chosen in order: the given bitmap, then the default bitmap, else none. The image
    // ID records which of the first two was used.
    if (bitmap != null)
    {
      imageView.setImageBitmap(bitmap);
      imageView.setVisibility(View.VISIBLE);
      imageViewPadding.setVisibility(View.VISIBLE);
      imageView.setId(ViewId.actionCustomIcon(profile.username, title));
    }
    else if (defaultBitmap != null)
    {
      imageView.setImageBitmap(defaultBitmap);
      imageView.setVisibility(View.VISIBLE);
      imageViewPadding.setVisibility(View.VISIBLE);
      imageView.setId(ViewId.actionDefaultIcon(profile.username, title));
    }
    else
    {
      // INVISIBLE rather than GONE keeps the icon and padding space, so a button without any icon
      // still takes the same room.
      imageView.setVisibility(View.INVISIBLE);
      imageViewPadding.setVisibility(View.INVISIBLE);
    }
  }

  public void setOnClickListener(Listener listener)
  {
    // Each call replaces the button's click listener. The caller only sees onClick and never gets
    // the Android view.
    button.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        listener.onClick();
      }
    });
  }

  private final AppCompatButton button;

  public interface Listener
  {
    void onClick();
  }
}
