package com.fenletix.onetouch;

import android.os.Bundle;

/**
 * The launcher screen: it opens the home screen and closes itself.
 */
public class BaseSplashScreenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeActivity.navigateTo(this);
        // Finishing keeps Back from the home screen from returning here.
        finish();
    }
}
