/*
 * Reverse-geocodes each location update and stores the country, locality and time of that update
 * in static fields. CallOptionsHelper reads these fields to pick a call-through number, and
 * DialNeoLocationHelper writes the same fields. The provider callbacks only log.
 */
package com.nordanex.dialneo.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DialNeoLocationService implements LocationListener {

    /**
     * These fields stay null until the first update that resolves both names. While
     * lastlocationupdate is null, the call dialog falls back to the country list.
     */
    public static String country_name = null;
    public static String city_name = null;
    public static Date lastlocationupdate = null;
    Context mcontext;

    public DialNeoLocationService(Context context) {
        mcontext = context;
    }

    @Override
    public void onLocationChanged(Location loc) {
        Log.e("gps_trace", "location: changed");

        Geocoder gcd = new Geocoder(mcontext, Locale.getDefault());
        try {
            // Asks for at most one address. If the call throws IOException, the previously stored
            // names and timestamp are kept.
            List<Address> addresses = gcd.getFromLocation(loc.getLatitude(), loc
                    .getLongitude(), 1);

            // no address known for this location
            if (addresses == null || addresses.isEmpty())
                return;

            // The names and lastlocationupdate change together, only when both names resolved.
            if (addresses.get(0).getCountryName() != null && addresses.get(0).getLocality() != null) {
                country_name = addresses.get(0).getCountryName();
                city_name = addresses.get(0).getLocality();
                lastlocationupdate = new Date();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onProviderDisabled(String provider) {
        // Logging only; the stored location fields keep their values when a provider goes away.
        Log.e("gps_trace", "location: disaabled");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.e("gps_trace", "location: enabled");

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.e("gps_trace", "location: status changed");

    }

}
