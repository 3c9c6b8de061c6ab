/*
 * Picks the next screen for a command URL by keeping only the stored PKI profiles whose issuer
 * matches the URL's issuer. Exactly one match goes straight to ConnectToAssignmentActivity with
 * that profile. Zero or several matches go to the profile picker.
 */
package com.fenletix.onetouch;

import android.app.Activity;

import com.fenletix.onetouch.enrollment.CommandUrl;
import com.fenletix.onetouch.pki.LaunchMode;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.profile.ProfileUtil;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;

import java.util.List;

public class ConnectToAssignmentNavigationHandler {
    private final Activity activity;
    private final Storage storage;

    public ConnectToAssignmentNavigationHandler(Activity activity) {
        this.activity = activity;
        storage = new StorageAndroid(activity);
    }

    public void handle(CommandUrl commandUrl, String appId, LaunchMode launchMode) {
        List<Profile> profiles = ProfileUtil.getProfilesUsingIssuer(
                ProfileUtil.toProfiles(storage.getProfilesPKI()), commandUrl.issuer);
        List<ProfilePKI> profilesPKI = ProfileUtil.toPKI(profiles);
        // With zero matches the picker is opened as well; it applies the same issuer filter and
        // then shows its no-compatible-profiles dialog.
        if (profilesPKI.size() == 1) {
            ConnectToAssignmentActivity.navigateTo(activity, profilesPKI.get(0), commandUrl, appId, launchMode);
        } else {
            ConnectToAssignmentSelectProfileActivity.navigateTo(activity, commandUrl, appId, launchMode);
        }
    }


}
