/*
 * Keeps one current location. It asks the GPS provider and then the network provider for updates,
 * each only if that provider is enabled, and seeds the value from whichever last known fix is
 * newest. After that, the listener overwrites the value with every update, whatever its provider
 * or age. Callers read canGetLocation and the coordinates, and must call stopListener when done,
 * because the updates requested in the constructor continue until they are removed.
 */
package com.valvoza.rekemuapi.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

/**
 * Listens to the GPS and network providers and keeps the newest fix, starting from the newest
 * last known one.
 */
public class LocationTrack {

    /**
     * Updates are requested at most once a minute (1000 ms × 60) and only after a move of 10
     * metres.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    private final Context mContext;
    private final LocationManager locationManager;
    /**
     * Set to true as soon as one provider is enabled, even if that provider has no fix yet; in
     * that case the getters return 0.
     */
    private boolean canGetLocation = false;
    private Location location;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location newLocation) {
            location = newLocation;
        }

        // Called by Android before API 30, where these have no default.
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

    public LocationTrack(Context mContext) {
        this.mContext = mContext;
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            // GPS is asked first, but the order does not decide which fix wins. For example, a GPS
            // fix with time 100 and a network fix with time 200 leave the network fix, because the
            // later timestamp is kept.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    canGetLocation = true;
                    locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, listener);
                    Location lastKnown = locationManager.getLastKnownLocation(provider);
                    if (lastKnown != null && (location == null || lastKnown.getTime() > location.getTime())) {
                        location = lastKnown;
                    }
                }
            }
        } catch (SecurityException e) {
            // Without the location permissions no fix can be had.
            canGetLocation = false;
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        // With no fix yet, both getters return 0 instead of failing.
        return (location != null) ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return (location != null) ? location.getLongitude() : 0;
    }

    public void showSettingsAlert() {
        // The dialog is built on mContext, so it needs an activity context to show. OK opens the
        // system location settings, and Cancel only closes the dialog.
        new AlertDialog.Builder(mContext)
                .setTitle("GPS is not enabled")
                .setMessage("Do you want to turn on location access in the settings?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    public void stopListener() {
        locationManager.removeUpdates(listener);
    }
}
