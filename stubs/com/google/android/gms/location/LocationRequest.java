/* Stand-in for Play services' LocationRequest, part of the location stand-in (the served
 * play-services-location reaches locations only through the Google Play services app, which this
 * device lacks). */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;
    long fastestInterval;
    long maxWaitTime;
    float smallestDisplacement;
    int priority;

    public static LocationRequest create() { return new LocationRequest(); }

    public LocationRequest setInterval(long millis) { interval = millis; return this; }
    public LocationRequest setFastestInterval(long millis) { fastestInterval = millis; return this; }
    public LocationRequest setMaxWaitTime(long millis) { maxWaitTime = millis; return this; }
    public LocationRequest setSmallestDisplacement(float meters) { smallestDisplacement = meters; return this; }
    public LocationRequest setPriority(int priority) { this.priority = priority; return this; }
}
