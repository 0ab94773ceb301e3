package com.telerik.widget.palettes;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Telerik UI for Android (not served by any registry): keeps what the app sets
 * so that a run can read it back, and draws nothing.
 * An entry is made the first time its family and index are asked for.
 */
public class ChartPalette {

    private final HashMap<String, PaletteEntry> m_entries = new HashMap<>();

    public PaletteEntry getEntry(String family, int index) {
        String key = family + "#" + index;
        if (!m_entries.containsKey(key)) {
            m_entries.put(key, new PaletteEntry());
        }
        return m_entries.get(key);
    }

    @Override
    public ChartPalette clone() {
        ChartPalette copy = new ChartPalette();
        for (Map.Entry<String, PaletteEntry> entry : m_entries.entrySet()) {
            copy.m_entries.put(entry.getKey(), entry.getValue().copy());
        }
        return copy;
    }
}
