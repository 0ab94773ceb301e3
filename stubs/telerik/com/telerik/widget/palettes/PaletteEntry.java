package com.telerik.widget.palettes;

/**
 * Stand-in for Telerik UI for Android (not served by any registry): keeps what the app sets
 * so that a run can read it back, and draws nothing.
 */
public class PaletteEntry {

    private int m_fill;
    private int m_stroke;
    private int m_additionalFill;
    private int m_additionalStroke;

    public void setFill(int fill) {
        m_fill = fill;
    }

    public void setStroke(int stroke) {
        m_stroke = stroke;
    }

    public void setAdditionalFill(int additionalFill) {
        m_additionalFill = additionalFill;
    }

    public void setAdditionalStroke(int additionalStroke) {
        m_additionalStroke = additionalStroke;
    }

    PaletteEntry copy() {
        PaletteEntry copy = new PaletteEntry();
        copy.m_fill = m_fill;
        copy.m_stroke = m_stroke;
        copy.m_additionalFill = m_additionalFill;
        copy.m_additionalStroke = m_additionalStroke;
        return copy;
    }
}
