/*
 * Brings the push token stored for each push profile up to date with the token that Firebase
 * registration now returns. start runs the work on a new thread. Each stored profile whose token
 * differs gets an UpdateProfilePushASync with the old and new token, and this handler is its
 * listener. On success the stored profile is replaced by a copy that holds the new token. Failures
 * and exceptions are only printed, so a profile that failed keeps its old token.
 */
package com.fenletix.onetouch;

import android.content.Context;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.profile.ProfilePush;
import com.fenletix.onetouch.push.UpdateProfilePushASync;
import com.fenletix.onetouch.pushnotification.PushNotificationData;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;
import com.fenletix.pushnotification.FirebasePushNotificationHandler;

public class UpdateProfilePushHandler implements UpdateProfilePushASync.Listener {

    private final ConnectionFactory connectionFactory;
    private final Storage storage;

    public UpdateProfilePushHandler(ConnectionFactory connectionFactory, Context context) {
        this.connectionFactory = connectionFactory;
        this.storage = new StorageAndroid(context);
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                startInThread();
            }
        }).start();
    }

    private void startInThread() {
        try {
            // Any exception from registration or from storage ends the whole loop, so the
            // remaining profiles are not checked during this run.
            PushNotificationData pushNotificationData = new FirebasePushNotificationHandler().register();

            for (ProfilePush profilePush : storage.getProfilesPush()) {
                String originalToken = profilePush.token;
                // Profiles that already hold the current token are skipped, so no request is sent
                // for them.
                if (StringUtils.equals(originalToken, pushNotificationData.token)) {
                    continue;
                }

                new UpdateProfilePushASync(
                        connectionFactory,
                        profilePush,
                        originalToken,
                        pushNotificationData.token,
                        this
                ).start();
            }
        } catch (Exception e) {
            System.out.println("E: " + e);
        }
    }

    @Override
    public void updateProfilePushSuccess(ProfilePush profilePush, String newToken) {
        System.out.println("Push token updated successful");

        // The delete runs while the object still holds the old token, and the token is only
        // changed before the put.
        storage.deleteProfilePush(profilePush);
        profilePush.token = newToken;
        storage.putProfilePush(profilePush);
    }

    @Override
    public void updateProfilePushFailed(ProfilePush profilePush, String message) {
        System.out.println("Push token update failed: " + message);
    }
}
