package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for Google Play services maps (not served by any registry): keeps what the app
 * does to the map, and draws nothing.
 * getMapAsync hands the fragment's one map to the callback later, from the main thread's queue.
 */
public class MapFragment extends Fragment {

    private final GoogleMap m_map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(getActivity());
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(m_map));
    }
}
