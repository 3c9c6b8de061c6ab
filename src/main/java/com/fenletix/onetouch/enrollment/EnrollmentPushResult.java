/*
 * Carries the push profile built by a successful push enrollment.
 */
package com.fenletix.onetouch.enrollment;

import com.fenletix.onetouch.profile.ProfilePush;

public class EnrollmentPushResult {
    public ProfilePush profile;
}
