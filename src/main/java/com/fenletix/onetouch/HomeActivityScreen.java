package com.fenletix.onetouch;

import com.fenletix.onetouch.enrollment.CommandUrl;

/**
 * What the home screen shows: the welcome screen or the profiles.
 */
public interface HomeActivityScreen {
    /**
     * Start builds the screen and begins its work; stop ends it.
     */
    void start();

    void stop();

    /**
     * Sets the command attached to the next assignment opened.
     */
    void setReturnCommand(CommandUrl commandUrl, String applicationId);
}
