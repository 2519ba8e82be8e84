// Stand-in for Google Play services maps (the served play-services-maps draws its maps through the
// Google Play services app, which this device lacks) - a marker placed on an in-memory GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {

    /** The map side of a marker: takes it off the map. */
    public interface Owner {
        void removeMarker(Marker marker);
    }

    private final Owner m_owner;
    private final LatLng m_position;

    public Marker(Owner owner, LatLng position) {
        m_owner = owner;
        m_position = position;
    }

    public LatLng getPosition() {
        return m_position;
    }

    public void remove() {
        m_owner.removeMarker(this);
    }
}
