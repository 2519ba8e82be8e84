// Stand-in for Google Play services maps (the served play-services-maps draws its maps through the
// Google Play services app, which this device lacks) - an in-memory map: map type, camera (target
// and zoom), markers and a click listener. It draws no tiles; the view of SupportMapFragment shows
// the markers and turns taps into coordinates.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap implements Marker.Owner {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    /** Width of the whole world in dp at zoom 0 (Web Mercator). */
    private static final double WORLD_DP = 256.0;
    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private int m_mapType = MAP_TYPE_NORMAL;
    private CameraPosition m_camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private final List<Marker> m_markers = new ArrayList<Marker>();
    private OnMapClickListener m_onMapClickListener;
    private Runnable m_onChange;

    GoogleMap() {
    }

    /** The view that shows this map is redrawn through this. */
    void setOnChange(Runnable onChange) {
        m_onChange = onChange;
    }

    private void changed() {
        if (m_onChange != null)
            m_onChange.run();
    }

    public int getMapType() {
        return m_mapType;
    }

    public void setMapType(int type) {
        m_mapType = type;
        changed();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        m_onMapClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options.getPosition());
        m_markers.add(marker);
        changed();
        return marker;
    }

    @Override
    public void removeMarker(Marker marker) {
        m_markers.remove(marker);
        changed();
    }

    List<Marker> getMarkers() {
        return m_markers;
    }

    public CameraPosition getCameraPosition() {
        return m_camera;
    }

    /** Applied at once: this map has nothing to animate. */
    public void animateCamera(CameraUpdate update) {
        float zoom = Float.isNaN(update.zoom) ? m_camera.zoom : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        m_camera = new CameraPosition(update.target, zoom);
        changed();
    }

    // Web Mercator: world x and y in dp at the current zoom
    private double worldSize() {
        return WORLD_DP * Math.pow(2, m_camera.zoom);
    }

    private double worldX(LatLng p) {
        return (p.longitude + 180.0) / 360.0 * worldSize();
    }

    private double worldY(LatLng p) {
        double sin = Math.sin(Math.toRadians(p.latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }

    /** Screen point in dp, relative to the view's centre, of a position. */
    float[] toScreen(LatLng p) {
        return new float[] { (float) (worldX(p) - worldX(m_camera.target)),
                (float) (worldY(p) - worldY(m_camera.target)) };
    }

    /** Position under a screen point given in dp relative to the view's centre. */
    LatLng fromScreen(float dx, float dy) {
        double x = worldX(m_camera.target) + dx;
        double y = worldY(m_camera.target) + dy;
        double lng = x / worldSize() * 360.0 - 180.0;
        lng = ((lng + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        double n = Math.PI - 2 * Math.PI * y / worldSize();
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(lat, lng);
    }

    /** A tap on the map's view. */
    void click(float dx, float dy) {
        if (m_onMapClickListener != null)
            m_onMapClickListener.onMapClick(fromScreen(dx, dy));
    }
}
