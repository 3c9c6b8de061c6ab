/*
 * Base screen that passes device locations to subclasses through locationReceived once
 * locationStart is called. Without permission, locationStart asks for fine and coarse location and
 * runs again from onRequestPermissionsResult when it is granted. With permission, it delivers each
 * enabled provider's last known location and subscribes that provider to updates on the main
 * looper. The updates stay active until onDestroy removes them.
 */
package com.fenletix.onetouch;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Reports the device's location to the screen while it is open, once started.
 */
public abstract class BaseLocationActivity extends BaseActivity {

    private static final int REQUEST_LOCATION = 2;

    private LocationManager locationManager;
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(android.location.Location location) {
            locationReceived(new Location(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    protected void locationStart() {
        // Only the fine permission is checked; when it is missing both are requested and this call
        // ends, to resume from the permission callback.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
            return;
        }
        try {
            // A non-null manager means updates are already registered, so repeated calls do not
            // subscribe twice.
            if (locationManager == null) {
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                for (String provider : locationManager.getProviders(true)) {
                    android.location.Location last = locationManager.getLastKnownLocation(provider);
                    if (last != null) {
                        locationListener.onLocationChanged(last);
                    }
                    // Zero minimum time and distance ask for every update the provider gives.
                    locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            // If permission is refused at this point, the manager is reset so a later call can try
            // again.
            locationManager = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locationStart();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            locationManager = null;
        }
    }

    public abstract void locationReceived(Location location);
}
