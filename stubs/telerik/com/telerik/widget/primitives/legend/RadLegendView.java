package com.telerik.widget.primitives.legend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.telerik.widget.chart.visualization.cartesianChart.RadCartesianChartView;
import com.telerik.widget.chart.visualization.cartesianChart.series.scatter.ScatterLineSeries;

import java.util.ArrayList;

/**
 * Stand-in for Telerik UI for Android (not served by any registry): keeps what the app sets
 * so that a run can read it back, and draws nothing.
 * Lists the titles of the provider's series that are visible in the legend.
 */
public class RadLegendView extends View {

    private RadCartesianChartView m_legendProvider;

    public RadLegendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLegendProvider(RadCartesianChartView legendProvider) {
        m_legendProvider = legendProvider;
    }

    public ArrayList<String> getLegendTitles() {
        ArrayList<String> titles = new ArrayList<>();
        for (ScatterLineSeries series : m_legendProvider.getSeries()) {
            if (series.getIsVisibleInLegend()) {
                titles.add(series.getLegendTitle());
            }
        }
        return titles;
    }
}
