// Stand-in for Google Maps' BitmapDescriptor (Play services are not served here): names the image of
// a marker.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
