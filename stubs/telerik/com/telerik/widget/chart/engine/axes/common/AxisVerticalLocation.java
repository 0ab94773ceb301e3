package com.telerik.widget.chart.engine.axes.common;

/**
 * Stand-in for Telerik UI for Android (not served by any registry): keeps what the app sets
 * so that a run can read it back, and draws nothing.
 */
public enum AxisVerticalLocation {
    TOP, BOTTOM
}
