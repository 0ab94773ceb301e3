/*
 * Shows a full-screen, pannable and zoomable chart of current-voltage and power-voltage curves
 * from three sources: measured, STC and nominal. onCreate reads nine lists from the launching
 * Intent and builds six line series from them in prepareChart. It then wires the checkbox panel
 * and replays each box's starting state through onCheckedChanged. Visibility is a grid of curve
 * kind (iv, power) by source (meas, stc, nom), held in five boolean flags, and a series shows only
 * when both of its flags are set. A custom tooltip adapter labels the tapped point's values.
 */
package com.sydavo.pvlink;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sydavo.pvlink.graph.CurveData;
import com.sydavo.pvlink.graph.CurvePowerData;
import com.telerik.android.common.Function;
import com.telerik.android.common.Util;
import com.telerik.widget.chart.engine.axes.MajorTickModel;
import com.telerik.widget.chart.engine.axes.common.AxisHorizontalLocation;
import com.telerik.widget.chart.engine.axes.common.AxisVerticalLocation;
import com.telerik.widget.chart.engine.dataPoints.ScatterDataPoint;
import com.telerik.widget.chart.engine.databinding.PropertyNameDataPointBinding;
import com.telerik.widget.chart.visualization.behaviors.ChartPanAndZoomBehavior;
import com.telerik.widget.chart.visualization.behaviors.ChartTooltipBehavior;
import com.telerik.widget.chart.visualization.behaviors.ChartTooltipContentAdapter;
import com.telerik.widget.chart.visualization.cartesianChart.RadCartesianChartView;
import com.telerik.widget.chart.visualization.cartesianChart.axes.LinearAxis;
import com.telerik.widget.chart.visualization.cartesianChart.series.scatter.ScatterLineSeries;
import com.telerik.widget.palettes.ChartPalette;
import com.telerik.widget.palettes.PaletteEntry;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class curveViewer extends FragmentActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Static holders for the curve samples; onCreate replaces each one with the matching Intent
     * extra before prepareChart reads them.
     */
    private static ArrayList<Double> curveIData = new ArrayList<>();
    private static ArrayList<Double> curveVData = new ArrayList<>();
    private static ArrayList<Double> curvePData = new ArrayList<>();

    private static ArrayList<Double> curveISTCData = new ArrayList<>();
    private static ArrayList<Double> curveVSTCData = new ArrayList<>();
    private static ArrayList<Double> curvePSTCData = new ArrayList<>();

    private static ArrayList<Double> curveINomData = new ArrayList<>();
    private static ArrayList<Double> curveVNomData = new ArrayList<>();
    private static ArrayList<Double> curvePNomData = new ArrayList<>();

    private RadCartesianChartView chart;

    Context context;

    /**
     * Each series pairs one source with one curve kind, for example IVSTC holds STC current
     * against voltage.
     */
    private ScatterLineSeries IVChart;
    private ScatterLineSeries PVChart;

    private ScatterLineSeries IVNom;
    private ScatterLineSeries PVNom;

    private ScatterLineSeries IVSTC;
    private ScatterLineSeries PVSTC;

    /**
     * These flags mirror the checkboxes so that each handler can combine its own new state with
     * the other axis of the grid; they start true until the replay in onCreate overwrites them.
     */
    private boolean iv = true;
    private boolean power = true;

    private boolean meas = true;
    private boolean nom = true;
    private boolean stc = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_graph_view);

        // getSerializableExtra returns null for an absent key; all nine lists must be assigned
        // before prepareChart runs, since it builds the series data from them.
        curveIData = (ArrayList<Double>) getIntent().getSerializableExtra("curveIData");
        curveVData = (ArrayList<Double>) getIntent().getSerializableExtra("curveVData");
        curvePData = (ArrayList<Double>) getIntent().getSerializableExtra("curvePData");

        curveISTCData = (ArrayList<Double>) getIntent().getSerializableExtra("curveISTCData");
        curveVSTCData = (ArrayList<Double>) getIntent().getSerializableExtra("curveVSTCData");
        curvePSTCData = (ArrayList<Double>) getIntent().getSerializableExtra("curvePSTCData");

        curveINomData = (ArrayList<Double>) getIntent().getSerializableExtra("curveINomData");
        curveVNomData = (ArrayList<Double>) getIntent().getSerializableExtra("curveVNomData");
        curvePNomData = (ArrayList<Double>) getIntent().getSerializableExtra("curvePNomData");

        context = this;

        // The chart must be looked up before prepareChart, which adds the series and the pan/zoom
        // behavior to it.
        this.chart = Util.getLayoutPart(this, R.id.panZoomChart, RadCartesianChartView.class);

        this.prepareChart();

        ViewGroup checkBoxPanel = Util.getLayoutPart(this, R.id.checkBoxesPanel, ViewGroup.class);

        Typeface font = Typeface.create("sans-serif-light", Typeface.NORMAL);

        // Every child of the panel is cast to CheckBox, so any other kind of view placed there
        // throws ClassCastException.
        for (int i = 0; i < checkBoxPanel.getChildCount(); i++) {
            CheckBox checkbox = (CheckBox) checkBoxPanel.getChildAt(i);
            checkbox.setTypeface(font);
            checkbox.setOnCheckedChangeListener(this);
            this.updateGravity(checkbox);
            // Replaying the current state sets both the flags and the series visibility from the
            // layout's initial checks. The result does not depend on child order: if iv is
            // unchecked and comes first, IV series are hidden and iv becomes false, so a later
            // meas replay keeps IVChart hidden; if meas comes first, IVChart is shown and the
            // later iv replay hides it.
            this.onCheckedChanged(checkbox, checkbox.isChecked());
        }

        // Added after the pan/zoom behavior from prepareChart; the adapter supplies the text shown
        // for a tapped point.
        ChartTooltipBehavior tooltipBehavior = new ChartTooltipBehavior(context);
        tooltipBehavior.setContentAdapter(new CustomContentAdapter(this));

        this.chart.getBehaviors().add(tooltipBehavior);
    }

    private void prepareChart() {
        this.IVChart = new ScatterLineSeries();
        this.PVChart = new ScatterLineSeries();
        this.IVSTC = new ScatterLineSeries();
        this.PVSTC = new ScatterLineSeries();
        this.IVNom = new ScatterLineSeries();
        this.PVNom = new ScatterLineSeries();

        // Bindings read the named properties off each data item. One voltage/current pair is
        // shared by all three I-V series, and one voltage/power pair by all three P-V series.
        PropertyNameDataPointBinding voltageBindingIV = new PropertyNameDataPointBinding("curveV");
        PropertyNameDataPointBinding currentBindingIV = new PropertyNameDataPointBinding("curveI");

        PropertyNameDataPointBinding voltageBindingPV = new PropertyNameDataPointBinding("curveV");
        PropertyNameDataPointBinding powerBindingPV = new PropertyNameDataPointBinding("curveP");

        // Tick labels are truncated to whole numbers, so a tick at 12.7 shows as "12". This
        // formatter is set on the bottom and right axes, and the left axis keeps its default
        // labels.
        Function<Object, String> labelFormatter = new Function<Object, String>() {
            @Override
            public String apply(Object item) {
                MajorTickModel tickModel = (MajorTickModel) item;
                Integer value = (int) tickModel.value();

                return Integer.toString(value);
            }
        };

        // All six series share this one horizontal axis, so every curve is drawn on the same
        // voltage scale.
        LinearAxis bottomAxis = new LinearAxis();
        bottomAxis.setVerticalLocation(AxisVerticalLocation.BOTTOM);
        bottomAxis.setLabelValueToStringConverter(labelFormatter);

        LinearAxis rightAxis = new LinearAxis();
        rightAxis.setLabelValueToStringConverter(labelFormatter);
        rightAxis.setHorizontalLocation(AxisHorizontalLocation.RIGHT);

        // The left axis carries current for the I-V series and the right axis carries power for
        // the P-V series, which gives each quantity its own vertical range.
        LinearAxis leftAxis = new LinearAxis();
        leftAxis.setHorizontalLocation(AxisHorizontalLocation.LEFT);

        ChartPanAndZoomBehavior panAndZoominBehavior = new ChartPanAndZoomBehavior();
        // 3: pan and zoom in both directions
        panAndZoominBehavior.setPanMode(3);
        panAndZoominBehavior.setZoomMode(3);

        this.chart.getBehaviors().add(panAndZoominBehavior);

        IVChart.setXValueBinding(voltageBindingIV);
        IVChart.setYValueBinding(currentBindingIV);
        PVChart.setXValueBinding(voltageBindingPV);
        PVChart.setYValueBinding(powerBindingPV);

        IVSTC.setXValueBinding(voltageBindingIV);
        IVSTC.setYValueBinding(currentBindingIV);
        PVSTC.setXValueBinding(voltageBindingPV);
        PVSTC.setYValueBinding(powerBindingPV);

        IVNom.setXValueBinding(voltageBindingIV);
        IVNom.setYValueBinding(currentBindingIV);
        PVNom.setXValueBinding(voltageBindingPV);
        PVNom.setYValueBinding(powerBindingPV);

        // Each factory pairs a voltage list with its current or power list into data items that
        // carry the curveV/curveI/curveP properties read by the bindings.
        IVChart.setData(CurveData.initCurveData(curveVData,curveIData));
        PVChart.setData(CurvePowerData.initCurvePowerData(curveVData,curvePData));

        IVSTC.setData(CurveData.initCurveSTCData(curveVSTCData,curveISTCData));
        PVSTC.setData(CurvePowerData.initCurvePowerSTCData(curveVSTCData,curvePSTCData));

        IVNom.setData(CurveData.initCurveNomData(curveVNomData,curveINomData));
        PVNom.setData(CurvePowerData.initCurvePowerNomData(curveVNomData,curvePNomData));


        IVChart.setHorizontalAxis(bottomAxis);
        PVChart.setHorizontalAxis(bottomAxis);
        IVSTC.setHorizontalAxis(bottomAxis);
        PVSTC.setHorizontalAxis(bottomAxis);
        IVNom.setHorizontalAxis(bottomAxis);
        PVNom.setHorizontalAxis(bottomAxis);

        IVChart.setVerticalAxis(leftAxis);
        PVChart.setVerticalAxis(rightAxis);
        PVSTC.setVerticalAxis(rightAxis);
        IVSTC.setVerticalAxis(leftAxis);
        PVNom.setVerticalAxis(rightAxis);
        IVNom.setVerticalAxis(leftAxis);

        // Turning the palette off for each series lets the explicit stroke colors below take
        // effect for these series.
        IVChart.setCanApplyPalette(false);
        PVChart.setCanApplyPalette(false);
        PVSTC.setCanApplyPalette(false);
        IVSTC.setCanApplyPalette(false);
        PVNom.setCanApplyPalette(false);
        IVNom.setCanApplyPalette(false);

        IVChart.setStrokeThickness(2.0f);
        PVChart.setStrokeThickness(2.0f);
        PVSTC.setStrokeThickness(2.0f);
        IVSTC.setStrokeThickness(2.0f);
        IVNom.setStrokeThickness(2.0f);
        PVNom.setStrokeThickness(2.0f);

        // Color is chosen by source, not by curve kind: the I-V and P-V series of one source share
        // one color.
        IVChart.setStrokeColor(getResources().getColor(R.color.measColour));
        PVChart.setStrokeColor(getResources().getColor(R.color.measColour));
        PVSTC.setStrokeColor(getResources().getColor(R.color.stcColour));
        IVSTC.setStrokeColor(getResources().getColor(R.color.stcColour));
        IVNom.setStrokeColor(getResources().getColor(R.color.nomColour));
        PVNom.setStrokeColor(getResources().getColor(R.color.nomColour));

        // The add order is also the drawing order, and the series that joins the chart last is
        // drawn over the ones added before it.
        this.chart.getSeries().add(IVChart);
        this.chart.getSeries().add(PVChart);
        this.chart.getSeries().add(IVSTC);
        this.chart.getSeries().add(PVSTC);
        this.chart.getSeries().add(IVNom);
        this.chart.getSeries().add(PVNom);

        // Entries are edited on a clone, and the clone is then installed with setPalette.
        ChartPalette palette = this.chart.getPalette().clone();
        PaletteEntry entry1 = palette.getEntry("Point", 1);
        entry1.setFill(R.color.measColour);
        entry1.setStroke(R.color.measColour);
        entry1.setAdditionalFill(R.color.measColour);
        entry1.setAdditionalStroke(R.color.measColour);
        PaletteEntry entry2 = palette.getEntry("Point", 2);
        entry2.setFill(R.color.stcColour);
        entry2.setStroke(R.color.stcColour);
        entry2.setAdditionalFill(R.color.stcColour);
        entry2.setAdditionalStroke(R.color.stcColour);
        PaletteEntry entry3 = palette.getEntry("Point", 3);
        entry3.setFill(R.color.nomColour);
        entry3.setStroke(R.color.nomColour);
        entry3.setAdditionalFill(R.color.nomColour);
        entry3.setAdditionalStroke(R.color.nomColour);

        PaletteEntry entry4 = palette.getEntry("Point", 4);
        entry4.setFill(R.color.measColour);
        entry4.setStroke(R.color.measColour);
        entry4.setAdditionalFill(R.color.measColour);
        entry4.setAdditionalStroke(R.color.measColour);
        PaletteEntry entry5 = palette.getEntry("Point", 5);
        entry5.setFill(R.color.stcColour);
        entry5.setStroke(R.color.stcColour);
        entry5.setAdditionalFill(R.color.stcColour);
        entry5.setAdditionalStroke(R.color.stcColour);
        PaletteEntry entry6 = palette.getEntry("Point", 6);
        entry6.setFill(R.color.nomColour);
        entry6.setStroke(R.color.nomColour);
        entry6.setAdditionalFill(R.color.nomColour);
        entry6.setAdditionalStroke(R.color.nomColour);

        this.chart.setPalette(palette);

    }

    /**
     * Inner class, so it is created with a reference to this activity. It fills in the default
     * scatter tooltip's text fields for one point.
     */
    public class CustomContentAdapter extends ChartTooltipContentAdapter {
        public CustomContentAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getScatterContent(ScatterDataPoint point) {
            // Reuses the adapter's stock scatter layout and overwrites only its xText and yText
            // fields.
            View tooltipContent = super.scatterContent();
            // Prints at most two decimals and drops trailing zeros, so 3.14159 becomes "3.14" and
            // 5.0 becomes "5".
            final NumberFormat formatter = new DecimalFormat("#.##");

            Util.getLayoutPart(tooltipContent, R.id.xText, TextView.class).setText("V: " + this.extractValue(formatter.format(point.getXValue())));
            // The y label depends on the runtime class name of the point's data item. Items whose
            // fully qualified name contains "CurvePowerData" get "P:", and every other item gets
            // "A:".
            if (point.getDataItem().getClass().getName().contains("CurvePowerData")) {
                Util.getLayoutPart(tooltipContent, R.id.yText, TextView.class).setText("P: " + this.extractValue(formatter.format(point.getYValue())));
            } else {
                Util.getLayoutPart(tooltipContent, R.id.yText, TextView.class).setText("A: " + this.extractValue(formatter.format(point.getYValue())));
            }

            return tooltipContent;
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Called both by user toggles and by the replay in onCreate; an id not listed below is
        // ignored.
        switch (buttonView.getId()) {
            case R.id.iv:
                // For a curve-kind box, each series' visibility is this box's state ANDed with its
                // source flag. The flag is stored after the visibility is set, for the handlers of
                // the source boxes to read.
                IVChart.setVisible(this.meas && isChecked);
                IVSTC.setVisible(this.stc && isChecked);
                IVNom.setVisible(this.nom && isChecked);
                this.iv = isChecked;
                break;
            case R.id.power:
                PVChart.setVisible(this.meas && isChecked);
                PVSTC.setVisible(this.stc && isChecked);
                PVNom.setVisible(this.nom && isChecked);
                this.power = isChecked;
                break;
            // For a source box, visibility of its two series is this box's state ANDed with the
            // matching curve-kind flag.
            case R.id.meas:
                IVChart.setVisible(isChecked && this.iv);
                PVChart.setVisible(isChecked && this.power);
                this.meas = isChecked;
                break;
            case R.id.stc:
                IVSTC.setVisible(isChecked && this.iv);
                PVSTC.setVisible(isChecked && this.power);
                this.stc = isChecked;
                break;
            case R.id.nom:
                IVNom.setVisible(isChecked && this.iv);
                PVNom.setVisible(isChecked && this.power);
                this.nom = isChecked;
                break;
        }
    }

    /**
     * Uses the box's current checked state; in this class it runs once per box, from onCreate.
     */
    private void updateGravity(CheckBox checkbox) {
        this.updateGravity(checkbox, checkbox.isChecked());
    }

    private void updateGravity(CompoundButton checkbox, boolean isChecked) {
        // Checked boxes align their content to the top-start corner and unchecked ones to the
        // bottom-start corner.
        if (isChecked) {
            checkbox.setGravity(Gravity.START|Gravity.TOP);
        } else {
            checkbox.setGravity(Gravity.START|Gravity.BOTTOM);
        }
    }

    /**
     * The lifecycle overrides only delegate to the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
