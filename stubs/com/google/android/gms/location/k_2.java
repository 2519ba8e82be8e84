/* Stand-in for Play services' LocationCallback under its obfuscated name k_2, part of the location
 * stand-in. */
package com.google.android.gms.location;

public abstract class k_2 {
    /** onLocationResult */
    public void b(LocationResult result) {}
}
