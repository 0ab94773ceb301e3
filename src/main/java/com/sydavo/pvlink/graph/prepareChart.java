/*
 * Builds a Telerik cartesian chart of I-V and power-voltage curves into the chart view the caller
 * passes in, then returns that same view. completeChart clears the view's series and adds six
 * scatter-line series: three data sets (measured, STC, nominal), each drawn as a current curve on
 * a left axis and a power curve on a right axis. All six share one voltage axis. CurveData and
 * CurvePowerData turn each pair of lists into chart items, and the bindings read those items by
 * property name. completeChart2 draws only the STC and nominal current curves, on two axes with
 * blank labels.
 */
package com.sydavo.pvlink.graph;

import android.content.Context;

import com.sydavo.pvlink.R;
import com.telerik.android.common.Function;
import com.telerik.widget.chart.engine.axes.MajorTickModel;
import com.telerik.widget.chart.engine.axes.common.AxisHorizontalLocation;
import com.telerik.widget.chart.engine.axes.common.AxisVerticalLocation;
import com.telerik.widget.chart.engine.databinding.PropertyNameDataPointBinding;
import com.telerik.widget.chart.visualization.cartesianChart.RadCartesianChartView;
import com.telerik.widget.chart.visualization.cartesianChart.axes.LinearAxis;
import com.telerik.widget.chart.visualization.cartesianChart.series.scatter.ScatterLineSeries;

import java.util.ArrayList;

/**
 * Has only static builders and keeps no state between calls, so each call rebuilds every series
 * from its arguments.
 */
