package com.telerik.widget.chart.visualization.cartesianChart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.telerik.widget.chart.visualization.cartesianChart.series.scatter.ScatterLineSeries;
import com.telerik.widget.palettes.ChartPalette;

import java.util.ArrayList;

/**
 * Stand-in for Telerik UI for Android (not served by any registry): keeps what the app sets
 * so that a run can read it back, and draws nothing.
 */
public class RadCartesianChartView extends View {

    private final ArrayList<ScatterLineSeries> m_series = new ArrayList<>();
    private final ArrayList<Object> m_behaviors = new ArrayList<>();
    private ChartPalette m_palette = new ChartPalette();

    public RadCartesianChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArrayList<ScatterLineSeries> getSeries() {
        return m_series;
    }

    public ArrayList<Object> getBehaviors() {
        return m_behaviors;
    }

    public ChartPalette getPalette() {
        return m_palette;
    }

    public void setPalette(ChartPalette palette) {
        m_palette = palette;
    }
}
