/*
 * Deregisters the device from Firebase push notifications. Each call to start does this on a new
 * background thread, so the caller does not wait for it.
 */
package com.fenletix.onetouch;

import android.content.Context;

import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;
import com.fenletix.pushnotification.FirebasePushNotificationHandler;

public class ProfilePushHandlerClear
{
	private final Storage storage;

	public ProfilePushHandlerClear(Context context)
	{
		this.storage = new StorageAndroid(context);
	}

	public void start()
	{
		// Nothing joins or waits for the thread, and each call starts another one.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				startInThread();
			}
		}).start();
	}

	private void startInThread()
	{
		System.out.println("ProfilePushHandlerClear::start()");

		FirebasePushNotificationHandler firebaseHandler = new FirebasePushNotificationHandler();
		firebaseHandler.deregister();
	}
}
