/*
 * Outcome of one two-key PKI enrollment: the profile, key data per role, an optional theme, and a
 * theme warning.
 */
package com.fenletix.onetouch.enrollment;

import com.fenletix.onetouch.oath.Theme;
import com.fenletix.onetouch.pki.PKIData;
import com.fenletix.onetouch.profile.ProfilePKI;

public class EnrollmentPKIResult {
	public ProfilePKI profile;
	public PKIData pkiDataForAuthentication;
	public PKIData pkiDataForSigning;
	public Theme theme;
	public String warning;
}
