package com.telerik.widget.chart.engine.axes;

/**
 * Stand-in for Telerik UI for Android (not served by any registry): keeps what the app sets
 * so that a run can read it back, and draws nothing.
 */
public class MajorTickModel {

    private final double m_value;

    public MajorTickModel(double value) {
        m_value = value;
    }

    public double value() {
        return m_value;
    }
}
