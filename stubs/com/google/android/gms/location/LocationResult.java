/* Stand-in for Play services' LocationResult (not served). */
package com.google.android.gms.location;

import android.location.Location;

public class LocationResult {
    private final Location location;

    public LocationResult(Location location) { this.location = location; }

    /** getLastLocation */
    public Location Q() { return location; }
}
