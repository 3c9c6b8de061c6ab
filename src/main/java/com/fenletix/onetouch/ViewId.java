/*
 * Derives int view ids by hashing a kind prefix joined with profile and action ids, so the same
 * inputs always give the same id and different kinds of view for one profile get different keys.
 * Null ids go through preventNull before being joined.
 */
package com.fenletix.onetouch;

import com.fenletix.commons.crypto.HashCode;
import com.fenletix.commons.util.StringUtils;

public class ViewId {

    public static int profileCardImage(String profileId) {
        return new HashCode("profileCardImage_" + StringUtils.preventNull(profileId)).calculate();
    }

    public static int profileCardIcon(String profileId) {
        return new HashCode("profileCardIcon_" + StringUtils.preventNull(profileId)).calculate();
    }

    /**
     * The action id comes first in the key, then the profile id, despite the parameter order.
     */
    public static int actionButton(String profileId, String actionId) {
        return new HashCode("actionButton_" + StringUtils.preventNull(actionId) + "_" + StringUtils.preventNull(profileId)).calculate();
    }

    /**
     * For example, actionDefaultIcon("p1", "a2") hashes the key "actionDefaultIcon_a2_p1", with
     * the action id before the profile id as in actionButton.
     */
    public static int actionDefaultIcon(String profileId, String actionId) {
        return new HashCode("actionDefaultIcon_" + StringUtils.preventNull(actionId) + "_" + StringUtils.preventNull(profileId)).calculate();
    }

    public static int actionCustomIcon(String profileId, String actionId) {
        return new HashCode("actionCustomIcon_" + StringUtils.preventNull(actionId) + "_" + StringUtils.preventNull(profileId)).calculate();
    }

    public static int otpButton(String profileId) {
        return new HashCode("otpButton_" + StringUtils.preventNull(profileId)).calculate();
    }

    public static int otpProgressBar(String profileId) {
        return new HashCode("otpProgressBar_" + StringUtils.preventNull(profileId)).calculate();
    }

    /**
     * Returns a string, not a hashed int: the title followed by one space, so a null title gives
     * "null ".
     */
    public static String navigationDrawerButton(String title) {
        return title + " ";
    }
}
