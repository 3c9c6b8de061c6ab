/*
 * Checks a profile's PKI status by fetching one PKI message and discarding it, so returning
 * normally means the fetch succeeded. Any failure becomes a checked GetProfilePKIStatusException
 * that keeps only the message, not the cause.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorage;

public class GetProfilePKIStatus 
{
	private final ConnectionFactory connectionFactory;
	private final ProfilePKI profile;
	private final PKIData data;
	private final ChallengeStorage challengeStorage;
	
	public GetProfilePKIStatus(ConnectionFactory connectionFactory, ProfilePKI profile, PKIData data, ChallengeStorage challengeStorage)
	{
		this.connectionFactory = connectionFactory;
		this.profile = profile;
		this.data = data;
		this.challengeStorage = challengeStorage;
	}
	
	public void start() throws GetProfilePKIStatusException
	{
		try 
		{
			new GetPKIMessage(connectionFactory, profile, data, challengeStorage).start();
		}
		catch (Exception e)
		{
			throw new GetProfilePKIStatusException(e.getMessage());
		}
	}
}
