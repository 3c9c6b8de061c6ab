/*
 * Lets the user choose which stored PKI profile to use for a command URL. The extras carry the
 * command URL text, app id and launch mode, and onCreate parses them before building the view.
 * setupView filters stored profiles by the URL's issuer and inflates one card per match into the
 * profiles window. A card's button passes the chosen profile and the three parsed values to
 * ConnectToAssignmentActivity, then closes this screen. If no profile matches, a dialog appears
 * and its OK button finishes the activity.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenletix.android.util.Dialog;
import com.fenletix.onetouch.enrollment.CommandUrl;
import com.fenletix.onetouch.pki.LaunchMode;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.profile.ProfileUtil;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;

import java.util.List;

public class ConnectToAssignmentSelectProfileActivity extends BaseActivity {

    /**
     * These keys hold the command URL text, app id and launch mode. Only navigateTo and onCreate
     * in this class need to agree on them.
     */
    private static final String EXTRA_LAUNCH_URL = "extra_launch_url";
    private static final String EXTRA_APP_ID = "app_id";
    private static final String EXTRA_LAUNCH_MODE = "extra_launch_mode";

    private CommandUrl commandUrl;
    private String appId;
    private LaunchMode launchMode;

    public static void navigateTo(Activity activity, CommandUrl commandUrl, String appId, LaunchMode launchMode) {
        Intent intent = new Intent(activity, ConnectToAssignmentSelectProfileActivity.class);
        intent.putExtra(EXTRA_LAUNCH_URL, commandUrl.toString());
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_LAUNCH_MODE, launchMode.toString());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            commandUrl = new CommandUrl(getIntent().getStringExtra(EXTRA_LAUNCH_URL));
            appId = getIntent().getStringExtra(EXTRA_APP_ID);
            launchMode = LaunchMode.parse(getIntent().getStringExtra(EXTRA_LAUNCH_MODE));
            setupView();
        } catch (Exception e) {
            System.out.println("E: " + e);
        }
    }

    private void setupView() {
        Storage storage = new StorageAndroid(this);
        setTitle(getString(R.string.select_profile));
        setContentView(R.layout.pkiassign_select_profile_activity);

        // Uses the same issuer filter as ConnectToAssignmentNavigationHandler, so the list matches
        // the check that sent the user here.
        List<Profile> profiles = ProfileUtil.getProfilesUsingIssuer(ProfileUtil.toProfiles(storage.getProfilesPKI()), commandUrl.issuer);
        List<ProfilePKI> profilesPKI = ProfileUtil.toPKI(profiles);
        if (profilesPKI.size() > 0) {
            for (final ProfilePKI profilePKI : profilesPKI) {
                setupProfileView(profilePKI);
            }
        } else {
            // No compatible profile: pressing the dialog's single button finishes the screen
            // instead of leaving an empty list.
            Dialog.show(this, R.style.MyAlertDialogStyle, getString(R.string.error), getString(R.string.no_compatible_profiles), getString(R.string.ok), new Dialog.Listener() {
                @Override
                public void buttonPressed() {
                    finish();
                }
            });
        }

    }

    private void setupProfileView(final ProfilePKI profilePKI) {
        ViewGroup window = (ViewGroup) findViewById(R.id.profiles_window);

        // The card is inflated against the window so it gets the parent's layout params, but it is
        // not attached (false). It is added explicitly at the end of this method.
        ViewGroup row = (ViewGroup) getLayoutInflater().inflate(R.layout.pkiassign_select_profile_card, window, false);
        TextView textUsername = (TextView) row.findViewById(R.id.username);
        textUsername.setText(profilePKI.username);

        TextView textIssuer = (TextView) row.findViewById(R.id.issuer);
        textIssuer.setText(profilePKI.issuer);

        // The listener captures this card's final profilePKI, so each button navigates with its
        // own profile.
        row.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToProfile(profilePKI);
            }
        });
        // The username becomes the button's content description, so accessibility services can
        // tell the cards' buttons apart.
        row.findViewById(R.id.button).setContentDescription(profilePKI.username);
        window.addView(row);
    }

    private void navigateToProfile(ProfilePKI profile) {
        ConnectToAssignmentActivity.navigateTo(this, profile, commandUrl, appId, launchMode);
        // Finishing removes the picker from the back stack once a profile is chosen.
        finish();
    }
}
