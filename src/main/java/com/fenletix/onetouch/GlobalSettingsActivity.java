/*
 * Shows one switch row that edits the stored show-expired-profiles setting. onCreate reads the
 * setting through GlobalSettings and builds a header row and the switch row. Each change to the
 * switch is written straight back to GlobalSettings and shown in the row's description text.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import com.fenletix.onetouch.storage.GlobalSettings;

/**
 * This activity is used to display the global settings.
 * There is only one global settings currently named showExpiredProfiles.
 */
public class GlobalSettingsActivity extends BaseActivity {

    private GlobalSettings globalSettings;
    private TitleTextButtonSwitcherRow showExpiredProfiles;

    public static void navigateTo(Activity activity) {
        Intent intent = new Intent(activity, GlobalSettingsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalSettings = new GlobalSettings(this);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            // Zero elevation removes the action bar's shadow.
            supportActionBar.setElevation(0);
        }
        // A single space leaves the action bar title blank; the header row shows the settings
        // label instead.
        setTitle(" ");
        setContentView(R.layout.global_settings_activity);
        setupSettingsHeader();
        setupShowExpiredProfiles();
    }

    private void setupSettingsHeader() {
        TitleTextButtonSwitcherRow settingsHeader = new TitleTextButtonSwitcherRow(this, R.id.settingsHeader);
        settingsHeader.setText(getString(R.string.settings));
        settingsHeader.setTitle(" ");
    }

    private void setupShowExpiredProfiles() {
        showExpiredProfiles = new TitleTextButtonSwitcherRow(this, R.id.showExpiredProfiles);
        showExpiredProfiles.setTitle(getString(R.string.show_expired_profiles));
        // The switch starts from the stored value. Because the listener is attached only
        // afterwards, this initial setChecked cannot trigger it and write the setting back.
        showExpiredProfiles.setChecked(globalSettings.getShowExpiredProfiles());
        showExpiredProfiles.setOnCheckedListener(new TitleTextButtonSwitcherRow.OnCheckedListener() {
            @Override
            public void onChecked(TitleTextButtonSwitcherRow view, boolean checked) {
                globalSettings.setShowExpiredProfiles(checked);
                updateShowExpiredProfilesText();
            }
        });
        // The listener runs only on later changes, so the text is set once here to match the
        // initial state.
        updateShowExpiredProfilesText();
    }

    private void updateShowExpiredProfilesText() {
        if (showExpiredProfiles.isChecked()) {
            showExpiredProfiles.setText(getString(R.string.expired_profiles_shown));
        } else {
            showExpiredProfiles.setText(getString(R.string.expired_profiles_hidden));
        }
    }

}
