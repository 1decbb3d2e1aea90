// Stand-in for Google Play services' availability check (Play services are not served here): the
// stand-ins are always there, so it answers SUCCESS.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
