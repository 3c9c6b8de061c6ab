/*
 * Shows one profile's time-based one-time password on a card, with a progress bar for the current
 * time step. The constructor finds the button, title and progress views in the given layout and
 * gives the button and bar ids built from the profile's username. start() computes a code at once,
 * then a Timer recomputes it every 333 ms on its own thread and posts both the text and the
 * progress to the UI thread. stop() cancels that timer and clears the field.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.fenletix.commons.oath.TOTPToken;
import com.fenletix.onetouch.profile.Profile;

import java.util.Timer;
import java.util.TimerTask;

public class ProfileCardOTP
{
	private final Activity activity;
	private final ViewGroup layout;
	private final AppCompatButton button;
	private final TextView titleView;
	private final ProgressBar progressBar;
	private final TOTPToken token;
	private Timer timer;

	public ProfileCardOTP(Activity activity, ViewGroup layout, Profile profile, TOTPToken totpToken)
	{
		this.activity = activity;
		this.layout = layout;
		button = layout.findViewById(R.id.button);
		titleView = layout.findViewById(R.id.button_title);
		progressBar = layout.findViewById(R.id.progress_bar);
		this.token = totpToken;

		// The views get ids built from the profile's username in place of the shared layout ids.
		button.setId(ViewId.otpButton(profile.username));
		progressBar.setId(ViewId.otpProgressBar(profile.username));
	}

	public void show()
	{
		layout.setVisibility(View.VISIBLE);
	}

	public void start()
	{
		startTimer();
	}

	public void stop()
	{
		stopTimer();
	}

	public void setOnClickListener(Listener listener)
	{
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.onClick();
			}
		});
	}

	private void startTimer()
	{
		// Fills the card at once on the caller's thread; the timer's first run also fires with no
		// delay, so the code is computed twice at start.
		nextOtp();

		timer = new Timer();
		// Runs nextOtp on the Timer's background thread now and then every 333 ms, about three
		// updates per second.
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				nextOtp();
			}
		}, 0, 333);
	}

	private void stopTimer()
	{
		if (timer != null)
		{
			timer.cancel();
			// A cancelled Timer cannot be scheduled again, so the field is cleared and the next
			// start builds a fresh one.
			timer = null;
		}
	}

	private void nextOtp()
	{
		setOtpText(token.createOTP());
		// The fraction of the time step is scaled to a percent and the cast truncates it, so 0.427
		// gives 42.
		setProgressBar((int) (100.0f * token.positionInTimeStepWindow()));
	}

	private void setOtpText(final String otp)
	{
		// Timer threads must not touch views, so each update is posted to the UI thread.
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				titleView.setText(otp);
			}
		});
	}

	private void setProgressBar(final int percent)
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				progressBar.setProgress(percent);
			}
		});
	}

	/**
	 * Callback for taps on the card's button; setOnClickListener wraps it so callers never handle
	 * a View.
	 */
	public interface Listener
	{
		void onClick();
	}
}
