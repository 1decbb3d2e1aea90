// Stand-in for Google Play services' Geofence (Play services are not served here): a region known by
// its request id; nothing watches the region itself (see GeofencingApi).
package com.google.android.gms.location;

public final class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final int GEOFENCE_TRANSITION_DWELL = 4;

    private final String requestId;

    Geofence(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }

    public static final class Builder {
        private String requestId;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radiusMeters) {
            return this;
        }

        public Builder setExpirationDuration(long millis) {
            return this;
        }

        public Geofence build() {
            // Unchecked here; Play services throws IllegalArgumentException for any missing
            // setting.
            return new Geofence(requestId);
        }
    }
}
