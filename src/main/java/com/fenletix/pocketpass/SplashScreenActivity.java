/*
 * Splash screen activity that adds nothing: onCreate only calls BaseSplashScreenActivity.
 */
package com.fenletix.pocketpass;

import android.os.Bundle;

import com.fenletix.onetouch.BaseSplashScreenActivity;

public class SplashScreenActivity extends BaseSplashScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
