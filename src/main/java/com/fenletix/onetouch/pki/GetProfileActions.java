/*
 * Fetches a profile's actions with a plain GET for JSON to its actions URL. A 200 response is
 * parsed into Actions, and anything else throws GetProfileActionsException.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.http.ConnectionResult;
import com.fenletix.commons.http.StatusCode;
import com.fenletix.onetouch.Messages;
import com.fenletix.onetouch.profile.ProfilePKI;

public class GetProfileActions 
{
	private ConnectionFactory connectionFactory;
	private ProfilePKI profile;
	private PKIData data;

	public GetProfileActions(ConnectionFactory connectionFactory, ProfilePKI profile, PKIData data)
	{
		this.connectionFactory = connectionFactory;
		this.profile = profile;
		this.data = data;
	}

	public Actions start()
	{
		try 
		{
			ConnectionResult r = connectionFactory.getConnection().get(profile.actions_url, "application/json", null);
			if (r.getStatusCode() == StatusCode.OK)
				return Actions.parseJson(r.getData());
			else
				throw new GetProfileActionsException(Messages.errorMessageInvalidResponseCode(r.getStatusCode()));
		}
		catch (Exception e)
		{
			// This also catches the status-code exception thrown above. The rewrap keeps its
			// message, so callers see the same text whichever way it failed.
			throw new GetProfileActionsException(e.getMessage(), e);
		}
	}
}
