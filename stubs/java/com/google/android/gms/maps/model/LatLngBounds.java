// Stand-in for Google Maps' LatLngBounds (Play services are not served here): the bounds a Builder
// makes of the points it includes.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    LatLngBounds() {
    }

    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            return this;
        }

        public LatLngBounds build() {
            if (south > north) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds();
        }
    }
}
