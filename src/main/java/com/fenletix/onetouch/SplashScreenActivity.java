/*
 * Splash screen whose behaviour comes entirely from the base splash activity.
 */
package com.fenletix.onetouch;

import android.os.Bundle;

public class SplashScreenActivity extends BaseSplashScreenActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
}
