// Stand-in for Google Play services' GeofencingEvent (Play services are not served here): reads the
// transition from the intent that GeofencingApi.sendTransition sent.
package com.google.android.gms.location;

import android.content.Intent;

/**
 * No triggering geofences or location here, unlike Play services' event.
 */
public final class GeofencingEvent {
    static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    static final String EXTRA_ERROR_CODE = "gms_error_code";

    private final int errorCode;
    private final int transition;

    private GeofencingEvent(Intent intent) {
        errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
        transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }
}