public class prepareChart
{
    /**
     * Each CV list supplies the x values for both the current list (CI) and the power list (CP) of
     * its data set. The lists go to the init methods as given, so any length checks are left to
     * them. data_M_CI must hold at least one value: if it is empty, get(0) throws
     * IndexOutOfBoundsException after the existing series have already been cleared.
     */
    public static RadCartesianChartView completeChart
    (
            Context context,
            ArrayList<Double> data_M_CV,
            ArrayList<Double> data_M_CI,
            RadCartesianChartView radChartView,
            ArrayList<Double> testCurve_CP,
            ArrayList<Double> data_STC_CV,
            ArrayList<Double> data_STC_CI,
            ArrayList<Double> stcCurve_CP,
            ArrayList<Double> data_NOM_CV,
            ArrayList<Double> data_NOM_CI,
            ArrayList<Double> standardCurve_CP
    )
    {
        // Clearing first means a second call on the same view replaces the curves instead of
        // stacking another set on top.
        radChartView.getSeries().clear();

        ScatterLineSeries mCurve = new ScatterLineSeries();
        ScatterLineSeries mPowerCurve = new ScatterLineSeries();
        ScatterLineSeries stcCurve = new ScatterLineSeries();
        ScatterLineSeries stcPowerCurve = new ScatterLineSeries();
        ScatterLineSeries nomCurve = new ScatterLineSeries();
        ScatterLineSeries nomPowerCurve = new ScatterLineSeries();

        // Two bindings plot voltage against current and two plot voltage against power. Each
        // binding looks up its named property on every data item, so the items must expose curveV,
        // curveI and curveP. The same binding objects are shared by all three data sets.
        PropertyNameDataPointBinding binding = new PropertyNameDataPointBinding("curveV");
        PropertyNameDataPointBinding binding2 = new PropertyNameDataPointBinding("curveI");
        PropertyNameDataPointBinding binding3 = new PropertyNameDataPointBinding("curveV");
        PropertyNameDataPointBinding binding4 = new PropertyNameDataPointBinding("curveP");

        LinearAxis horizontalAxis = new LinearAxis();
        LinearAxis verticalAxis = new LinearAxis();
        LinearAxis secondVerticalAxis = new LinearAxis();

        // The first measured current chooses the labelling. At 7 or more, all three axes get
        // whole-number labels. Below 7, only the horizontal and power axes do, and the left
        // current axis keeps its default labels. For example, a first value of 8.2 takes the first
        // branch and 6.9 takes the second.
        if (data_M_CI.get(0) >= 7)
        {
            // Casts each tick to MajorTickModel and truncates its value toward zero through the
            // int cast, so a tick at 12.5 reads 12 and one at -0.5 reads 0.
            Function formatter = new Function<Object, String>()
            {
                @Override
                public String apply(Object tickModel)
                {return Integer.toString((int) ((MajorTickModel) tickModel).value());}};
            horizontalAxis.setLabelValueToStringConverter(formatter);
            horizontalAxis.setVerticalLocation(AxisVerticalLocation.BOTTOM);
            secondVerticalAxis.setLabelValueToStringConverter(formatter);
            secondVerticalAxis.setHorizontalLocation(AxisHorizontalLocation.RIGHT);
            verticalAxis.setLabelValueToStringConverter(formatter);
            verticalAxis.setHorizontalLocation(AxisHorizontalLocation.LEFT);
        }
        else
            {
                Function formatter = new Function<Object, String>()
                {
                    @Override
                    public String apply(Object tickModel)
                    {return Integer.toString((int) ((MajorTickModel) tickModel).value());}};
                horizontalAxis.setLabelValueToStringConverter(formatter);
                horizontalAxis.setVerticalLocation(AxisVerticalLocation.BOTTOM);
                secondVerticalAxis.setLabelValueToStringConverter(formatter);
                secondVerticalAxis.setHorizontalLocation(AxisHorizontalLocation.RIGHT);
                verticalAxis.setHorizontalLocation(AxisHorizontalLocation.LEFT);
            }

        mCurve.setXValueBinding(binding);
        mCurve.setYValueBinding(binding2);
        mPowerCurve.setXValueBinding(binding3);
        mPowerCurve.setYValueBinding(binding4);
        stcCurve.setXValueBinding(binding);
        stcCurve.setYValueBinding(binding2);
        stcPowerCurve.setXValueBinding(binding3);
        stcPowerCurve.setYValueBinding(binding4);
        nomCurve.setXValueBinding(binding);
        nomCurve.setYValueBinding(binding2);
        nomPowerCurve.setXValueBinding(binding3);
        nomPowerCurve.setYValueBinding(binding4);

        // Each power list is paired with its own set's voltage list: testCurve_CP with data_M_CV,
        // stcCurve_CP with data_STC_CV and standardCurve_CP with data_NOM_CV.
        mCurve.setData(CurveData.initCurveData(data_M_CV, data_M_CI));
        mPowerCurve.setData(CurvePowerData.initCurvePowerData(data_M_CV, testCurve_CP));
        stcCurve.setData(CurveData.initCurveSTCData(data_STC_CV, data_STC_CI));
        stcPowerCurve.setData(CurvePowerData.initCurvePowerSTCData(data_STC_CV, stcCurve_CP));
        nomCurve.setData(CurveData.initCurveNomData(data_NOM_CV, data_NOM_CI));
        nomPowerCurve.setData(CurvePowerData.initCurvePowerNomData(data_NOM_CV, standardCurve_CP));

        mCurve.setHorizontalAxis(horizontalAxis);
        mPowerCurve.setHorizontalAxis(horizontalAxis);
        stcCurve.setHorizontalAxis(horizontalAxis);
        stcPowerCurve.setHorizontalAxis(horizontalAxis);
        nomCurve.setHorizontalAxis(horizontalAxis);
        nomPowerCurve.setHorizontalAxis(horizontalAxis);
        // Current goes on the left axis and power on the right, so the two keep separate scales
        // while sharing the voltage axis.
        mCurve.setVerticalAxis(verticalAxis);
        mPowerCurve.setVerticalAxis(secondVerticalAxis);
        stcPowerCurve.setVerticalAxis(secondVerticalAxis);
        stcCurve.setVerticalAxis(verticalAxis);
        nomCurve.setVerticalAxis(verticalAxis);
        nomPowerCurve.setVerticalAxis(secondVerticalAxis);

        // With the palette off, the chart keeps the stroke colours set below instead of applying
        // its own.
        mCurve.setCanApplyPalette(false);
        mPowerCurve.setCanApplyPalette(false);
        stcPowerCurve.setCanApplyPalette(false);
        stcCurve.setCanApplyPalette(false);
        nomCurve.setCanApplyPalette(false);
        nomPowerCurve.setCanApplyPalette(false);

        mCurve.setStrokeThickness(2);
        mPowerCurve.setStrokeThickness(2);
        stcPowerCurve.setStrokeThickness(2);
        stcCurve.setStrokeThickness(2);
        nomCurve.setStrokeThickness(2);
        nomPowerCurve.setStrokeThickness(2);

        // Both series of a data set use one colour resource, so a current curve can be matched to
        // its power curve by colour.
        mCurve.setStrokeColor(context.getResources().getColor(R.color.measColour));
        mPowerCurve.setStrokeColor(context.getResources().getColor(R.color.measColour));
        stcPowerCurve.setStrokeColor(context.getResources().getColor(R.color.stcColour));
        stcCurve.setStrokeColor(context.getResources().getColor(R.color.stcColour));
        nomCurve.setStrokeColor(context.getResources().getColor(R.color.nomColour));
        nomPowerCurve.setStrokeColor(context.getResources().getColor(R.color.nomColour));

        // Each data set gets one legend entry. The measured set is titled on its power series,
        // while STC and nominal are titled on their current series. The other series of each pair
        // is hidden, which leaves three entries.
        mPowerCurve.setLegendTitle(context.getString(R.string.string_measured_curve));
        mCurve.setIsVisibleInLegend(false);
        stcCurve.setLegendTitle(context.getString(R.string.string_stc_curve));
        stcPowerCurve.setIsVisibleInLegend(false);
        nomCurve.setLegendTitle(context.getString(R.string.string_nominal_curve));
        nomPowerCurve.setIsVisibleInLegend(false);

        radChartView.getSeries().add(mCurve);
        radChartView.getSeries().add(mPowerCurve);
        radChartView.getSeries().add(stcCurve);
        radChartView.getSeries().add(stcPowerCurve);
        radChartView.getSeries().add(nomCurve);
        radChartView.getSeries().add(nomPowerCurve);

        return radChartView;
    }

