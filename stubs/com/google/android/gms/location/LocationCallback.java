/* Stand-in for Play services' LocationCallback, part of the location stand-in. */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {}
}
