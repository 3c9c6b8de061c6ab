/*
 * Fetches one PKI message for a profile. The constructor wraps the given connection factory in a
 * challenge-response factory built from the challenge storage, profile and authentication data.
 * start sends a GET for JSON to the profile's url and parses a 200 response into a PKIMessage.
 * Every failure reaches the caller as a GetPKIMessageException.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.http.ConnectionResult;
import com.fenletix.commons.http.StatusCode;
import com.fenletix.onetouch.challengeresponse.ChallengeResponseHttpConnectionFactory;
import com.fenletix.onetouch.pki.messages.PKIMessage;
import com.fenletix.onetouch.pki.messages.PKIMessageParser;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorage;

public class GetPKIMessage 
{
	private ChallengeResponseHttpConnectionFactory challengeResponseHttpConnectionFactory;
	private ProfilePKI profile;
	
	public GetPKIMessage(ConnectionFactory connectionFactory, ProfilePKI profile, PKIData pkiDataForAuth, ChallengeStorage challengeStorage)
	{
		this.challengeResponseHttpConnectionFactory = new ChallengeResponseHttpConnectionFactory(connectionFactory, challengeStorage, profile, pkiDataForAuth);
		this.profile = profile;
	}

	public PKIMessage start() throws GetPKIMessageException
	{
		try 
		{
			ConnectionResult r = challengeResponseHttpConnectionFactory.getConnection().get(profile.url, "application/json", null);
			if (r.getStatusCode() == StatusCode.OK)
				return PKIMessageParser.parseJson(r.getData());
			else
				throw new GetPKIMessageException("Response code was " + r.getStatusCode() + ", expected 200");
		}
		catch (Exception e)
		{
			// The non-200 exception thrown just above is caught here as well, so callers always
			// get this message, with the status message in the cause.
			throw new GetPKIMessageException("Unable to get assignments", e);
		}
	}
}
