/*
 * Background service that finds the device position and checks the reverse-geocoded state against
 * AppConfig.allowedStates. onStartCommand first refreshes the LocationManager and the provider
 * flags, then asks the network and GPS providers for updates and geocodes the last known fix; each
 * later fix from onLocationChanged is geocoded again. GeocodeTask looks up one address off the
 * main thread and, back on it, broadcasts CURRENT_LOCATION_RECEIVER within the app when the state
 * does not match. The same action with the address "NOT PROVIDED" is sent when no provider is
 * enabled.
 */
package com.solberix.retailerpos;

import android.app.Service;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.solberix.common.AppConfig;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationService extends Service implements LocationListener {
    protected LocationManager locationManager;
    private static double latitude;
    private static double longitude;
    public boolean gpsEnabled = false;
    private boolean networkEnabled = false;
    private boolean providerEnabled = false;
    private Location lastLocation;
    private String matchedState = "";

    // Checks whether the state is one of the "~~"-separated entries and remembers the match
    public Boolean matchesState(String stateName, String allowedStates) {
        // Example: stateName " goa " with allowedStates "Goa~~Kerala" splits into [Goa, Kerala].
        // The trimmed name equals "Goa" ignoring case, so matchedState becomes "Goa" and true is
        // returned. Only stateName is trimmed before the comparison.
        String states[] = allowedStates.split("~~");
        // Reset on every call, so a failed match leaves matchedState empty, which showAddress
        // treats as no match.
        matchedState = "";
        for (int i = 0; i < states.length; i++) {
            if (!states[i].isEmpty() && stateName.trim().equalsIgnoreCase(states[i])) {
                matchedState = states[i].trim();
                return true;
            }
        }

        return false;
    }

    public LocationService() {
    }

    /**
     * Relies on checkProvidersEnabled having already set locationManager and both flags. The
     * network provider is queried first and GPS second, so with both enabled the GPS last-known
     * fix wins. If GPS has no fix, lastLocation ends up null while the static coordinates keep the
     * network values.
     */
    public Location requestLocation() {
        try {
            if (networkEnabled) {
                lastLocation = null;
                // Updates arrive at most every 60 seconds and only after a 10-metre move, and each
                // one goes to onLocationChanged.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        60000, 10, this);
                if (locationManager != null) {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (lastLocation != null) {
                        latitude = lastLocation.getLatitude();
                        longitude = lastLocation.getLongitude();
                    }
                }
            }
            if (gpsEnabled) {
                lastLocation = null;
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        60000, 10, this);
                if (locationManager != null) {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (lastLocation != null) {
                        latitude = lastLocation.getLatitude();
                        longitude = lastLocation.getLongitude();
                    }
                }
            }
        } catch (SecurityException se) {
            Log.v("Tracker", "SecurityException Error in getting locaton");
            se.printStackTrace();
        } catch (Exception exc) {
            Log.v("Tracker", "Exception Error in getting locaton");
            exc.printStackTrace();
        }

        return lastLocation;
    }

    public boolean checkProvidersEnabled() {
        // The only place locationManager is assigned, so this must run before requestLocation and
        // before onDestroy removes the updates.
        locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (gpsEnabled || networkEnabled) {
            providerEnabled = true;
        } else {
            providerEnabled = false;
        }

        return providerEnabled;
    }

    private void reverseGeocode() {
        // Locale.US fixes the language of the returned address text, which showAddress later
        // upper-cases with the same locale.
        Geocoder geocoder = new Geocoder(this, Locale.US);
        GeocodeTask task = new GeocodeTask();
        task.execute(geocoder);
    }

    public double getLatitude() {
        // Falls back to the static value when there is no current fix; that value is 0.0 until a
        // fix has been read at least once.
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

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            lastLocation = location;
            latitude = lastLocation.getLatitude();
            longitude = lastLocation.getLongitude();
            // Every accepted fix starts a new geocode task, so several lookups and broadcasts can
            // be in flight at once.
            reverseGeocode();
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) { }

    @Override
    public void onProviderEnabled(String s) {
        Toast.makeText(this, "ProviderEnabled :" + s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProviderDisabled(String s) {
        // Sends the same "NOT PROVIDED" broadcast as onStartCommand does when it finds no
        // provider. setPackage limits delivery to this app.
        Intent intent = new Intent();
        intent.putExtra("address", "NOT PROVIDED");
        intent.setAction("CURRENT_LOCATION_RECEIVER");
        intent.setPackage(getPackageName());
        getBaseContext().sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            locationManager.removeUpdates(LocationService.this);
        } catch (SecurityException se) {
            se.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (checkProvidersEnabled()) {
            requestLocation();
            // This first geocode uses whatever coordinates are stored now, before any update
            // callback has arrived.
            reverseGeocode();
        } else {
            Log.v("LocationService", "NOT PROVIDED" + AppConfig.allowedStates);
            Intent _intent = new Intent();
            _intent.putExtra("address", "NOT PROVIDED");
            _intent.setAction("CURRENT_LOCATION_RECEIVER");
            _intent.setPackage(getPackageName());
            getBaseContext().sendBroadcast(_intent);
        }
        // START_STICKY asks the system to restart the service after it is killed.
        return START_STICKY;
    }

    private class GeocodeTask extends AsyncTask<Geocoder, Void, List<Address>> {
        @Override
        protected List<Address> doInBackground(Geocoder... params) {

            this.publishProgress();

            List<Address> addresses = null;
            try {
                // Asks for at most one address. An IOException leaves the list null, which
                // showAddress treats as no address.
                addresses = params[0].getFromLocation(
                        getLatitude(), getLongitude(), 1);
            } catch (IOException e) {
            }

            return addresses;
        }

        protected void onPostExecute(List<Address> address) {
            showAddress(address);
        }

        protected void showAddress(List<Address> address) {
            String addressText = "";
            String adminArea = "";
            boolean addressMatches = false;

            // Builds the address text from every line of the first result, one per line, and
            // matches that result's admin area. Any exception here clears the text, so nothing is
            // broadcast.
            try {
                if (address != null) {
                    if (address.size() > 0) {
                        for (int i = 0; i <= address.get(0).getMaxAddressLineIndex(); i++) {
                            addressText += address.get(0).getAddressLine(i) + "\n";
                        }
                        adminArea = address.get(0).getAdminArea();
                        if (!adminArea.isEmpty()) {
                            addressMatches = matchesState(adminArea, AppConfig.allowedStates);
                        } else {
                            addressMatches = false;
                        }
                    } else {
                        addressText = "";
                        addressMatches = false;
                    }
                } else {
                    addressText = "";
                    addressMatches = false;
                }
            } catch (Exception e) {
                addressText = "";
            }

            // Nothing is sent when there is no address text or no allowed states are configured.
            // Otherwise a broadcast goes out when the state did not match, or when the upper-cased
            // address text does not contain the matched state as it is stored.
            if (!addressText.equals("") && !AppConfig.allowedStates.equals(""))  {
                if (!addressMatches || matchedState.equals("") ||
                    !addressText.toUpperCase(Locale.US).contains(matchedState)) {
                    Intent intent = new Intent();
                    intent.putExtra("address", addressText);
                    intent.putExtra("state", adminArea);
                    intent.setAction("CURRENT_LOCATION_RECEIVER");
                    intent.setPackage(getPackageName());
                    getBaseContext().sendBroadcast(intent);
                }
            }
        }
    }
}