    /**
     * Draws only the STC and nominal current curves, with no power axis. Stroke colour, thickness,
     * palette and legend are not set here, so they come from the chart's defaults. Like
     * completeChart, it replaces any series already on the view.
     */
    public static RadCartesianChartView completeChart2
    (
            RadCartesianChartView radChartView,
            ArrayList<Double> data_STC_CV,
            ArrayList<Double> data_STC_CI,
            ArrayList<Double> data_NOM_CV,
            ArrayList<Double> data_NOM_CI
    )
    {
        radChartView.getSeries().clear();
        ScatterLineSeries stcCurve = new ScatterLineSeries();
        ScatterLineSeries nomCurve = new ScatterLineSeries();

        PropertyNameDataPointBinding binding = new PropertyNameDataPointBinding("curveV");
        PropertyNameDataPointBinding binding2 = new PropertyNameDataPointBinding("curveI");

        // Hides the axis labels
        Function formatter = new Function<Object, String>()
        {
            @Override
            public String apply(Object tickModel)
            {return "";}};

        // Both axes use the blank formatter, so the chart shows the shape of the curves without
        // tick values.
        LinearAxis horizontalAxis = new LinearAxis();
        horizontalAxis.setLabelValueToStringConverter(formatter);
        horizontalAxis.setVerticalLocation(AxisVerticalLocation.BOTTOM);
        LinearAxis verticalAxis = new LinearAxis();
        verticalAxis.setLabelValueToStringConverter(formatter);
        verticalAxis.setHorizontalLocation(AxisHorizontalLocation.LEFT);

        stcCurve.setXValueBinding(binding);
        stcCurve.setYValueBinding(binding2);
        nomCurve.setXValueBinding(binding);
        nomCurve.setYValueBinding(binding2);

        stcCurve.setData(CurveData.initCurveSTCData(data_STC_CV, data_STC_CI));
        nomCurve.setData(CurveData.initCurveNomData(data_NOM_CV, data_NOM_CI));

        stcCurve.setHorizontalAxis(horizontalAxis);
        nomCurve.setHorizontalAxis(horizontalAxis);
        stcCurve.setVerticalAxis(verticalAxis);
        nomCurve.setVerticalAxis(verticalAxis);

        radChartView.getSeries().add(stcCurve);
        radChartView.getSeries().add(nomCurve);

        return radChartView;
    }
}
