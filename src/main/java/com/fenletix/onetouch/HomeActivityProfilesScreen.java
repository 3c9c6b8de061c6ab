/*
 * Builds the profiles home screen and keeps its cards in step with background polling of PKI
 * profiles. start inflates the layout and makes a card for each top-level profile, indexing PKI
 * cards by file name hash and seeding them with cached actions. It then starts a PKIClient that
 * polls every POLL_INTERVAL. The client's callbacks look up a card by hash and update it, or cache
 * new actions. Assignments and expiry are posted to the UI thread, where they are dropped after
 * stop. Card taps run an action or one-time password with the default PIN, or open a fingerprint
 * or password screen.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.view.ViewGroup;

import com.fenletix.onetouch.enrollment.CommandUrl;
import com.fenletix.onetouch.enrollment.DefaultPin;
import com.fenletix.onetouch.pki.Action;
import com.fenletix.onetouch.pki.Actions;
import com.fenletix.onetouch.pki.Assignment;
import com.fenletix.onetouch.pki.AssignmentList;
import com.fenletix.onetouch.pki.PKIClient;
import com.fenletix.onetouch.pki.PKIClientListener;
import com.fenletix.onetouch.pki.ProfileAndDataUtil;
import com.fenletix.onetouch.pki.messages.ProfileNotFoundMessage;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.profile.ProfileOATH;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.profile.ProfileUtil;
import com.fenletix.onetouch.storage.ActionsCacheAndroid;
import com.fenletix.onetouch.storage.ChallengeStorageAndroid;
import com.fenletix.onetouch.storage.GlobalSettings;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The home screen with a card for each profile. PKI profiles are polled for their status, actions
 * and assignments while the screen is shown.
 */
public class HomeActivityProfilesScreen implements HomeActivityScreen, ProfileCard.Listener, PKIClientListener {

    /**
     * Time between two polls of a PKI profile, in milliseconds.
     */
    private static final long POLL_INTERVAL = 5000;

    private final Activity activity;
    private final Listener listener;
    private final Storage storage;
    private final ActionsCacheAndroid actionsCache;
    /**
     * Every card built by start, so stop can stop each of them.
     */
    private final List<ProfileCard> cards = new ArrayList<ProfileCard>();
    /**
     * The cards of PKI profiles by the profile's file name hash.
     */
    private final Map<String, ProfileCard> pkiCards = new HashMap<String, ProfileCard>();
    /**
     * Null until start runs, which is why stop checks it.
     */
    private PKIClient pkiClient;
    /**
     * Set on the main thread by stop, so that events posted before it are dropped.
     */
    private boolean stopped = false;
    /**
     * Set by setReturnCommand and used by the next assignment shown, after which it is cleared.
     */
    private CommandUrl returnCommand;
    private String returnApplicationId;

    public HomeActivityProfilesScreen(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
        storage = new StorageAndroid(activity);
        actionsCache = new ActionsCacheAndroid(activity);
    }

    @Override
    public void start() {
        activity.setContentView(R.layout.home_activity_profiles);
        ViewGroup container = activity.findViewById(R.id.profiles);

        boolean showExpired = new GlobalSettings(activity).getShowExpiredProfiles();
        for (Profile profile : ProfileUtil.getTopLevelProfiles(storage, showExpired)) {
            ProfileCard card;
            // A PKI card carries its linked OATH profile for the one-time password button. An
            // OATH-only card gets null for the PKI side and is not indexed, so polling callbacks
            // never reach it.
            if (profile instanceof ProfilePKI) {
                ProfilePKI pki = (ProfilePKI) profile;
                card = new ProfileCard(activity, pki, ProfileUtil.getLinkedOATHProfile(pki, storage.getProfilesOATH()), this);
                pkiCards.put(pki.getFileNameHash(), card);
            } else {
                card = new ProfileCard(activity, null, (ProfileOATH) profile, this);
            }
            card.setupUI(container);
            if (profile instanceof ProfilePKI) {
                // Cached actions fill the card before the first poll answers.
                card.actions(actionsCache.getProfileActions((ProfilePKI) profile));
            }
            card.start();
            cards.add(card);
        }

        // Created only after every card is indexed, so callbacks can find their cards by hash.
        pkiClient = new PKIClient(ConnectionFactoryInstance.get(), ProfileAndDataUtil.getFromStorage(storage),
                new ChallengeStorageAndroid(activity), this, POLL_INTERVAL);
        pkiClient.start();
    }

    @Override
    public void stop() {
        // Set first so that runnables already posted to the UI thread see it and return.
        stopped = true;
        if (pkiClient != null) {
            pkiClient.stop();
        }
        for (ProfileCard card : cards) {
            card.stop();
        }
    }

    @Override
    public void setReturnCommand(CommandUrl commandUrl, String applicationId) {
        returnCommand = commandUrl;
        returnApplicationId = applicationId;
    }

