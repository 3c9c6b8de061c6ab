/*
 * Shows the about screen with the app text, a clickable web page link and the version number.
 * Tapping the version label repeatedly opens the developer screen.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenletix.android.util.IntentHandler;

public class AboutActivity extends BaseActivity {

	/**
	 * Number of taps on the version label needed before the developer screen opens.
	 */
	public static final int NR_OF_CLICKS_TO_GET_TO_DEVELOPER_ACTIVITY = 7;
	/**
	 * Counts version taps for this activity instance. It starts again at zero when the activity is
	 * recreated and after each trigger.
	 */
	private int clicksOnVersionCounter = 0;

	public static void navigateTo(Activity parentActivity) {
		Intent intent = new Intent(parentActivity, AboutActivity.class);
		parentActivity.startActivity(intent);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_activity);
		setTitle(AppString.about(this));

		TextView textViewAboutMessage = (TextView) findViewById(R.id.text_view_about_message);
		textViewAboutMessage.setText(AppString.getAboutText(this));

		TextView textViewAboutUrl = (TextView) findViewById(R.id.text_view_about_url);
		textViewAboutUrl.setText(AppString.getWebPage(this));
		textViewAboutUrl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startWebPage();
			}
		});

		TextView textViewVersionNumber = (TextView) findViewById(R.id.text_view_version);
		textViewVersionNumber.setText(AppString.getVersionNumber(this));
		textViewVersionNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clicksOnVersionCounter++;
				if (clicksOnVersionCounter >= NR_OF_CLICKS_TO_GET_TO_DEVELOPER_ACTIVITY) {
					// Reset before navigating, so coming back needs another seven taps; without
					// the reset, every later tap would reopen the developer screen.
					clicksOnVersionCounter = 0;
					navigateToDeveloperActivity();
				}
			}
		});
	}

	private void startWebPage() {
		// Opens the same web page string that the link label shows.
		IntentHandler.startWebPage(this, AppString.getWebPage(this));
	}

	private void navigateToDeveloperActivity() {
		DeveloperActivity.navigateTo(this);
	}

}
