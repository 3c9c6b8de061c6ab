/*
 * Welcome screen shown when there are no profiles to display. start inflates the layout into the
 * host activity, fills in the welcome texts and routes the install button to the listener. stop
 * drops both references.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fenletix.onetouch.enrollment.CommandUrl;

/**
 * This is the class for the welcome screen of 1touch.
 * When no profiles is available, this screen will be displayed via {@link HomeActivity}.
 */
public class HomeActivityEmptyScreen implements HomeActivityScreen {
    private Activity activity;
    private Listener listener;

    public HomeActivityEmptyScreen(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void start() {
        activity.setContentView(R.layout.home_activity_empty);

        TextView welcomeMessageTitle = activity.findViewById(R.id.welcome_message_title);
        welcomeMessageTitle.setText(AppString.welcomeMessageTitle(activity));

        TextView welcomeMessageText = activity.findViewById(R.id.welcome_message_text);
        welcomeMessageText.setText(AppString.welcomeMessageText(activity));

        View buttonInstall = activity.findViewById(R.id.button_install);
        buttonInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once stop has cleared the listener, a late click does nothing instead of
                // reaching the old activity.
                if (listener != null) {
                    listener.emptyScreenStartInstallationClicked();
                }
            }
        });
    }

    public void stop() {
        // With the activity released, start cannot be called again on this instance; HomeActivity
        // builds a new screen instead.
        activity = null;
        listener = null;
    }

    @Override
    public void setReturnCommand(CommandUrl commandUrl, String applicationId) {

    }

    public interface Listener {
        void emptyScreenStartInstallationClicked();
    }
}
