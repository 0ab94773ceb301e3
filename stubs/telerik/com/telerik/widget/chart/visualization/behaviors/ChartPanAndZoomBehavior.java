package com.telerik.widget.chart.visualization.behaviors;

/**
 * Stand-in for Telerik UI for Android (not served by any registry): keeps what the app sets
 * so that a run can read it back, and draws nothing.
 */
public class ChartPanAndZoomBehavior {

    private int m_panMode;
    private int m_zoomMode;

    public void setPanMode(int panMode) {
        m_panMode = panMode;
    }

    public void setZoomMode(int zoomMode) {
        m_zoomMode = zoomMode;
    }
}
