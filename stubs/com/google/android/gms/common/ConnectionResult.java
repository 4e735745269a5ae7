// Stand-in for Google Play services' ConnectionResult: why a connection failed. The app only
// hands it on to BaseGameUtils.resolveConnectionFailure.
package com.google.android.gms.common;

/**
 * No error code or resolution here, unlike the Play services class.
 */
public class ConnectionResult {
}