    private ProfileCard getCard(ProfilePKI profile) {
        // Null when no card was built for that hash; every caller checks.
        return pkiCards.get(profile.getFileNameHash());
    }

    // from ProfileCard.Listener

    @Override
    public void profileActionClicked(ProfilePKI profile, Action action) {
        // Checked in order: an action needing no authentication runs at once; a profile without a
        // password uses the default PIN; a stored fingerprint password with usable hardware opens
        // the fingerprint screen; otherwise the PIN screen asks.
        if (!action.requiresAuthentication()) {
            new PerformAction(activity).perform(profile, action);
        } else if (!storage.isPasswordProtected(profile)) {
            new PerformAction(activity).withPassword(DefaultPin.DEFAULT_PIN).perform(profile, action);
        } else if (canUseFingerprint(profile)) {
            ActionFingerprintActivity.navigateTo(activity, profile, action);
        } else {
            ActionPINActivity.navigateTo(activity, profile, action);
        }
    }

    @Override
    public void profileOneTimePasswordClicked(ProfilePKI profilePki, ProfileOATH profileOath) {
        // A PKI card with no linked OATH profile has no one-time password to show.
        if (profileOath == null) {
            return;
        }
        // Same order as for actions, without the no-authentication case.
        if (!storage.isPasswordProtected(profileOath)) {
            OTPActivity.navigateTo(activity, profileOath, profilePki, DefaultPin.DEFAULT_PIN);
        } else if (canUseFingerprint(profileOath)) {
            OTPFingerprintActivity.navigateTo(activity, profileOath, profilePki);
        } else {
            OTPPasswordActivity.navigateTo(activity, profileOath, profilePki);
        }
    }

    @Override
    public void profileSettingsClicked(Profile profile) {
        ProfileActivity.navigateTo(activity, profile);
    }

    private boolean canUseFingerprint(Profile profile) {
        // Needs both fingerprint hardware with an enrolled fingerprint and a password stored for
        // fingerprint use on this profile.
        return BaseFingerprintActivity.checkHardwareAndEnrollment(activity) && storage.hasFingerprintPassword(profile);
    }

    // from PKIClientListener, called on the polling threads

    @Override
    public void pkiClientStatusOk(ProfilePKI profile) {
        ProfileCard card = getCard(profile);
        if (card != null) {
            // Status updates go to the card on the polling thread; here only assignments and
            // expiry are posted to the UI thread.
            card.statusOk();
        }
    }

    @Override
    public void pkiClientStatusFailed(ProfilePKI profile, String message) {
        ProfileCard card = getCard(profile);
        if (card != null) {
            card.statusFailed(message);
        }
    }

    @Override
    public void pkiClientAssignments(final ProfilePKI profile, final AssignmentList allAssignments) {
        // Posted to the UI thread because it opens a screen; the stopped check drops it if the
        // screen was left in the meantime.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (stopped) {
                    return;
                }
                // Only the first assignment in the list is shown.
                Assignment assignment = allAssignments.assignments.get(0);
                if (returnCommand != null) {
                    // The completion is rewritten to open the return URL in the given application.
                    // The command is then cleared so later assignments keep their own completion.
                    assignment.completed.type = "open";
                    assignment.completed.url = returnCommand.return_url;
                    assignment.completed.android_application_id = returnApplicationId;
                    returnCommand = null;
                }
                AssignmentActivity.navigateTo(activity, assignment, profile);
            }
        });
    }

    @Override
    public void pkiClientActions(ProfilePKI profile, Actions actions) {
        // Cached before the card update so the next start shows these actions at once.
        actionsCache.putProfileActions(profile, actions);
        ProfileCard card = getCard(profile);
        if (card != null) {
            card.actions(actions);
        }
    }

    @Override
    public void pkiClientStatusWillExpire(ProfilePKI profile, long timeUntilExpire) {
        ProfileCard card = getCard(profile);
        // Integer division drops the remainder: 90500 ms shows as 90 s.
        if (card != null) {
            // The client reports milliseconds; the card takes seconds.
            card.statusWillExpire(timeUntilExpire / 1000);
        }
    }

    @Override
    public void pkiClientStatusExpired(ProfilePKI profile) {
        ProfileCard card = getCard(profile);
        if (card != null) {
            card.statusExpired();
        }
    }

    @Override
    public void pkiClientStatusExpiredNow(ProfilePKI profile) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    listener.profileExpiredNow();
                }
            }
        });
    }

    @Override
    public void pkiClientProfileNotFound(ProfilePKI profile) {
        ProfileCard card = getCard(profile);
        if (card != null) {
            // A missing profile is shown as a failed status whose text is the message type.
            card.statusFailed(ProfileNotFoundMessage.MESSAGE_TYPE);
        }
    }

    /**
     * Told, on the UI thread, when a profile expires during polling.
     */
    public interface Listener {
        void profileExpiredNow();
    }
}
