// Stand-in for the maps fragment under the obfuscated name o_2 that the first commit's
// RenlenixMapFragment extends: the SupportMapFragment stand-in beside it.
package com.google.android.gms.maps;

public class o_2 extends SupportMapFragment {
}
