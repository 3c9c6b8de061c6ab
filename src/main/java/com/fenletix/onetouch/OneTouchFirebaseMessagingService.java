/*
 * Turns incoming push data into either an opened app URL or a notification. onMessageReceived
 * reads the title, message and url entries. URLs starting with the app's command scheme are opened
 * directly if they are verify commands. Other commands get the scheme from resources, then open
 * directly when a BaseActivity is running, or otherwise become a notification. URLs of any other
 * form always become a notification, which wakes the screen first.
 */
package com.fenletix.onetouch;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenletix.android.util.IntentHandler;
import com.fenletix.android.util.WakeScreen;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.enrollment.CommandUrl;

import java.util.Map;

public class OneTouchFirebaseMessagingService extends FirebaseMessagingService {

    // Keys of the push message data
    private static final String MESSAGE = "message";
    /**
     * Keys of the url and title entries in the push data map.
     */
    private static final String URL = "url";
    private static final String TITLE = "title";

    @Override
    public void onNewToken(String token) { 
        super.onNewToken(token);
    }

    @Override 
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> map = message.getData();
        String title = getTitle(map);
        // A missing message gives no text. Concatenating with "" turns a missing url into the
        // text "null" instead of a null reference, so url is never null here.
        String messageValue = map.get(MESSAGE);
        String url = "" + map.get(URL);

        if (isOneTouchUrl(url)) {
            handleOneTouchUrl(title, messageValue, url);
        } else {
            handleOtherUrl(title, messageValue, url);
        }
    }
    
    private String getTitle(Map<String, String> map) {
        if (map.containsKey(TITLE)) {
            String theTitle = map.get(TITLE).toString();
            // An empty title is treated like a missing one and becomes null.
            return StringUtils.isEmptyOrNull(theTitle) ? null : theTitle;
        }
        return null;
    }
    
    private boolean isOneTouchUrl(String url) {
        return url != null && url.startsWith(CommandUrl.SCHEME_ONETOUCH);
    }
    
    private void handleOneTouchUrl(String title, String messageValue, String url) {
        // Verify commands open immediately with their original scheme, even when no activity is
        // running, and no notification is shown.
        if (isVerifyCommand(url)) {
            startApp(url);
        } else {
            // Other commands get the scheme from resources before being opened or notified.
            String localisedUrl = CommandUrl.replaceScheme(url, 
                getString(R.string.custom_scheme_name));
            // Whether any BaseActivity is running decides between opening at once and leaving a
            // notification.
            if (BaseActivity.isRunning()) { 
                startApp(localisedUrl);
            } else {
                sendNotification(title, messageValue, localisedUrl);
            }
        }
    }
    
    private void handleOtherUrl(String title, String messageValue, String url) {
        sendNotification(title, messageValue, url);
    }
     
    private boolean isVerifyCommand(String url) {
        try {
            return (new CommandUrl(url)).isVerifyCommand();
        } catch (Exception e) {}
        return false;
    }

    private void sendNotification(String title, String messageBody, String urlRelativeToApp) {
        // The screen is woken before the notification is posted.
        WakeScreen.wakeScreen(this);
        Notification.showNotification(this, title, messageBody, urlRelativeToApp);
    }
    
    private void startApp(String urlRelativeToApp) {
        IntentHandler.startUrl(this, urlRelativeToApp);
    }
    
}
