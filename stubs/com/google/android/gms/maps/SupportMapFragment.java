// Stand-in for Google Play services maps (the served play-services-maps draws its maps through the
// Google Play services app, which this device lacks, and its fragment is an androidx.fragment one,
// not the support-v4 one the first commit's managers hold) - a fragment whose view shows its
// in-memory GoogleMap: a plain background, a dot for each marker, and taps passed to the map's
// click listener as coordinates.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.Marker;

public class SupportMapFragment extends Fragment {

    private final GoogleMap m_map = new GoogleMap();

    public GoogleMap getMap() {
        return m_map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final MapView view = new MapView(inflater.getContext(), m_map);
        m_map.setOnChange(new Runnable() {
            @Override
            public void run() {
                view.postInvalidate();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        m_map.setOnChange(null);
        super.onDestroyView();
    }

    private static class MapView extends View {
        private static final int[] MAP_TYPE_COLORS = { Color.LTGRAY, Color.rgb(0xE8, 0xE4, 0xD8),
                Color.rgb(0x3C, 0x5A, 0x3C), Color.rgb(0xD8, 0xE0, 0xC0), Color.rgb(0x50, 0x64, 0x46) };
        private final GoogleMap m_map;
        private final Paint m_markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float m_density;
        private final GestureDetector m_gestures;

        MapView(Context context, GoogleMap map) {
            super(context);
            m_map = map;
            m_density = context.getResources().getDisplayMetrics().density;
            m_markerPaint.setColor(Color.RED);
            m_gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    m_map.click((e.getX() - getWidth() / 2f) / m_density, (e.getY() - getHeight() / 2f) / m_density);
                    return true;
                }
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return m_gestures.onTouchEvent(event);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int type = m_map.getMapType();
            canvas.drawColor(MAP_TYPE_COLORS[type >= 0 && type < MAP_TYPE_COLORS.length ? type : 0]);
            for (Marker marker : m_map.getMarkers()) {
                float[] p = m_map.toScreen(marker.getPosition());
                canvas.drawCircle(getWidth() / 2f + p[0] * m_density, getHeight() / 2f + p[1] * m_density,
                        8 * m_density, m_markerPaint);
            }
        }
    }
}
