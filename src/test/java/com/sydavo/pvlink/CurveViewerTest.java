/*
 * Opens the first row's detail from the list, then its full-screen chart, and checks three things.
 * It checks the six curve series and their first points, how the check boxes show and hide the
 * series, and the text the tooltip builds for current and power points. The visible helper turns
 * the chart into one list of flags, so each check-box state is compared in a single assert.
 */
package com.sydavo.pvlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.telerik.widget.chart.engine.dataPoints.ScatterDataPoint;
import com.telerik.widget.chart.visualization.behaviors.ChartTooltipBehavior;
import com.telerik.widget.chart.visualization.cartesianChart.RadCartesianChartView;
import com.telerik.widget.chart.visualization.cartesianChart.series.scatter.ScatterLineSeries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CurveViewerTest {

    /**
     * Collects each series' visibility in chart order, index k being series k.
     */
    private static List<Boolean> visible(RadCartesianChartView chart) {
        List<Boolean> visible = new ArrayList<>();
        for (ScatterLineSeries series : chart.getSeries()) {
            visible.add(series.isVisible());
        }
        return visible;
    }

    @Test
    public void theCurvesOfTheDetailShowInFullWithCheckBoxesAndTooltips() {
        DataViewActivity list = TestUtil.register();
        shadowOf((ListView) list.findViewById(android.R.id.list)).performItemClick(0);
        ResultDetailActivity detail = TestUtil.next(list, ResultDetailActivity.class);
        TestUtil.clickButton(detail, detail.getString(R.string.button_full_screen));
        curveViewer viewer = TestUtil.next(detail, curveViewer.class);

        // Measured, STC and nominal, each as I-V and P-V.
        RadCartesianChartView chart = viewer.findViewById(R.id.panZoomChart);
        // Series come in pairs, current then power, so even indexes are I-V and odd ones P-V, as
        // the check-box states below confirm.
        assertEquals(6, chart.getSeries().size());
        assertEquals(49, chart.getSeries().get(0).getDataPoints().size());
        // The STC curve has the measured curve's 49 points, while the nominal curve has 130.
        assertEquals(49, chart.getSeries().get(2).getDataPoints().size());
        assertEquals(130, chart.getSeries().get(4).getDataPoints().size());
        ScatterDataPoint measured = chart.getSeries().get(0).getDataPoints().get(0);
        assertEquals(4.442, measured.getXValue(), 0);
        assertEquals(3.81, measured.getYValue(), 0);
        ScatterDataPoint power = chart.getSeries().get(1).getDataPoints().get(0);
        assertEquals(4.442 * 3.81, power.getYValue(), 1e-9);
        assertEquals(List.of(true, true, true, true, true, true), visible(chart));

        ((CheckBox) viewer.findViewById(R.id.power)).setChecked(false);
        // Power off hides the odd series, the P-V ones.
        assertEquals(List.of(true, false, true, false, true, false), visible(chart));
        ((CheckBox) viewer.findViewById(R.id.meas)).setChecked(false);
        // Meas off hides series 0 and 1 whatever the power box says.
        assertEquals(List.of(false, false, true, false, true, false), visible(chart));
        ((CheckBox) viewer.findViewById(R.id.power)).setChecked(true);
        // A series shows only when both its source box and its curve-type box are checked: with
        // meas still off, power back on shows series 3 and 5 but not 1.
        assertEquals(List.of(false, false, true, true, true, true), visible(chart));
        ((CheckBox) viewer.findViewById(R.id.nom)).setChecked(false);
        ((CheckBox) viewer.findViewById(R.id.iv)).setChecked(false);
        // With nom and iv off, only series 3, the STC P-V curve, is left.
        assertEquals(List.of(false, false, false, true, false, false), visible(chart));
        ((CheckBox) viewer.findViewById(R.id.stc)).setChecked(false);
        assertFalse(visible(chart).contains(true));

        // Finds the tooltip behaviour among the chart's behaviours; if there were several, the
        // last one would be used.
        ChartTooltipBehavior tooltip = null;
        for (Object behavior : chart.getBehaviors()) {
            if (behavior instanceof ChartTooltipBehavior) {
                tooltip = (ChartTooltipBehavior) behavior;
            }
        }
        // Values are rounded to two decimals: 4.442 shows as 4.44.
        View current = tooltip.getTooltipContent(measured);
        assertEquals("V: 4.44", ((TextView) current.findViewById(R.id.xText)).getText().toString());
        assertEquals("A: 3.81", ((TextView) current.findViewById(R.id.yText)).getText().toString());
        View watts = tooltip.getTooltipContent(power);
        // On a power point the y line reads P: 4.442 × 3.81 = 16.92402, shown as 16.92, while the
        // x line still shows volts.
        assertEquals("P: 16.92", ((TextView) watts.findViewById(R.id.yText)).getText().toString());
        assertTrue(((TextView) watts.findViewById(R.id.xText)).getText().toString().startsWith("V: "));
    }
}
