// Stand-in for Google Maps' BitmapDescriptor (Play services are not served here): stands for the image
// of a marker.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
