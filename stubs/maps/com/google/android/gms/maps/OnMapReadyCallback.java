package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services maps (not served by any registry): keeps what the app
 * does to the map, and draws nothing.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
