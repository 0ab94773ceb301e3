package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services maps (not served by any registry): keeps what the app
 * does to the map, and draws nothing.
 */
public class MarkerOptions {

    private LatLng m_position;
    private String m_title;
    private String m_snippet;
    private BitmapDescriptor m_icon;

    public MarkerOptions position(LatLng position) {
        m_position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        m_title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        m_snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        m_icon = icon;
        return this;
    }

    public String getTitle() {
        return m_title;
    }
}
