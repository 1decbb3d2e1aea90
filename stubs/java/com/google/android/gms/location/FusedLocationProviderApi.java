// Stand-in for Google Play services' fused location provider (Play services are not served here): it
// answers with the platform LocationManager, the newest last known fix of its providers, and updates
// from its enabled providers until they are removed.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the platform listeners made for each caller's listener, so that removeLocationUpdates can
 * unregister them together.
 */
@SuppressLint("MissingPermission")
public final class FusedLocationProviderApi {
    private final Map<LocationListener, List<android.location.LocationListener>> relays = new HashMap<LocationListener, List<android.location.LocationListener>>();

    FusedLocationProviderApi() {
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = manager(client);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        LocationManager manager = manager(client);
        for (String provider : manager.getProviders(true)) {
            android.location.LocationListener relay = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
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
            relays.computeIfAbsent(listener, l -> new ArrayList<android.location.LocationListener>()).add(relay);
            // Only the request's interval reaches the platform, and each enabled provider's fixes
            // are relayed separately; the real fused provider also applies priority and fastest
            // interval and merges its sources.
            manager.requestLocationUpdates(provider, request.getInterval(), 0f, relay, Looper.getMainLooper());
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        List<android.location.LocationListener> mine = relays.remove(listener);
        if (mine != null) {
            for (android.location.LocationListener relay : mine) {
                manager(client).removeUpdates(relay);
            }
        }
    }
}
