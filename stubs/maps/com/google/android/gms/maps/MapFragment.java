package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for Google Play services maps (not served by any registry): keeps what the app
 * does to the map, and draws nothing.
 * getMapAsync hands the fragment's one map to the callback at once.
 */
public class MapFragment extends Fragment {

    private final GoogleMap m_map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(getActivity());
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(m_map);
    }
}
