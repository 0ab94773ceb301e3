package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services maps (not served by any registry): keeps what the app
 * does to the map, and draws nothing.
 */
public class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    /**
     * This accepts a null target and any tilt, unlike Google Maps, which throws for a null target
     * or a tilt outside 0 to 90 degrees.
     */
    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    public static final class Builder {

        private LatLng m_target;
        private float m_zoom;
        private float m_tilt;
        private float m_bearing;

        public Builder target(LatLng target) {
            m_target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            m_zoom = zoom;
            return this;
        }

        public Builder tilt(float tilt) {
            m_tilt = tilt;
            return this;
        }

        public Builder bearing(float bearing) {
            m_bearing = bearing;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(m_target, m_zoom, m_tilt, m_bearing);
        }
    }
}
