// Stand-in for Google Play services' GeofencingApi (Play services are not served here): it keeps the
// registered geofences with their PendingIntent and answers success. Nothing watches the device's
// location: a run or a test fires a geofence with sendTransition, which sends its PendingIntent with
// the transition filled in, as Play services would.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GeofencingApi {
    private final Map<String, PendingIntent> registered = new LinkedHashMap<String, PendingIntent>();

    GeofencingApi() {
    }

    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
        for (Geofence geofence : request.getGeofences()) {
            registered.put(geofence.getRequestId(), pendingIntent);
        }
        return new PendingResult<Status>(Status.SUCCESS);
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
        registered.keySet().removeAll(requestIds);
        return new PendingResult<Status>(Status.SUCCESS);
    }

    /** The registered geofences' request ids, each with the PendingIntent it fires. */
    public synchronized Map<String, PendingIntent> getRegisteredGeofences() {
        return new LinkedHashMap<String, PendingIntent>(registered);
    }

    /** Fires the registered geofence requestId with the transition, as Play services does. */
    public void sendTransition(Context context, String requestId, int transition) throws PendingIntent.CanceledException {
        // Any transition is sent, even one the geofence was not built for; Play services fires
        // only its set transition types.
        Intent fillIn = new Intent();
        fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
        getRegisteredGeofences().get(requestId).send(context, 0, fillIn);
    }
}
