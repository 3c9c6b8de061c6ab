/*
 * Main screen of the app. It chooses between a welcome screen and a profile list, and handles
 * command links the app is opened with. On each resume it hides notifications, rebuilds the screen
 * from the current profile count, starts it, and then processes the intent, which is stored in
 * onNewIntent and blanked once read. Assignment links go to ConnectToAssignmentNavigationHandler,
 * start links with a return URL are handed to the screen, and any other data goes to enrollment.
 * The screen is started in onResume and stopped in onPause or when a profile expires.
 */
package com.fenletix.onetouch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.fenletix.android.util.ExtraApplicationId;
import com.fenletix.android.util.IntentHandler;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.enrollment.CommandUrl;
import com.fenletix.onetouch.enrollment.CommandUrlException;
import com.fenletix.onetouch.pki.LaunchMode;
import com.fenletix.onetouch.profile.ProfileOATH;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.profile.ProfileUtil;
import com.fenletix.onetouch.storage.GlobalSettings;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;
import com.fenletix.onetouch.storage.UpgradePocketPassStorage;

import java.util.List;

/**
 * This is the main Activity of the 1Touch app.
 * When launching the 1Touch app this is the the first activity that will be shown.
 * It either displays the welcome screen or the main screen.
 *
 * @see HomeActivityEmptyScreen
 * @see HomeActivityProfilesScreen
 */
public class HomeActivity extends BaseNavigationDrawerActivity implements HomeActivityEmptyScreen.Listener, HomeActivityProfilesScreen.Listener {

    public static void navigateTo(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        context.startActivity(intent);
    }

    /**
     * The string becomes the intent's data URI for handleIntent to process once the activity
     * resumes.
     */
    public static void navigateTo(Context context, String data) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setData(Uri.parse(data));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UpgradePocketPassStorage upgradeStorage = new UpgradePocketPassStorage(this);
        upgradeStorage.start();

        setTitle(R.string.app_name);

        addMenu();

        UpdateProfilePushHandler updateProfilePushHandler = new UpdateProfilePushHandler(ConnectionFactoryInstance.get(), this);
        updateProfilePushHandler.start();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Remove all notifications.
        Notification.hideNotification(this);

        invalidateOptionsMenu();

        // The screen is rebuilt on every resume, so a profile added or removed while paused
        // switches between the welcome and profile screens.
        screen = createScreen();
        screen.start();
        // If the activity was already running, getIntent returns the intent stored in onNewIntent,
        // so links sent to a running instance are handled here too.
        Intent intent = getIntent();
        handleIntent(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This only stores the intent; onResume runs next and does the handling.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        screen.stop();
    }

    private HomeActivityScreen screen;

    private HomeActivityScreen createScreen() {
        if (hasProfiles()) {
            return new HomeActivityProfilesScreen(this, this);
        } else {
            return new HomeActivityEmptyScreen(this, this);
        }
    }

    /**
     * True if either list is non-empty. When expired profiles are hidden, a device holding only
     * expired PKI profiles and no OATH profiles gets the welcome screen.
     */
    private boolean hasProfiles() {
        int pkiSize = getProfiles().size();
        int OATHSize = getOATHProfiles().size();
        return (pkiSize > 0 || OATHSize > 0);
    }

    private List<ProfileOATH> getOATHProfiles() {
        Storage storage = new StorageAndroid(this);
        return storage.getProfilesOATH();
    }

    /**
     * Storage is read fresh on each call. When the setting hides expired profiles, only profiles
     * that are valid at the current time are kept.
     */
    private List<ProfilePKI> getProfiles() {
        Storage storage = new StorageAndroid(this);
        GlobalSettings globalSettings = new GlobalSettings(this);
        if (globalSettings.getShowExpiredProfiles()) {
            return storage.getProfilesPKI();
        } else {
            // Only return valid profiles.
            return ProfileUtil.getValidProfiles(storage, System.currentTimeMillis());
        }
    }

