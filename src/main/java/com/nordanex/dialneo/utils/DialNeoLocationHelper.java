/*
 * Picks the best recent last-known fix across all location providers and reverse-geocodes it. When
 * both the country and locality resolve, it refreshes the shared country, city and timestamp
 * fields in DialNeoLocationService that the call-through dialog checks. It returns the chosen fix,
 * or null when no fix qualifies or the geocoder finds no address.
 */
package com.nordanex.dialneo.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DialNeoLocationHelper {
    public static Location getBestLastKnowLocation(Context ctx) {

        Location bestlastknownloc = null;
        LocationManager lm = (LocationManager) ctx
                .getSystemService(Context.LOCATION_SERVICE);

        List<String> providers = lm.getAllProviders();
        for (String s : providers) {
            Location loc = lm.getLastKnownLocation(s);

            // Skips fixes that are less accurate than 1000 m, report zero accuracy, or are older
            // than one hour.
            if (loc == null || loc.getAccuracy() > 1000 || loc.getAccuracy() == 0
                    || new Date().getTime() - loc.getTime() > 60 * 60 * 1000)
                continue;

            if (bestlastknownloc == null)
                bestlastknownloc = loc;
            else {
                // A newer fix replaces the current best unless it is 50 m or more less accurate.
                // With the best at 100 m, a newer 140 m fix (delta 40) wins and a newer 160 m fix
                // (delta 60) does not. The int cast truncates, so a delta of 49.9 counts as 49.
                int accuracyDelta = (int) (loc.getAccuracy() - bestlastknownloc
                        .getAccuracy());
                long timeDelta = loc.getTime() - bestlastknownloc.getTime();
                if (accuracyDelta < 50 && timeDelta > 0)
                    bestlastknownloc = loc;
            }

        }

        if (bestlastknownloc != null) {
            Geocoder gcd = new Geocoder(ctx, Locale.getDefault());
            try {
                // Asks for at most one address. If getFromLocation throws IOException, the fix is
                // still returned and the shared fields keep their old values.
                List<Address> addresses = gcd.getFromLocation(
                        bestlastknownloc.getLatitude(),
                        bestlastknownloc.getLongitude(), 1);


                // A fix with no address is reported as null, even though the provider supplied it.
                if (addresses == null)
                    bestlastknownloc = null;
                else if (addresses.size() < 1)
                    bestlastknownloc = null;
                else {
                    // The names and the timestamp change only when both names resolved, so the
                    // 24-hour check in the call dialog never accepts a partial address.
                    if (addresses.get(0).getCountryName() != null && addresses.get(0).getLocality() != null) {
                        DialNeoLocationService.country_name = addresses.get(0).getCountryName();
                        DialNeoLocationService.city_name = addresses.get(0).getLocality();
                        DialNeoLocationService.lastlocationupdate = new Date();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return bestlastknownloc;

    }
}
