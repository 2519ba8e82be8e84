/* Stand-in for Play services' LocationServices under its obfuscated name m_2, part of the location
 * stand-in. */
package com.google.android.gms.location;

import android.content.Context;

public class m_2 {
    /** getFusedLocationProviderClient */
    public static FusedLocationProviderClient b(Context context) { return new FusedLocationProviderClient(context); }
}
