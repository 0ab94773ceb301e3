package com.telerik.widget.chart.visualization.cartesianChart.axes;

import com.telerik.android.common.Function;
import com.telerik.widget.chart.engine.axes.common.AxisHorizontalLocation;
import com.telerik.widget.chart.engine.axes.common.AxisVerticalLocation;

/**
 * Stand-in for Telerik UI for Android (not served by any registry): keeps what the app sets
 * so that a run can read it back, and draws nothing.
 */
public class LinearAxis {

    private Function<Object, String> m_labelConverter;
    private AxisHorizontalLocation m_horizontalLocation;
    private AxisVerticalLocation m_verticalLocation;

    public void setLabelValueToStringConverter(Function<Object, String> labelConverter) {
        m_labelConverter = labelConverter;
    }

    public void setHorizontalLocation(AxisHorizontalLocation location) {
        m_horizontalLocation = location;
    }

    public void setVerticalLocation(AxisVerticalLocation location) {
        m_verticalLocation = location;
    }
}
