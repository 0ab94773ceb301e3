package com.telerik.widget.chart.visualization.behaviors;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telerik.widget.chart.engine.dataPoints.ScatterDataPoint;

/**
 * Stand-in for Telerik UI for Android (not served by any registry): keeps what the app sets
 * so that a run can read it back, and draws nothing.
 * The tooltip content holds two TextViews with the app's ids xText and yText.
 */
public class ChartTooltipContentAdapter {

    private final Context m_context;

    public ChartTooltipContentAdapter(Context context) {
        m_context = context;
    }

    protected View getScatterContent(ScatterDataPoint point) {
        return scatterContent();
    }

    protected View scatterContent() {
        LinearLayout content = new LinearLayout(m_context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(textWithId("xText"));
        content.addView(textWithId("yText"));
        return content;
    }

    protected String extractValue(String value) {
        return value;
    }

    private TextView textWithId(String name) {
        TextView text = new TextView(m_context);
        text.setId(m_context.getResources().getIdentifier(name, "id", m_context.getPackageName()));
        return text;
    }
}
