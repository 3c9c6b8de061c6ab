/*
 * Polls several profiles at once. start creates one PKIClientWorker per ProfileAndData and starts
 * them all. Each worker reports back to this client, which forwards events to the outer listener.
 * The listener field doubles as the running flag: stop nulls it and stops every worker. The first
 * non-empty assignment list stops all workers before it is forwarded, so only one assignment event
 * is passed on.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorage;

import java.util.ArrayList;
import java.util.List;

public class PKIClient implements PKIClientListener
{
	private final List<PKIClientWorker> workers = new ArrayList<PKIClientWorker>();
	private final ConnectionFactory connectionFactory;
	private final List<ProfileAndData> profiles;
	private final ChallengeStorage challengeStorage;
	private PKIClientListener listener;
	private final long pollIntervalMilliSeconds;

	public PKIClient(ConnectionFactory connectionFactory, List<ProfileAndData> profiles, ChallengeStorage challengeStorage, PKIClientListener listener, long pollIntervalMilliSeconds)
	{
		this.connectionFactory = connectionFactory;
		this.profiles = profiles;
		this.challengeStorage = challengeStorage;
		this.listener = listener;
		this.pollIntervalMilliSeconds = pollIntervalMilliSeconds;
	}

	public void start()
	{
		for (ProfileAndData profile : profiles)
			workers.add(new PKIClientWorker(connectionFactory, profile, challengeStorage, this, pollIntervalMilliSeconds));
		for (PKIClientWorker worker : workers)
			worker.start();
	}

	/**
	 * Repeat calls find the listener null and do nothing.
	 */
	public synchronized void stop()
	{
		stopNotSynchronized();
	}

	private void stopNotSynchronized()
	{
		if (listener != null)
		{
			listener = null;
			for (PKIClientWorker worker : workers)
				worker.stop();
		}
	}

	// from PKIClientListener

	public synchronized void pkiClientAssignments(ProfilePKI profile, AssignmentList allAssignments)
	{
		if (listener != null)
		{
			// The listener is copied first because stopNotSynchronized nulls the field before the
			// call is made.
			PKIClientListener copy = listener;
			stopNotSynchronized();
			copy.pkiClientAssignments(profile, allAssignments);
		}
	}

	public synchronized void pkiClientStatusOk(ProfilePKI profile)
	{
		if (listener != null)
			listener.pkiClientStatusOk(profile);
	}

	public synchronized void pkiClientStatusFailed(ProfilePKI profile, String message)
	{
		if (listener != null)
			listener.pkiClientStatusFailed(profile, message);
	}

	public synchronized void pkiClientActions(ProfilePKI profile, Actions actions)
	{
		if (listener != null)
			listener.pkiClientActions(profile, actions);
	}

	/**
	 * These four methods are not synchronized. Each reads the listener once into a local, so a
	 * concurrent stop cannot null it between the check and the call, though an event may still
	 * arrive just after stop.
	 */
	public void pkiClientStatusWillExpire(ProfilePKI profile, long timeUntilExpire)
	{
		PKIClientListener copy = listener;
		if (copy != null)
			copy.pkiClientStatusWillExpire(profile, timeUntilExpire);
	}

	public void pkiClientStatusExpired(ProfilePKI profile)
	{
		PKIClientListener copy = listener;
		if (copy != null)
			copy.pkiClientStatusExpired(profile);
	}

	public void pkiClientStatusExpiredNow(ProfilePKI profile)
	{
		PKIClientListener copy = listener;
		if (copy != null)
			copy.pkiClientStatusExpiredNow(profile);
	}

	public void pkiClientProfileNotFound(ProfilePKI profile)
	{
		PKIClientListener copy = listener;
		if (copy != null)
			copy.pkiClientProfileNotFound(profile);
	}
}
