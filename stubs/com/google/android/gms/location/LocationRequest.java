/* Stand-in for Play services' LocationRequest under its obfuscated member names, which the served one
 * lacks; part of the location stand-in (the served play-services-location reaches locations only
 * through the Google Play services app, which this device lacks). */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;
    long fastestInterval;
    long maxWaitTime;
    float smallestDisplacement;
    int priority;

    /** create */
    public static LocationRequest J() { return new LocationRequest(); }

    /** setInterval */
    public LocationRequest A0(long millis) { interval = millis; return this; }
    /** setFastestInterval */
    public LocationRequest z0(long millis) { fastestInterval = millis; return this; }
    /** setMaxWaitTime */
    public LocationRequest B0(long millis) { maxWaitTime = millis; return this; }
    /** setSmallestDisplacement */
    public LocationRequest E0(float meters) { smallestDisplacement = meters; return this; }
    /** setPriority */
    public LocationRequest D0(int priority) { this.priority = priority; return this; }
}
