/*
 * Reads the device location on construction. For the network provider and then GPS, whichever is
 * enabled, it registers for updates and takes the provider's last known location as a starting
 * value. The getters return the newest location seen, whether from that read or from a later
 * update, and 0.0 while none is known.
 */
package com.soldanix.events;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class LocationTracker implements LocationListener {

    private Context context;

    private double latitude = 0.0d;
    private double longitude = 0.0d;

    private boolean gpsEnabled;
    private boolean networkEnabled;

    /**
     * True once initLocation ends without an exception, even when no provider is enabled or no
     * location is known, so callers can get 0.0 for both coordinates.
     */
    private boolean locationAvailable;

    private Location lastLocation;
    
    private LocationManager locationManager;

    public LocationTracker(Context context) {
        this.context = context;
        initLocation();
    }

    private Location initLocation() {
        // An exception here, for example a SecurityException from missing location permission, is
        // printed and leaves locationAvailable false.
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // The network provider goes first. If it yields a last known location, the GPS request
            // does nothing, because requestLocation only acts while lastLocation is null.
            requestIfEnabled(networkEnabled, LocationManager.NETWORK_PROVIDER);
            requestIfEnabled(gpsEnabled, LocationManager.GPS_PROVIDER);
            locationAvailable = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastLocation;
    }

    private void requestIfEnabled(boolean enabled, String providerName) {
        if (enabled) {
            requestLocation(providerName);
        }
    }

    private void requestLocation(String providerName) {
        if (lastLocation == null) {
            // Updates are requested at most every 60000 ms and at least 10 m apart, with this
            // tracker as the listener on the main thread (callers may run on any thread).
            locationManager.requestLocationUpdates(providerName,
                    60000L,
                    10, this, Looper.getMainLooper());
            if (locationManager != null) {
                // The last known location may be old or null; fresh updates arrive later through
                // onLocationChanged on the main looper.
                lastLocation = locationManager.getLastKnownLocation(providerName);
                if (lastLocation != null) {
                    latitude = lastLocation.getLatitude();
                    longitude = lastLocation.getLongitude();
                }
            }
        }
    }

    public double getLatitude() {
        // Read again from lastLocation, so a location delivered after construction is returned
        // instead of the initial value.
        if (lastLocation != null) {
             latitude = lastLocation.getLatitude();
        }
        return latitude;
    }

    public double getLongitude() {
        if (lastLocation != null) {
             longitude = lastLocation.getLongitude();
        }
        return longitude;
    }

    public boolean isLocationAvailable() {
        return locationAvailable;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Null updates are ignored, so a known location is never replaced by none.
        if (location != null) {
            this.lastLocation = location;
        }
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
}
