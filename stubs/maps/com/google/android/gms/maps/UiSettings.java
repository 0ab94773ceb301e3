package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services maps (not served by any registry): keeps what the app
 * does to the map, and draws nothing.
 */
public class UiSettings {

    private boolean m_scrollGestures;
    private boolean m_zoomGestures;
    private boolean m_zoomControls;
    private boolean m_rotateGestures;

    public void setScrollGesturesEnabled(boolean enabled) {
        m_scrollGestures = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        m_zoomGestures = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        m_zoomControls = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        m_rotateGestures = enabled;
    }
}
