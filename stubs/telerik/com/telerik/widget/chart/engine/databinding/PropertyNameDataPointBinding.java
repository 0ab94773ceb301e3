package com.telerik.widget.chart.engine.databinding;

/**
 * Stand-in for Telerik UI for Android (not served by any registry): keeps what the app sets
 * so that a run can read it back, and draws nothing.
 * Reads the named property of a data item through its getter: "curveV" calls getcurveV().
 */
public class PropertyNameDataPointBinding {

    private final String m_propertyName;

    public PropertyNameDataPointBinding(String propertyName) {
        m_propertyName = propertyName;
    }

    public Object getValue(Object item) {
        try {
            return item.getClass().getMethod("get" + m_propertyName).invoke(item);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(item.getClass().getName() + " has no property " + m_propertyName, e);
        }
    }
}
