package com.fenletix.onetouch;

import android.content.res.Configuration;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.FirebaseApp;
import com.fenletix.commons.util.ArrayUtil;
import com.fenletix.util.TrueFalse;

public class OneTouchApplication extends MultiDexApplication {
  /**
   * Static, so FirebaseApp is initialised once per process even if onCreate runs again.
   */
  private static boolean fireBaseInitialized = false;

  @Override
  public void onCreate() {
    super.onCreate();
    initFireBase();
    updateFixedHTTPHeaders();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // A configuration change can change the locale string, so the Accept-Language header is
    // rebuilt.
    updateFixedHTTPHeaders();
  }

  private void initFireBase() {
    try {
      if (!fireBaseInitialized) {
        FirebaseApp.initializeApp(this);
        fireBaseInitialized = true;
      }
    } catch (Exception e) {
      System.out.println("initFirebase failed: " + e);
    }
  }

  private void updateFixedHTTPHeaders() {
    // Headers sent with each HTTP request
    String[] fixedHeaders = null;
    // Update the current language for http request
    fixedHeaders = ArrayUtil.concat(fixedHeaders,
        new String[]{"Accept-Language", getString(R.string.locale)});

    // If the device is rooted, add the root status headers
    RootStatus rootStatus = CurrentRootStatus.get();
    // Root status headers are added only when rooting is known to be TRUE, not when it is FALSE or
    // undetermined.
    if (rootStatus.rooted == TrueFalse.TRUE) {
      fixedHeaders = ArrayUtil.concat(fixedHeaders,
          RootStatusUtil.rootStatusToHeaders(rootStatus));
    }

    // Configure the connection factory with the new headers
    ConnectionFactoryInstance.setFixedHeaders(fixedHeaders);
  }
}
