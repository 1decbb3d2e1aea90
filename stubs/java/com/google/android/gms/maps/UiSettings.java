// Stand-in for Google Maps' UiSettings (Play services are not served here): takes its setting.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
