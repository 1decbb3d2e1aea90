// Stand-in for Google Play services' Api token (Play services are not served here): names an API that
// a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api {
}
