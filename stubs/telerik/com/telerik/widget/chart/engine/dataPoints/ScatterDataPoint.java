package com.telerik.widget.chart.engine.dataPoints;

/**
 * Stand-in for Telerik UI for Android (not served by any registry): keeps what the app sets
 * so that a run can read it back, and draws nothing.
 */
public class ScatterDataPoint {

    private final double m_xValue;
    private final double m_yValue;
    private final Object m_dataItem;

    public ScatterDataPoint(double xValue, double yValue, Object dataItem) {
        m_xValue = xValue;
        m_yValue = yValue;
        m_dataItem = dataItem;
    }

    public double getXValue() {
        return m_xValue;
    }

    public double getYValue() {
        return m_yValue;
    }

    public Object getDataItem() {
        return m_dataItem;
    }
}
