/* Stand-in for Play services' LocationResult, part of the location stand-in (the served
 * play-services-location reaches locations only through the Google Play services app, which this
 * device lacks). */
package com.google.android.gms.location;

import android.location.Location;

public class LocationResult {
    private final Location location;

    public LocationResult(Location location) { this.location = location; }

    public Location getLastLocation() { return location; }
}
