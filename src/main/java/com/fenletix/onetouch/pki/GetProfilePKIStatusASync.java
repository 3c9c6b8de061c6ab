/*
 * Runs the PKI status check on a new thread and reports success or the failure message to a
 * listener. success, failed and stop are synchronized, and the callbacks are skipped while the
 * listener is null. So once stop returns, nothing more is delivered, although the running check is
 * not interrupted.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorage;

public class GetProfilePKIStatusASync implements Runnable 
{
	private final ConnectionFactory connectionFactory;
	private final ProfilePKI profile;
	private final PKIData data;
	private final ChallengeStorage challengeStorage;

	private Listener listener;

	public GetProfilePKIStatusASync(ConnectionFactory connectionFactory, ProfilePKI profile, PKIData data, ChallengeStorage challengeStorage, Listener listener)
	{
		this.connectionFactory = connectionFactory;
		this.profile = profile;
		this.data = data;
		this.challengeStorage = challengeStorage;

		this.listener = listener;
	}

	public void start()
	{
		new Thread(this).start();
	}

	public synchronized void stop()
	{
		listener = null;
	}

	public void run()
	{
		try 
		{
			new GetProfilePKIStatus(connectionFactory, profile, data, challengeStorage).start();
			// Reached only when the check returned without throwing.
			success();
		}
		catch (Exception e)
		{
			failed(e.getMessage());
		}
	}

	public synchronized void success()
	{
		if (listener != null)
			listener.getProfilePKIStatusSuccess();
	}

	public synchronized void failed(String message)
	{
		if (listener != null)
			listener.getProfilePKIStatusFailed(message);
	}

	public interface Listener
	{
		public void getProfilePKIStatusSuccess();
		public void getProfilePKIStatusFailed(String message);
	}
}
