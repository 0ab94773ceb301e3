/*
 * Stores each setting in a field; only stroke color, visibility and the legend fields can be read
 * back, and the data and bindings are used only when getDataPoints builds a new list on each call.
 */
package com.telerik.widget.chart.visualization.cartesianChart.series.scatter;

import com.telerik.widget.chart.engine.dataPoints.ScatterDataPoint;
import com.telerik.widget.chart.engine.databinding.PropertyNameDataPointBinding;
import com.telerik.widget.chart.visualization.cartesianChart.axes.LinearAxis;

import java.util.ArrayList;

/**
 * Stand-in for Telerik UI for Android (not served by any registry): keeps what the app sets
 * so that a run can read it back, and draws nothing.
 * Its data points are read from the data items through the x and y bindings.
 */
public class ScatterLineSeries {

    private Iterable<?> m_data = new ArrayList<>();
    private PropertyNameDataPointBinding m_xValueBinding;
    private PropertyNameDataPointBinding m_yValueBinding;
    private LinearAxis m_horizontalAxis;
    private LinearAxis m_verticalAxis;
    private int m_strokeColor;
    private float m_strokeThickness;
    private boolean m_canApplyPalette = true;
    private boolean m_visible = true;
    private String m_legendTitle;
    private boolean m_visibleInLegend = true;

    public void setData(Iterable<?> data) {
        m_data = data;
    }

    public void setXValueBinding(PropertyNameDataPointBinding binding) {
        m_xValueBinding = binding;
    }

    public void setYValueBinding(PropertyNameDataPointBinding binding) {
        m_yValueBinding = binding;
    }

    public void setHorizontalAxis(LinearAxis axis) {
        m_horizontalAxis = axis;
    }

    public void setVerticalAxis(LinearAxis axis) {
        m_verticalAxis = axis;
    }

    public void setStrokeColor(int color) {
        m_strokeColor = color;
    }

    public int getStrokeColor() {
        return m_strokeColor;
    }

    public void setStrokeThickness(float thickness) {
        m_strokeThickness = thickness;
    }

    public void setCanApplyPalette(boolean canApplyPalette) {
        m_canApplyPalette = canApplyPalette;
    }

    public void setVisible(boolean visible) {
        m_visible = visible;
    }

    public boolean isVisible() {
        return m_visible;
    }

    public void setLegendTitle(String title) {
        m_legendTitle = title;
    }

    public String getLegendTitle() {
        return m_legendTitle;
    }

    public void setIsVisibleInLegend(boolean visibleInLegend) {
        m_visibleInLegend = visibleInLegend;
    }

    public boolean getIsVisibleInLegend() {
        return m_visibleInLegend;
    }

    public ArrayList<ScatterDataPoint> getDataPoints() {
        ArrayList<ScatterDataPoint> points = new ArrayList<>();
        for (Object item : m_data) {
            points.add(new ScatterDataPoint(((Number) m_xValueBinding.getValue(item)).doubleValue(),
                    ((Number) m_yValueBinding.getValue(item)).doubleValue(), item));
        }
        return points;
    }
}
