/*
 * Polls one profile on its own thread until it is stopped or reaches an end state. Each round
 * checks certificate expiry, fetches a PKI message and reports the status. A non-empty assignment
 * list, a profile-not-found message or expiry ends the loop. The first round also fetches the
 * profile's actions, once. Rounds are spaced so each starts about pollIntervalMilliSeconds after
 * the previous one began, and status reports become expired or will-expire near the certificate's
 * expiry.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.commons.util.Time;
import com.fenletix.onetouch.pki.messages.PKIMessage;
import com.fenletix.onetouch.pki.messages.ProfileNotFoundMessage;
import com.fenletix.onetouch.storage.ChallengeStorage;

class PKIClientWorker implements Runnable
{
	/**
	 * Thirty days in milliseconds, 2,592,000,000. A successful status inside this window before
	 * expiry is reported as will-expire.
	 */
	private static final long WILL_EXPIRE_PERIOD = (1000L * 60 * 60 * 24) * 30;	// 30 days

	/**
	 * Only run reads or writes this, so it stays on the worker thread.
	 */
	private boolean hasPolledForActions = false;
	/**
	 * Volatile because stop is called from another thread while run reads it each round.
	 */
	private volatile boolean stopped = false;
	private final ConnectionFactory connectionFactory;
	private final ProfileAndData profile;
	private final ChallengeStorage challengeStorage;
	private final PKIClientListener listener;
	private final long pollIntervalMilliSeconds;
	private final Thread thread;

	public PKIClientWorker(ConnectionFactory connectionFactory, ProfileAndData profile, ChallengeStorage challengeStorage, PKIClientListener listener, long pollIntervalMilliSeconds)
	{
		this.connectionFactory = connectionFactory;
		this.profile = profile;
		this.challengeStorage = challengeStorage;
		this.listener = listener;
		this.pollIntervalMilliSeconds = pollIntervalMilliSeconds;
		// The thread is created here but only started by start.
		this.thread = new Thread(this);
	}

	public void start()
	{
		thread.start();
	}

	public void stop()
	{
		// stopped is only checked once per loop, so a poll already in progress still finishes and
		// may still send events.
		stopped = true;
	}

	// from Runnable

	public void run()
	{
		// Already expired before any poll, so this reports expired and never contacts the server.
		if (hasExpired())
		{
			sendStatusExpired();
			return;
		}

		while (!stopped)
		{
			long startTimeMilliSeconds = System.currentTimeMillis();

			// Expiry reached while polling is reported as expired-now, which is separate from the
			// up-front case above.
			if (hasExpired())
			{
				sendStatusExpiredNow();
				return;
			}

			try 
			{
				// A new GetPKIMessage is made each round, and its failures land in the catch below
				// without ending the loop.
				PKIMessage message = new GetPKIMessage(connectionFactory, profile.getProfile(), profile.getPkiDataForAuth(), challengeStorage).start();
				sendStatusOk();
				// An empty list or any other message type just lets polling continue.
				if (message instanceof AssignmentList)
				{
					AssignmentList list = (AssignmentList) message;
					if (list.assignments.size() > 0)
					{
						sendAssignments(list);
						return;
					}
				}
				else if (message instanceof ProfileNotFoundMessage)
				{
					profileNotFound();
					return;
				}
			}
			catch (Exception e)
			{
				// Any exception is reported, and polling goes on.
				sendStatusFailed(e.getMessage());
			}

			// Actions are tried only once per worker, even if that attempt or this round's status
			// fetch failed.
			if (!hasPolledForActions)
			{
				hasPolledForActions = true;
				if (!StringUtils.isEmptyOrNull(profile.getProfile().actions_url))
				{
					try 
					{
						Actions actions = new GetProfileActions(connectionFactory, profile.getProfile(), profile.getPkiDataForAuth()).start();
						sendActions(actions);
					}
					catch (GetProfileActionsException e)
					{
						// ignore, silently giving up
					}
				}
			}

			long endTimeMilliSeconds = System.currentTimeMillis();
			// This sleeps only the rest of the interval. For example, an interval of 10000 and a
			// round of 3000 gives a sleep of 7000. A round longer than the interval passes a
			// negative value.
			Time.sleep(pollIntervalMilliSeconds - (endTimeMilliSeconds - startTimeMilliSeconds));
		}
	}

	// sending event

	private void sendAssignments(AssignmentList list)
	{
		listener.pkiClientAssignments(profile.getProfile(), list);
	}

	/**
	 * A failure after the certificate has expired is reported as expired instead.
	 */
	private void sendStatusFailed(String message)
	{
		if (hasExpired())
			listener.pkiClientStatusExpired(profile.getProfile());
		else
			listener.pkiClientStatusFailed(profile.getProfile(), message);
	}

	private void sendStatusExpired()
	{
		listener.pkiClientStatusExpired(profile.getProfile());
	}

	private void sendStatusExpiredNow()
	{
		listener.pkiClientStatusExpiredNow(profile.getProfile());
	}

	private void sendActions(Actions actions)
	{
		listener.pkiClientActions(profile.getProfile(), actions);
	}

	/**
	 * Checked in order: expired, then within 30 days of expiry, else ok. For example, an expiry 10
	 * days away gives will-expire with about 864,000,000 ms.
	 */
	private void sendStatusOk()
	{
		if (hasExpired())
			listener.pkiClientStatusExpired(profile.getProfile());
		else if (willExpire())
			listener.pkiClientStatusWillExpire(profile.getProfile(), timeUntilExpire());
		else
			listener.pkiClientStatusOk(profile.getProfile());
	}

	private void profileNotFound()
	{
		listener.pkiClientProfileNotFound(profile.getProfile());
	}

	private boolean hasExpired()
	{
		return Time.currentTimeMillis() > getExpireTime();
	}

	private boolean willExpire()
	{
		return Time.currentTimeMillis() > (getExpireTime() - WILL_EXPIRE_PERIOD);
	}

	private long timeUntilExpire()
	{
		return getExpireTime() - Time.currentTimeMillis();
	}

	/**
	 * If the certificate cannot be read, this is 0, so the profile counts as expired at once.
	 */
	private long getExpireTime()
	{
		return profile.getPkiDataForAuth().expireTime();
	}
}
