package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services maps (not served by any registry): keeps what the app
 * does to the map, and draws nothing.
 * A marker icon: the default marker in one hue.
 */
public class BitmapDescriptor {

    final float m_hue;

    BitmapDescriptor(float hue) {
        m_hue = hue;
    }
}
