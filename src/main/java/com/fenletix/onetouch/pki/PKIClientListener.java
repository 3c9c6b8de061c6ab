/*
 * Callbacks a PKI client sends per profile: status results, expiry warnings, the assignment list,
 * available actions, and a profile the server did not find.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.onetouch.profile.ProfilePKI;

public interface PKIClientListener
{
	public void pkiClientStatusOk(ProfilePKI profile);
	public void pkiClientStatusFailed(ProfilePKI profile, String message);
	public void pkiClientAssignments(ProfilePKI profile, AssignmentList allAssignments);
	public void pkiClientActions(ProfilePKI profile, Actions actions);

	/**
	 * PKIClientWorker passes timeUntilExpire in milliseconds, computed as certificate expiry minus
	 * the current time.
	 */
	public void pkiClientStatusWillExpire(ProfilePKI profile, long timeUntilExpire);
	public void pkiClientStatusExpired(ProfilePKI profile);
	public void pkiClientStatusExpiredNow(ProfilePKI profile);
	public void pkiClientProfileNotFound(ProfilePKI profile);
}
