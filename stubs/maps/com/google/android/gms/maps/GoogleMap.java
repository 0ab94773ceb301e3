package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * Stand-in for Google Play services maps (not served by any registry): keeps what the app
 * does to the map, and draws nothing.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface CancelableCallback {
        void onFinish();
    }

    private final UiSettings m_uiSettings = new UiSettings();
    private final ArrayList<MarkerOptions> m_markers = new ArrayList<>();
    private CameraPosition m_cameraPosition;
    private int m_mapType;

    public UiSettings getUiSettings() {
        return m_uiSettings;
    }

    public void setMapType(int mapType) {
        m_mapType = mapType;
    }

    public void addMarker(MarkerOptions marker) {
        m_markers.add(marker);
    }

    public ArrayList<MarkerOptions> getMarkers() {
        return m_markers;
    }

    public void moveCamera(CameraUpdate update) {
        m_cameraPosition = update.m_position;
    }

    /**
     * This moves the camera at once and calls onFinish before returning, unlike Google Maps, which
     * animates first and calls onFinish when the animation ends.
     */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public CameraPosition getCameraPosition() {
        return m_cameraPosition;
    }
}
