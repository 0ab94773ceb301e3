package com.telerik.widget.chart.visualization.behaviors;

import android.content.Context;
import android.view.View;

import com.telerik.widget.chart.engine.dataPoints.ScatterDataPoint;

/**
 * Stand-in for Telerik UI for Android (not served by any registry): keeps what the app sets
 * so that a run can read it back, and draws nothing.
 * getTooltipContent gives what a press on the point would show.
 */
public class ChartTooltipBehavior {

    private ChartTooltipContentAdapter m_contentAdapter;

    public ChartTooltipBehavior(Context context) {
        m_contentAdapter = new ChartTooltipContentAdapter(context);
    }

    public void setContentAdapter(ChartTooltipContentAdapter contentAdapter) {
        m_contentAdapter = contentAdapter;
    }

    public View getTooltipContent(ScatterDataPoint point) {
        return m_contentAdapter.getScatterContent(point);
    }
}
