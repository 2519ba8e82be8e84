// Stand-in for Google Play services maps (the served play-services-maps draws its maps through the
// Google Play services app, which this device lacks) - the settings of a marker before it is added
// to a map.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng m_position;

    public MarkerOptions position(LatLng position) {
        m_position = position;
        return this;
    }

    public LatLng getPosition() {
        return m_position;
    }
}
