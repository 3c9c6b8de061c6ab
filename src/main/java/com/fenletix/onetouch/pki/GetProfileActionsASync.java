/*
 * Runs GetProfileActions on a new thread and reports the result to a listener. stop clears the
 * listener under the same lock that success and failed use, so no callback fires after stop
 * returns. The request itself is not interrupted and runs to its end.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.onetouch.profile.ProfilePKI;

public class GetProfileActionsASync implements Runnable 
{
	private ConnectionFactory connectionFactory;
	private ProfilePKI profile;
	private PKIData data;

	private Listener listener;

	public GetProfileActionsASync(ConnectionFactory connectionFactory, ProfilePKI profile, PKIData data, Listener listener)
	{
		this.connectionFactory = connectionFactory;
		this.profile = profile;
		this.data = data;

		this.listener = listener;
	}

	public void start()
	{
		// Each call starts another thread, so each call sends its own request.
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
			success(new GetProfileActions(connectionFactory, profile, data).start());
		}
		catch (Exception e)
		{
			// Any exception is passed on only as its message.
			failed(e.getMessage());
		}
	}

	public synchronized void success(Actions actions)
	{
		if (listener != null)
			listener.getProfileActionsSuccess(actions);
	}

	public synchronized void failed(String message)
	{
		if (listener != null)
			listener.getProfileActionsFailed(message);
	}

	public interface Listener
	{
		public void getProfileActionsSuccess(Actions actions);
		public void getProfileActionsFailed(String message);
	}
}
