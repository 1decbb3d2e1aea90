// Stand-in for Google Maps' CameraUpdate (Play services are not served here): the bounds the camera
// goes to, if it goes to bounds.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    public final LatLngBounds bounds;

    CameraUpdate(LatLngBounds bounds) {
        this.bounds = bounds;
    }
}
