package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Stand-in for Google Play services maps (not served by any registry): keeps what the app
 * does to the map, and draws nothing.
 * The camera position a move or an animation ends at.
 */
public class CameraUpdate {

    final CameraPosition m_position;

    CameraUpdate(CameraPosition position) {
        m_position = position;
    }
}
