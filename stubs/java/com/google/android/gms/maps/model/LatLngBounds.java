// Stand-in for Google Maps' LatLngBounds (Play services are not served here): a Builder takes the
// points it includes; nothing draws the map (see GoogleMap).
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    LatLngBounds() {
    }

    public static final class Builder {
        public Builder include(LatLng point) {
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds();
        }
    }
}