    /**
     * Handles the data URI of an Intent the app has been called with.
     *
     * @param intent The intent containing the data URI from the calling Intent.
     */
    private void handleIntent(Intent intent) {
        String intentData = IntentHandler.getDataFromIntent(intent);
        String applicationId = ExtraApplicationId.getFromIntent(intent);
        // We must clear the "extra" and "data" fields from the Intent, to prevent the handler from being called again when "Home" or "Recent" apps is pushed.
        setIntent(new Intent());
        if (intentData == null) {
            // different intent
            return;
        }

        // Stays false when the data is not a recognized command, which sends it to enrollment
        // below.
        boolean validPushCommand = false;

        try {
            // The scheme is rewritten to SCHEME_ONETOUCH before parsing, so CommandUrl sees the
            // same scheme however the link arrived.
            String commandData = CommandUrl.replaceScheme(intentData, CommandUrl.SCHEME_ONETOUCH);
            CommandUrl commandUrl = new CommandUrl(commandData);
            if (commandUrl.isAssignmentCommand()) {
                validPushCommand = true;
                // Home's poll would otherwise open the same assignment a second time.
                screen.stop();
                ConnectToAssignmentNavigationHandler connectHandler = new ConnectToAssignmentNavigationHandler(this);
                connectHandler.handle(commandUrl, applicationId, LaunchMode.LINK);
            } else if (commandUrl.isStartCommand()) {
                validPushCommand = true;
                // A start command without a return URL only opens the app. With one, the screen
                // receives it along with the caller's application id.
                if (!StringUtils.isEmptyOrNull(commandUrl.return_url)) {
                    screen.setReturnCommand(commandUrl, applicationId);
                }
            } else {
                validPushCommand = false;
            }
        } catch (CommandUrlException ignored) {
            // Not a valid command.
        }

        // Data that is neither an assignment nor a start command, including data that fails to
        // parse, is treated as enrollment data.
        if (validPushCommand == false) {
            EnrollmentActivity.navigateTo(this, intentData);
        }
    }

    /**
     * The group ids split the drawer items into three sections; the about and licenses entries
     * share the third.
     */
    public static final int FIRST_GROUP = 1;
    public static final int SECOND_GROUP = 2;
    public static final int THIRD_GROUP = 3;

    public static final int ID_INSTALL_PROFILE = 96;
    public static final int ID_SETTINGS = 97;
    public static final int ID_ABOUT = 98;
    public static final int ID_LICENSES = 99;

    private void addMenu() {
        Menu menu = getMenu();
        MenuItem menuItemInstallProfile = menu.add(FIRST_GROUP, ID_INSTALL_PROFILE, 0, ViewId.navigationDrawerButton(getString(R.string.install_profile)));
        menuItemInstallProfile.setIcon(R.drawable.outline_add_black_24);
        MenuItem menuItemSettings = menu.add(SECOND_GROUP, ID_SETTINGS, 0, ViewId.navigationDrawerButton(getString(R.string.settings)));
        menuItemSettings.setIcon(R.drawable.ic_settings_black_24dp);
        MenuItem menuItemAbout = menu.add(THIRD_GROUP, ID_ABOUT, 0, ViewId.navigationDrawerButton(AppString.about(this)));
        menuItemAbout.setIcon(R.drawable.ic_info_outline_black_24dp);
        MenuItem menuItemLicenses = menu.add(THIRD_GROUP, ID_LICENSES, 0, ViewId.navigationDrawerButton(getString(R.string.licenses)));
        menuItemLicenses.setIcon(R.drawable.ic_lock_open_black_24dp);
    }

    @Override
    public void menuItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == ID_INSTALL_PROFILE) {
            startInstallation();
        } else if (menuItem.getItemId() == ID_SETTINGS) {
            GlobalSettingsActivity.navigateTo(HomeActivity.this);
        } else if (menuItem.getItemId() == ID_ABOUT) {
            AboutActivity.navigateTo(HomeActivity.this);
        } else if (menuItem.getItemId() == ID_LICENSES) {
            LicensesActivity.navigateTo(HomeActivity.this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing the menu leaves no action bar items; navigation goes through the drawer menu
        // built in addMenu.
        menu.clear();
        return true;
    }

    public static final int ID_SCAN_QR = 12345;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Depending on the id of the menu item we perform the appropriate action.
        switch (item.getItemId()) {
            case ID_SCAN_QR:
                EnrollmentScanQRActivity.navigateTo(HomeActivity.this, false);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void emptyScreenStartInstallationClicked() {
        startInstallation();
    }

    private void startInstallation() {
        EnrollmentSelectMethodActivity.navigateTo(HomeActivity.this);
    }

    @Override
    public void profileExpiredNow() {
        // The old screen is stopped before a new one is chosen, so a profile list with no visible
        // profiles left falls back to the welcome screen.
        screen.stop();
        screen = createScreen();
        screen.start();
    }
}
