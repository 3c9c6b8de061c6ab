/*
 * Developer menu with three rows: clear push tokens, show push tokens, and open the certificate
 * tools. Each row registers this activity as its click listener, and onClicked chooses the action
 * by comparing the clicked row with the stored fields. Clearing asks for confirmation and then
 * starts ProfilePushHandlerClear. Showing builds text from the stored push profiles and opens it
 * in MoreInfoActivity.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.Dialog;
import com.fenletix.onetouch.profile.ProfilePush;
import com.fenletix.onetouch.storage.StorageAndroid;

public class DeveloperActivity extends BaseActivity implements TitleTextButtonSwitcherRow.OnClickListener {

    public static final String TITLE = "Developer";
    private TitleTextButtonSwitcherRow clearPushToken;
    private TitleTextButtonSwitcherRow displayPushToken;
    private TitleTextButtonSwitcherRow certificates;

    public static void navigateTo(Activity activity) {
        activity.startActivity(new Intent(activity, DeveloperActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(TITLE);

        setContentView(R.layout.developer_activity);
        clearPushToken = new TitleTextButtonSwitcherRow(this, R.id.clear_push_token)
                .setTitle("Clear push tokens")
                .setText("Clears the push tokens from google GCM")
                .setOnClickListener(this)
                .displayArrow();
        displayPushToken = new TitleTextButtonSwitcherRow(this, R.id.display_push_token)
                .setTitle("Display push tokens")
                .setText("Displays the current push tokens")
                .setOnClickListener(this)
                .displayArrow();
        certificates = new TitleTextButtonSwitcherRow(this, R.id.certificates)
                .setTitle("Certificates")
                .setText("Activate / Expire certificates")
                .setOnClickListener(this)
                .displayArrow();
    }

    @Override
    public void onClicked(TitleTextButtonSwitcherRow row) {
        // Identity comparison works because the callback passes back the same row instances
        // created in onCreate.
        if (row == clearPushToken) {
            clearPushTokens();
        }
        else if (row == displayPushToken) {
            MoreInfoActivity.navigateTo(this, "Push tokens", getPushTokensText());
        }
        else if (row == certificates) {
            DeveloperCertificateActivity.navigateTo(this);
        }
    }

    /**
     * Adds one block per stored push profile (sender id, token, URL, then a blank line). With no
     * push profiles the text is empty.
     */
    private String getPushTokensText() {
        String text = "";
        for (ProfilePush profilePush : new StorageAndroid(this).getProfilesPush()) {
            text += "SenderID: " + profilePush.sender_id + "\n";
            text += "Token: " + profilePush.token + "\n";
            text += "Url: " + profilePush.url + "\n";
            text += "\n";
        }
        return text;
    }

    private void clearPushTokens() {
        // Yes starts clearing the tokens. The No listener is empty, so declining changes nothing.
        Dialog.show(this, R.style.MyAlertDialogStyle, "Delete", "Delete push tokens?", getString(R.string.yes), new Dialog.Listener() {
            @Override
            public void buttonPressed() {
                doClearPushTokens();
            }
        }, getString(R.string.no), new Dialog.Listener() {
            @Override
            public void buttonPressed() {
            }
        });
    }

    private void doClearPushTokens() {
        new ProfilePushHandlerClear(this).start();
    }
}
