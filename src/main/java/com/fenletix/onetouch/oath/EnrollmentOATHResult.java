/*
 * Holds what an OATH enrollment produced: the profile, parsed key, optional theme and any warning.
 */
package com.fenletix.onetouch.oath;

import com.fenletix.commons.oath.OATHToken;
import com.fenletix.onetouch.profile.ProfileOATH;

public class EnrollmentOATHResult
{
    public ProfileOATH profile;
    public OATHToken key;
    public Theme theme;
    public String warning;
}
