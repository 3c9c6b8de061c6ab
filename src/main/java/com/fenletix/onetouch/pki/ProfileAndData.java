/*
 * Immutable pair of a PKI profile and the PKI data used to authenticate its requests, handed to
 * each polling worker.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.onetouch.profile.ProfilePKI;

public class ProfileAndData
{
	private final ProfilePKI profile;
	private final PKIData pkiDataForAuth;
	
	public ProfileAndData(ProfilePKI profile, PKIData pkiDataForAuth)
	{
		this.profile = profile;
		this.pkiDataForAuth = pkiDataForAuth;
	}
	
	public ProfilePKI getProfile()
	{
		return profile;
	}
	
	public PKIData getPkiDataForAuth()
	{
		return pkiDataForAuth;
	}
}
