/*
 * Shows one stored photovoltaic measurement result taken from the launching Intent: its identity
 * fields, photo, map position, an I-V chart, and a table that compares measured, STC-corrected and
 * nominal values with pass/fail colouring. Ten static lists hold the curve points. setupCurves
 * fills the measured lists from the database, calculateSTC and setSTCData2 rebuild the STC lists,
 * and calculateNominal rebuilds the nominal lists; every field edit then redraws the chart from
 * all ten through prepareChart.completeChart. onCreate must attach the field watchers and look up
 * the table cells before refreshDisplay, because filling the module fields fires those watchers.
 * Leaving by back or home goes through checkModuleSave, which may rewrite the result, its curve
 * points and a module record.
 */
package com.sydavo.pvlink;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.sydavo.core.StringFormatter;
import com.sydavo.core.TinyDB;
import com.sydavo.pvlink.db.ModuleDatabase;
import com.sydavo.pvlink.db.ModuleDatabaseDBOpenHelper;
import com.sydavo.pvlink.db.ResultsDataSource;
import com.sydavo.pvlink.file.CreatePDF;
import com.sydavo.pvlink.graph.IVObject;
import com.sydavo.pvlink.graph.NominalSTCCalculation;
import com.sydavo.pvlink.graph.prepareChart;
import com.sydavo.pvlink.model.CurveResults;
import com.sydavo.pvlink.model.ModuleParameters;
import com.sydavo.pvlink.model.Results;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.itextpdf.text.DocumentException;
import com.telerik.android.common.Util;
import com.telerik.widget.chart.visualization.cartesianChart.RadCartesianChartView;
import com.telerik.widget.primitives.legend.RadLegendView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ResultDetailActivity extends Activity implements OnMapReadyCallback
{
    // -------------------------------------------------------------------------
    // DataMembers

    private Results result;
    /**
     * Export file name. startCreatePDF sets it, and it ends in ".pdf" once the dialog is
     * confirmed. onActivityResult deletes the file with this name after the share chooser returns,
     * so it must not change between the export and that callback.
     */
    private String m_fileName = null;
    /**
     * Value of the "resultView" extra that makes the menu offer delete instead of add. It shares
     * the value 1 with REQUEST_PERMISSION_ENABLE_GPS, but the two are compared in unrelated places
     * and never against each other.
     */
    private static final int MY_RESULTS = 1;

    /**
     * Reused holder. setupCurves points it at each loaded curve row in turn, and saveModule
     * replaces it with a new instance for every point it writes.
     */
    private CurveResults m_CurveResult;
    /**
     * onCreate sets this to the same Results object as result, so a change made through either
     * name is seen through the other. saveModule later writes this object back to the database
     * under the name exported.
     */
    private Results m_result;
    /**
     * Module reference data. It starts as an empty instance and is replaced by a database match in
     * setupCurves or on an autocomplete pick. When no module is found its getters can return null,
     * which the STC code checks before using them as references.
     */
    private ModuleParameters moduleParameters;
    /**
     * Static, so one copy is shared by every instance. onCreate clears all ten lists before
     * setupCurves appends to them, and startGraphView copies them into the curveViewer Intent. The
     * measured current, voltage, power and irradiance lists are index-aligned, with one entry per
     * stored curve point.
     */
    public final static ArrayList<Double> curveIData = new ArrayList<>();
    public final static ArrayList<Double> curveVData = new ArrayList<>();
    public final static ArrayList<Double> curvePData = new ArrayList<>();
    public final static ArrayList<Double> curveGData = new ArrayList<>();
    public final static ArrayList<Double> curveISTCData = new ArrayList<>();
    public final static ArrayList<Double> curveVSTCData = new ArrayList<>();
    public final static ArrayList<Double> curvePSTCData = new ArrayList<>();
    /**
     * calculateNominal clears and refills these three lists with exactly 130 points when all four
     * module value fields are filled. When any of those fields is empty, it leaves the lists
     * empty.
     */
    public final static ArrayList<Double> curveINomData = new ArrayList<>();
    public final static ArrayList<Double> curveVNomData = new ArrayList<>();
    public final static ArrayList<Double> curvePNomData = new ArrayList<>();

    private Resources m_resources=null;
    /**
     * Curve rows loaded by setupCurves for the current result, ordered by orderQuery so that
     * curveId ascending gives the measurement order.
     */
    static ArrayList<CurveResults> curveData = new ArrayList<>();

    final String orderQuery = "curveId ASC";
    private final String orderQueryModule = "Description ASC";

    /**
     * Static context, assigned in onCreate. The listeners and calculation methods use it for
     * string resources and for the database helpers.
     */
    protected static Context m_context;
    public TinyDB tinydb;
    /**
     * Module names offered by the autocomplete field, persisted in TinyDB under
     * "nameAutoComplete". saveModule appends a name whenever it creates a module, and also derives
     * the new module id from the list's size.
     */
    ArrayList<String> NameAutoComplete;

    private SharedPreferences   m_settings = null;

    /**
     * Static copy of the "resultView" extra, read only in onCreateOptionsMenu to choose between
     * the delete and add menu items.
     */
    private static int    resultView = 0;     // View 1= "MyResults"

    private ResultsDataSource datasource;
    private RadCartesianChartView chart;

    private EditText tcell;
    private EditText irr;
    private EditText tambient;
    /**
     * Copies of the measured irradiance, temperatures, fill factor and irradiance change placed in
     * the layout for the PDF export. setSTCData and setSTCData2 fill them alongside the on-screen
     * fields.
     */
    private static TextView tcell_PDF;
    private static TextView irrChange_PDF;
    private static TextView irr_PDF;
    private static TextView tambient_PDF;
    private static TextView ffactor_PDF;
    /**
     * Table cells. The plain ones show measured values, the STC ones corrected values and the Nom
     * ones nominal values, each with a unit suffix. getPassCriteria and setPassCriteria read their
     * texts back to compare and colour them.
     */
    private static TextView irrChange;
    private static TextView ffactor;
    private static TextView Voc;
    private static TextView VocSTC;
    private static TextView VocNom;
    private static TextView Isc;
    private static TextView IscSTC;
    private static TextView IscNom;
    private static TextView Vmpp;
    private static TextView VmppSTC;
    private static TextView VmppNom;
    private static TextView Impp;
    private static TextView ImppSTC;
    private static TextView ImppNom;
    private static TextView Pmpp;
    private static TextView PmppSTC;
    private static TextView PmppNom;

    /**
     * Scratch text for the alpha, beta and delta coefficients. Callers copy the field text here,
     * ADBCheck normalises it or turns a blank into "0", and calculateSTC and setSTCData2 reset the
     * three strings to empty when they finish.
     */
    private String alpha;
    private EditText alphaStc;
    private String beta;
    private EditText betaStc;
    private String delta;
    private EditText deltaStc;
    /**
     * vocNom, iscNom, vmppNom and imppNom point at the same module data EditTexts as the static
     * ModuleVoc, ModuleIsc, ModuleVmpp and ModuleImpp that setupModuleData looks up.
     */
    private EditText vocNom;
    private EditText iscNom;
    private EditText imppNom;
    private EditText vmppNom;
    /**
     * Static handles that setupModuleData finds again and fills with the stored module values.
     * Writing them triggers the watchers attached in onModuleOnDataEntered.
     */
    static EditText ModuleName;
    static EditText ModuleVoc;
    static EditText ModuleIsc;
    static EditText ModuleVmpp;
    static EditText ModuleImpp;
    static EditText ModuleAlpha;
    static EditText ModuleBeta;
    static EditText ModuleDelta;
    static EditText ModuleNoOfModules;

    EditText noOfModules;


    StringFormatter Formatter = new StringFormatter();

    /**
     * App-internal files directory, set in refreshDisplay. Photo files are looked up in it, and
     * CreatePDF receives it during export.
     */
    private File fileStorePath;

    /**
     * Stays null until onMapReady delivers the map. The map code in refreshDisplay and
     * onRequestPermissionsResult checks this to decide whether to request the map asynchronously.
     */
    private GoogleMap m_googleMap = null;

    private final static int REQUEST_PERMISSION_ENABLE_GPS = 1;

    private final static String LOGTAG = "PVAPP";

    private final static String EXPORT_IDENTIFIER = "BenningPVLink";       // Identifier shown in the File Name

    /**
     * Request code for the share chooser. It lets onActivityResult recognise the return and remove
     * the exported PDF.
     */
    private final static int FILE_EXPORT_COMPLETE = 1003;                   // ID for ActivityForResult's result listener

    // -------------------------------------------------------------------------
    // CONSTRUCTORS
    public ResultDetailActivity()
    {
        super();
    }

    // -------------------------------------------------------------------------
    // METHODS

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.result_detail);

        getActionBar().setDisplayHomeAsUpEnabled(true);         // puts the little arrow back icon on th action bar

        // The lists are static, so values from an earlier instance of this screen would otherwise
        // remain. setupCurves appends rather than replaces, so this clearing has to happen before
        // refreshDisplay.
        curveIData.clear();
        curveVData.clear();
        curvePData.clear();
        curveGData.clear();
        curveISTCData.clear();
        curveVSTCData.clear();
        curvePSTCData.clear();
        curveINomData.clear();
        curveVNomData.clear();
        curvePNomData.clear();

        Bundle extras = getIntent().getExtras();
        // Both fields name the same Parcelable, taken from the ".model.Results" extra. The Intent
        // must carry extras, and this key, for the rest of onCreate to work.
        m_result=result = (Results) extras.getParcelable(".model.Results");

        // getInt yields 0 when the key is absent. onCreateOptionsMenu treats that like any value
        // other than MY_RESULTS and shows the add item.
        resultView = extras.getInt("resultView");

        // The data source is opened in onResume and closed in onPause, so the menu actions use it
        // only while the screen is visible.
        datasource = new ResultsDataSource(this);

        // Each redraw passes the chart view into prepareChart.completeChart and replaces this
        // field with its return value.
        chart = Util.getLayoutPart(this, R.id.panZoomChartResult, RadCartesianChartView.class);
        findViewById(R.id.panZoomChartResult).setVisibility(View.VISIBLE);

        RadLegendView legend = Util.getLayoutPart(this, R.id.panZoomChartResultLegendView, RadLegendView.class);
        // The legend takes its entries from this chart, so it lists the measured, STC and nominal
        // series that completeChart adds.
        legend.setLegendProvider(chart);

        m_CurveResult = new CurveResults();
        moduleParameters = new ModuleParameters();

        m_context = this;

        tinydb = new TinyDB(this);
        m_settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        m_resources = getResources();

        // All four section buttons start with a down arrow. A click flips the visibility of its
        // section and shows an up arrow while the section is open.
        final Button findMeasButton = (Button) findViewById(R.id.measurement_button);
        findMeasButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                android.R.drawable.arrow_down_float, 0);

        final Button findCurveButton = (Button) findViewById(R.id.curve_button);
        findCurveButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                android.R.drawable.arrow_down_float, 0);

        final Button findModuleButton = (Button) findViewById(R.id.module_parameters_button);
        findModuleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                android.R.drawable.arrow_down_float, 0);

        final Button findAdditionalInfo = (Button) findViewById(R.id.additional_information_button);
        findAdditionalInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                android.R.drawable.arrow_down_float, 0);

        // Toggles three sections independently. Each flips from its own current visibility, so
        // sections that were out of step stay out of step. The arrow ends up matching the
        // irradiance table, because it is toggled last.
        findMeasButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TableLayout tableLayoutMeas = (TableLayout) findViewById(R.id.measurement_table);

                if (tableLayoutMeas.getVisibility() == View.VISIBLE) {
                    tableLayoutMeas.setVisibility(View.GONE);
                    findMeasButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            android.R.drawable.arrow_down_float, 0);
                } else {
                    tableLayoutMeas.setVisibility(View.VISIBLE);
                    findMeasButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            android.R.drawable.arrow_up_float, 0);
                }

                RelativeLayout RelativeLayoutPass = (RelativeLayout) findViewById(R.id.but_pass_criteria);

                if (RelativeLayoutPass.getVisibility() == View.VISIBLE) {
                    RelativeLayoutPass.setVisibility(View.GONE);
                    findMeasButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            android.R.drawable.arrow_down_float, 0);
                } else {
                    RelativeLayoutPass.setVisibility(View.VISIBLE);
                    findMeasButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            android.R.drawable.arrow_up_float, 0);
                }

                TableLayout tableLayoutIrr = (TableLayout) findViewById(R.id.irr_table);

                if (tableLayoutIrr.getVisibility() == View.VISIBLE) {
                    tableLayoutIrr.setVisibility(View.GONE);
                    findMeasButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            android.R.drawable.arrow_down_float, 0);
                } else {
                    tableLayoutIrr.setVisibility(View.VISIBLE);
                    findMeasButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            android.R.drawable.arrow_up_float, 0);
                }
            }
        });

        // Shows or hides the curve data section, with the arrow pointing up while the section is
        // open.
        findCurveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LinearLayout linearLayoutCurve = (LinearLayout) findViewById(R.id.curve_data);
                if (linearLayoutCurve.getVisibility() == View.VISIBLE) {
                    linearLayoutCurve.setVisibility(View.GONE);
                    findCurveButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            android.R.drawable.arrow_down_float, 0);
                } else {
                    linearLayoutCurve.setVisibility(View.VISIBLE);
                    findCurveButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            android.R.drawable.arrow_up_float, 0);
                }
            }
        });

        findModuleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LinearLayout linearLayoutCurve = (LinearLayout) findViewById(R.id.module_parameters_table);
                if (linearLayoutCurve.getVisibility() == View.VISIBLE) {
                    linearLayoutCurve.setVisibility(View.GONE);
                    findModuleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            android.R.drawable.arrow_down_float, 0);
                } else {
                    linearLayoutCurve.setVisibility(View.VISIBLE);
                    findModuleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            android.R.drawable.arrow_up_float, 0);
                }
            }
        });

        findAdditionalInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LinearLayout linearLayoutCurve = (LinearLayout) findViewById(R.id.additional_info_but);
                if (linearLayoutCurve.getVisibility() == View.VISIBLE) {
                    linearLayoutCurve.setVisibility(View.GONE);
                    findAdditionalInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            android.R.drawable.arrow_down_float, 0);
                } else {
                    linearLayoutCurve.setVisibility(View.VISIBLE);
                    findAdditionalInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            android.R.drawable.arrow_up_float, 0);
                }
            }
        });

        // Suggestions come from TinyDB. A threshold of 1 makes the dropdown appear after the first
        // typed character.
        NameAutoComplete = tinydb.getListString("nameAutoComplete");
        AutoCompleteTextView autoCompleteStartTextView = (AutoCompleteTextView) findViewById(R.id.table_module_data);
        autoCompleteStartTextView.setAdapter(new ArrayAdapter<>(m_context, R.layout.drop_down, NameAutoComplete));
        autoCompleteStartTextView.setThreshold(1);

        autoCompleteStartTextView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id)
            {
                AutoCompleteTextView textView = (AutoCompleteTextView) findViewById(R.id.table_module_data);
                String name = textView.getText().toString();
                // Writes the picked name into the current module object before any lookup. If no
                // database row replaces that object below, the name stays on it.
                moduleParameters.description.set(textView.getText().toString());

                ArrayList<ModuleParameters> modules;
                SQLiteDatabase db;
                db = new ModuleDatabaseDBOpenHelper(m_context).getWritableDatabase();
                // Double quotes inside the name are doubled so the whole name stays inside the
                // quoted literal of the where clause. The connection opened just above is closed
                // right after findModule returns.
                modules = ModuleDatabase.findModule("Description =\"" + name.replace("\"", "\"\"") + "\"", orderQueryModule, m_context);
                db.close();
                // With several rows, only a row whose description equals the result's stored
                // module name is taken, and the last such row wins. When none matches, or no row
                // is found at all, moduleParameters keeps its previous values.
                if (modules.size() >= 2)
                {
                    for (int l = 0; l < modules.size(); l++)
                    {
                        if (modules.get(l).description.get().equals(m_result.ModuleNames.get()))
                        {
                            moduleParameters = modules.get(l);
                        }
                    }
                }
                else if (modules.size() == 1)
                {
                    moduleParameters = modules.get(0);
                }

                DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
                char decSep = symbols.getDecimalSeparator();

                // Numbers are shown with the locale decimal separator, so 37.5 appears as "37,5"
                // in a comma locale. Each setText fires that field's watcher, so the curves are
                // already recomputed once per field before the explicit calls below.
                vocNom.setText(moduleParameters.Voc.get().toString().replace('.', decSep));
                iscNom.setText(moduleParameters.Isc.get().toString().replace('.', decSep));
                vmppNom.setText(moduleParameters.Vmp.get().toString().replace('.', decSep));
                imppNom.setText(moduleParameters.Imp.get().toString().replace('.', decSep));

                alphaStc.setText(moduleParameters.alpha.get().toString().replace('.', decSep));
                deltaStc.setText(moduleParameters.delta.get().toString().replace('.', decSep));
                betaStc.setText(moduleParameters.beta.get().toString().replace('.', decSep));
                // Nominal data first, then the STC curve and table, then the chart, which reads
                // all the curve lists.
                calculateNominal();
                calculateSTC();
                setSTCData();

                chart = prepareChart.completeChart
                        (
                                m_context,
                                curveVData, curveIData, chart, curvePData,           // Hold Values
                                curveVSTCData, curveISTCData, curvePSTCData,
                                curveVNomData, curveINomData, curvePNomData
                        );
            }
        });

        // The watchers must be attached before refreshDisplay, so that the values setupModuleData
        // and setSTCData write into the fields pass through the same calculations as user input.
        onModuleOnDataEntered();


        // Pass thresholds come from the pass_criteria array. Each selection recolours the STC and
        // Nom cells through getPassCriteria.
        Spinner spinner = (Spinner) findViewById(R.id.pass_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.pass_criteria, R.layout.drop_down);

        adapter.setDropDownViewResource(R.layout.drop_down);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
            {
                getPassCriteria();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });


        // These cells must be found before refreshDisplay runs, because the watchers fired from it
        // write to them.
        Voc = (TextView) findViewById(R.id.table_voc_meas);
        VocSTC = (TextView) findViewById(R.id.table_voc_stc);
        VocNom = (TextView) findViewById(R.id.table_voc_nom);

        Isc = (TextView) findViewById(R.id.table_isc_meas);
        IscSTC = (TextView) findViewById(R.id.table_isc_stc);
        IscNom = (TextView) findViewById(R.id.table_isc_nom);

        Vmpp = (TextView) findViewById(R.id.table_vmpp_meas);
        VmppSTC = (TextView) findViewById(R.id.table_vmpp_stc);
        VmppNom = (TextView) findViewById(R.id.table_vmpp_nom);

        Impp = (TextView) findViewById(R.id.table_impp_meas);
        ImppSTC = (TextView) findViewById(R.id.table_impp_stc);
        ImppNom = (TextView) findViewById(R.id.table_impp_nom);

        Pmpp = (TextView) findViewById(R.id.table_pmpp_meas);
        PmppSTC = (TextView) findViewById(R.id.table_pmpp_stc);
        PmppNom = (TextView) findViewById(R.id.table_pmpp_nom);

        ffactor = (TextView) findViewById(R.id.fillFactor_meas);
        irrChange = (TextView) findViewById(R.id.irrChange_meas);

        irr_PDF = (TextView) findViewById(R.id.table_irr_meas_PDF);
        tcell_PDF = (TextView) findViewById(R.id.table_tcell_meas_PDF);
        tambient_PDF = (TextView) findViewById(R.id.table_tambient_meas_PDF);
        ffactor_PDF = (TextView) findViewById(R.id.fillFactor_meas_PDF);
        irrChange_PDF = (TextView) findViewById(R.id.irrChange_meas_PDF);


        refreshDisplay();

        // Bit 4 of the helper setting marks this helper as already shown
        if((m_settings.getInt("SETTINGS_HELPER", 0) & 4) == 0)
        {
            // The helper stays until its close button is pressed, since the dialog is not
            // cancelable. Only that button records it as seen.
            View helperView = getLayoutInflater().inflate(R.layout.helper_dataview, null);
            AlertDialog.Builder m_alertBuilder = new AlertDialog.Builder(helperView.getContext(), android.R.style.Theme_Translucent); m_alertBuilder.setView(helperView);
            m_alertBuilder.setTitle(m_context.getString(R.string.string_helper));
            m_alertBuilder.setCancelable(false);
            m_alertBuilder.setPositiveButton(m_context.getString(R.string.string_close), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    SharedPreferences.Editor editor = m_settings.edit();
                    // ORs the bit in so that other helper bits stay set; a stored 1 becomes 5.
                    editor.putInt("SETTINGS_HELPER", m_settings.getInt("SETTINGS_HELPER", 0) | 4);
                    editor.apply();
                }
            });
            AlertDialog m_alert = m_alertBuilder.create();
            m_alert.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles the answer to the location request made in refreshDisplay. Only a grant in the
        // first result slot goes on to the map.
        switch (requestCode) {
            case REQUEST_PERMISSION_ENABLE_GPS:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    try {
                        // Without a usable position, the map is still requested so that onMapReady
                        // can apply its gesture and type settings. The "UNKNOWN" test comes first
                        // because equals called on the constant tolerates a null type.
                        if ("UNKNOWN".equals(result.locType.get()) || result.locType.get() == null || result.locLAT.get() == null || result.locLNG.get() == null) {

                            MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.gpsMap);
                            mapFragment.getMapAsync(this);

                        } else {
                            LatLng position = new LatLng(result.locLAT.get(), result.locLNG.get());

                            // When the map is not yet loaded, it is requested asynchronously, and
                            // the marker and camera placement are left to onMapReady.
                            if (m_googleMap == null) {
                                MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.gpsMap);
                                mapFragment.getMapAsync(this);
                            }

                            if (m_googleMap != null) {
                                // Jumps to zoom 18 around the position, then animates to the same
                                // target with bearing and tilt reset to 0.
                                m_googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 18.0f));

                                CameraPosition location = new CameraPosition.Builder()
                                        .target(position)
                                        .zoom(18.0f)
                                        .bearing(0)
                                        .tilt(0)
                                        .build();

                                m_googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(location), null);
                            }
                        }
                    }
                    catch(NullPointerException ex)
                    {
                       // Any NullPointerException raised while reading the position or driving the
                       // map ends in this message instead of leaving the method with the
                       // exception.
                       Toast.makeText(this, "No Location Detected.", Toast.LENGTH_LONG).show();
                    }

                }
                break;

        }
    }

    /**
     * Finds the module and measurement fields and attaches a watcher to each. Every watcher
     * recomputes the affected curves and labels, redraws the chart and recolours the pass table,
     * so an edit in one field updates the whole screen.
     */
    private void onModuleOnDataEntered()
    {
        vocNom = (EditText) findViewById(R.id.table_voc_data);
        noOfModules = (EditText) findViewById(R.id.table_no_of_modules_data);
        iscNom = (EditText) findViewById(R.id.table_isc_data);
        vmppNom = (EditText) findViewById(R.id.table_vmpp_data);
        imppNom = (EditText) findViewById(R.id.table_impp_data);

        alphaStc = (EditText) findViewById(R.id.table_alpha_data);
        deltaStc = (EditText) findViewById(R.id.table_delta_data);
        betaStc = (EditText) findViewById(R.id.table_beta_data);

        irr = (EditText) findViewById(R.id.table_irr_meas);
        tcell = (EditText) findViewById(R.id.table_tcell_meas);
        tambient = (EditText) findViewById(R.id.table_tambient_meas);

        vocNom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removes every character that is not a digit or the locale decimal separator,
                // then drops an extra separator. With '.' as separator, "3a7.2.1" becomes "37.2.1"
                // and then "37.21".
                String text = vocNom.getText().toString();

                DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
                char decSep = symbols.getDecimalSeparator();

                String pattern = "[^0-9" + String.valueOf(decSep) + "]";
                String result = text.replaceAll(pattern, "");

                String tmp = checkForMultipleDecimalPoints(result, decSep);
                // Writing the cleaned text back fires this watcher again. On that pass the text
                // already matches, so the re-entry stops after one round, and the cursor is moved
                // to the end of the new text.
                if (!text.equals(tmp)) {
                    vocNom.setText(tmp);
                    vocNom.setSelection(tmp.length());
                }

                // A Voc edit only affects the nominal curve, so the STC curve and table are not
                // recomputed here.
                calculateNominal();

                chart = prepareChart.completeChart
                        (
                                m_context,
                                curveVData, curveIData, chart, curvePData,           // Hold Values
                                curveVSTCData, curveISTCData, curvePSTCData,
                                curveVNomData, curveINomData, curvePNomData
                        );

                getPassCriteria();

            }
        });

        noOfModules.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {}

            @Override
            public void afterTextChanged(Editable s)
            {
                // Fractions are cut off by intValue, so "12.7" stores 12. An empty field leaves
                // the stored count unchanged. This field gets no character filtering.
                if(!noOfModules.getText().toString().isEmpty())
                {
                    Double doubleStrWPoint;
                    doubleStrWPoint = Formatter.getDoubleFromString(noOfModules.getText().toString());
                    m_result.NoOfModules.set(doubleStrWPoint.intValue());
                }

                // The module count enters both the nominal voltage scaling and the STC
                // calculation, so both sides and the table are rebuilt.
                calculateNominal();
                calculateSTC();
                setSTCData();

                chart = prepareChart.completeChart
                        (
                                m_context,
                                curveVData,
                                curveIData,
                                chart,
                                curvePData,           // Hold Values
                                curveVSTCData,
                                curveISTCData,
                                curvePSTCData,
                                curveVNomData,
                                curveINomData,
                                curvePNomData
                        );

                getPassCriteria();
            }
        });

        iscNom.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {}

            @Override
            public void afterTextChanged(Editable s)
            {
                String text = iscNom.getText().toString();

                DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
                char decSep = symbols.getDecimalSeparator();

                String pattern = "[^0-9" + String.valueOf(decSep) + "]";
                String result = text.replaceAll(pattern, "");

                String tmp = checkForMultipleDecimalPoints(result, decSep);
                if (!text.equals(tmp))
                {
                    iscNom.setText(tmp);
                    iscNom.setSelection(tmp.length());
                }

                // Same cleaning as the Voc field. Isc, Vmpp and Impp edits also rebuild only the
                // nominal curve before the redraw and recolouring.
                calculateNominal();
                chart = prepareChart.completeChart
                        (
                                m_context,
                                curveVData, curveIData, chart, curvePData,           // Hold Values
                                curveVSTCData, curveISTCData, curvePSTCData,
                                curveVNomData, curveINomData, curvePNomData
                        );

                getPassCriteria();
            }
        });
        vmppNom.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {}

            @Override
            public void afterTextChanged(Editable s)
            {
                String text = vmppNom.getText().toString();

                DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
                char decSep = symbols.getDecimalSeparator();

                String pattern = "[^0-9" + String.valueOf(decSep) + "]";
                String result = text.replaceAll(pattern, "");

                String tmp = checkForMultipleDecimalPoints(result, decSep);
                if (!text.equals(tmp))
                {
                    vmppNom.setText(tmp);
                    vmppNom.setSelection(tmp.length());
                }

                calculateNominal();
                chart = prepareChart.completeChart
                        (
                                m_context,
                                curveVData, curveIData, chart, curvePData,           // Hold Values
                                curveVSTCData, curveISTCData, curvePSTCData,
                                curveVNomData, curveINomData, curvePNomData
                        );

                getPassCriteria();

            }
        });
        imppNom.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {}

            @Override
            public void afterTextChanged(Editable s)
            {
                String text = imppNom.getText().toString();

                DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
                char decSep = symbols.getDecimalSeparator();

                String pattern = "[^0-9" + String.valueOf(decSep) + "]";
                String result = text.replaceAll(pattern, "");

                String tmp = checkForMultipleDecimalPoints(result, decSep);
                if (!text.equals(tmp))
                {
                    imppNom.setText(tmp);
                    imppNom.setSelection(tmp.length());
                }

                calculateNominal();
                chart = prepareChart.completeChart
                        (
                                m_context,
                                curveVData, curveIData, chart, curvePData,           // Hold Values
                                curveVSTCData, curveISTCData, curvePSTCData,
                                curveVNomData, curveINomData, curvePNomData
                        );

                getPassCriteria();
            }
        });

        alphaStc.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {}

            @Override
            public void afterTextChanged(Editable s)
            {
                String text = alphaStc.getText().toString();


                DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
                char decSep = symbols.getDecimalSeparator();

                // The pattern also keeps '-', so negative temperature coefficients can be typed.
                // The irradiance and temperature fields below do not keep '-'.
                String pattern = "[^0-9" + String.valueOf(decSep) + "-]";
                String result = text.replaceAll(pattern, "");

                String tmp = checkForMultipleDecimalPoints(result, decSep);
                if (!text.equals(tmp))
                {
                    alphaStc.setText(tmp);
                    alphaStc.setSelection(tmp.length());
                }
                // A coefficient change only affects the STC side. calculateSTC rebuilds the STC
                // curve, and setSTCData rewrites the STC column and environment fields.
                calculateSTC();
                setSTCData();
                chart = prepareChart.completeChart
                        (
                                m_context,
                                curveVData, curveIData, chart, curvePData,           // Hold Values
                                curveVSTCData, curveISTCData, curvePSTCData,
                                curveVNomData, curveINomData, curvePNomData
                        );

                getPassCriteria();
            }
        });

        deltaStc.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {}

            @Override
            public void afterTextChanged(Editable s)
            {
                String text = deltaStc.getText().toString();

                DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
                char decSep = symbols.getDecimalSeparator();

                String pattern = "[^0-9" + String.valueOf(decSep) + "-]";
                String result = text.replaceAll(pattern, "");

                String tmp = checkForMultipleDecimalPoints(result, decSep);
                if (!text.equals(tmp))
                {
                    deltaStc.setText(tmp);
                    deltaStc.setSelection(tmp.length());
                }

                calculateSTC();
                setSTCData();
                chart = prepareChart.completeChart
                        (
                                m_context,
                                curveVData, curveIData, chart, curvePData,           // Hold Values
                                curveVSTCData, curveISTCData, curvePSTCData,
                                curveVNomData, curveINomData, curvePNomData
                        );

                getPassCriteria();
            }
        });

        betaStc.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {}

            @Override
            public void afterTextChanged(Editable s)
            {
                String text = betaStc.getText().toString();

                DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
                char decSep = symbols.getDecimalSeparator();

                String pattern = "[^0-9" + String.valueOf(decSep) + "-]";
                String result = text.replaceAll(pattern, "");

                String tmp = checkForMultipleDecimalPoints(result, decSep);
                if (!text.equals(tmp))
                {
                    betaStc.setText(tmp);
                    betaStc.setSelection(tmp.length());
                }

                calculateSTC();
                setSTCData();

                chart = prepareChart.completeChart
                        (
                                m_context,
                                curveVData, curveIData, chart, curvePData,           // Hold Values
                                curveVSTCData, curveISTCData, curvePSTCData,
                                curveVNomData, curveINomData, curvePNomData
                        );
                getPassCriteria();
            }
        });

        //Measured Fields


        irr.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {}

            @Override
            public void afterTextChanged(Editable s)
            {
                // Irradiance is cleaned like the module fields, then stored into the shared
                // result. setSTCData2 recomputes the STC curve and table from it without writing
                // this field back.
                String irrText = irr.getText().toString();

                DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
                char decSep = symbols.getDecimalSeparator();

                String pattern = "[^0-9" + String.valueOf(decSep) + "]";

                String irrResult = irrText.replaceAll(pattern, "");

                String irrTmp = checkForMultipleDecimalPoints(irrResult, decSep);

                if (!irrText.equals(irrTmp))
                {
                    irr.setText(irrTmp);
                    irr.setSelection(irrTmp.length());
                }

                if(!irr.getText().toString().isEmpty() || irr.getText().toString() != null)
                {

                    // The text goes into the shared result object, which setSTCData2 then reads as
                    // the measured irradiance.
                    m_result.Irr.set(Formatter.nsStringFormatter(irr.getText().toString()));
                    setSTCData2();

                    chart = prepareChart.completeChart
                            (
                                    m_context,
                                    curveVData, curveIData, chart, curvePData,           // Hold Values
                                    curveVSTCData, curveISTCData, curvePSTCData,
                                    curveVNomData, curveINomData, curvePNomData
                            );

                    getPassCriteria();
                }

            }
        });

        tcell.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {}

            @Override
            public void afterTextChanged(Editable s)
            {
                String tempCellText = tcell.getText().toString();

                DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
                char decSep = symbols.getDecimalSeparator();

                String pattern = "[^0-9" + String.valueOf(decSep) + "]";

                String tempCellResult = tempCellText.replaceAll(pattern, "");

                String tempCellTmp = checkForMultipleDecimalPoints(tempCellResult, decSep);

                if (!tempCellText.equals(tempCellTmp))
                {
                    tcell.setText(tempCellTmp);
                    tcell.setSelection(tempCellTmp.length());
                }

                if(tcell.getText().toString().isEmpty() || tcell.getText().toString() != null) {
                    m_result.TempCell.set(Formatter.nsStringFormatter(tcell.getText().toString()));
                    setSTCData2();

                    chart = prepareChart.completeChart
                            (
                                    m_context,
                                    curveVData, curveIData, chart, curvePData,           // Hold Values
                                    curveVSTCData, curveISTCData, curvePSTCData,
                                    curveVNomData, curveINomData, curvePNomData
                            );

                    getPassCriteria();
                }

            }
        });
        tambient.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {}

            @Override
            public void afterTextChanged(Editable s)
            {
                String tempText = tambient.getText().toString();

                DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
                char decSep = symbols.getDecimalSeparator();

                String pattern = "[^0-9" + String.valueOf(decSep) + "]";

                String tempResult = tempText.replaceAll(pattern, "");

                String tempTmp = checkForMultipleDecimalPoints(tempResult, decSep);

                if (!tempText.equals(tempTmp))
                {
                    tambient.setText(tempTmp);
                    tambient.setSelection(tempTmp.length());
                }




                if(tambient.getText().toString().isEmpty() || tambient.getText().toString() != null)
                {
                    m_result.TempAmbient.set(Formatter.nsStringFormatter(tambient.getText().toString()));
                    setSTCData2();

                    chart = prepareChart.completeChart
                            (
                                    m_context,
                                    curveVData, curveIData, chart, curvePData,           // Hold Values
                                    curveVSTCData, curveISTCData, curvePSTCData,
                                    curveVNomData, curveINomData, curvePNomData
                            );

                    getPassCriteria();

                }

            }
        });
    }

    private String checkForMultipleDecimalPoints(String s, char decimalSeperator) {
        int firstIndexOfDecimal = s.indexOf(decimalSeperator);
        int lastIndexOfDecimal = s.lastIndexOf(decimalSeperator);

        if (firstIndexOfDecimal != lastIndexOfDecimal) {
            return s.substring(0, lastIndexOfDecimal) + s.substring(lastIndexOfDecimal + 1);
        }
        return s;
    }

    /**
     * Button handler that opens curveViewer with all ten curve lists as serializable extras. The
     * lists hold whatever setupCurves and the later calculations put there.
     */
    public void startGraphView(View view)
    {
        Intent startNewActivityOpen = new Intent(this, curveViewer.class);

        startNewActivityOpen.putExtra("curveIData", curveIData);
        startNewActivityOpen.putExtra("curveVData", curveVData);
        startNewActivityOpen.putExtra("curvePData", curvePData);
        startNewActivityOpen.putExtra("curveGData", curveGData);
        startNewActivityOpen.putExtra("curveISTCData", curveISTCData);
        startNewActivityOpen.putExtra("curveVSTCData", curveVSTCData);
        startNewActivityOpen.putExtra("curvePSTCData", curvePSTCData);
        startNewActivityOpen.putExtra("curveINomData", curveINomData);
        startNewActivityOpen.putExtra("curveVNomData", curveVNomData);
        startNewActivityOpen.putExtra("curvePNomData", curvePNomData);

        startActivity(startNewActivityOpen);
    }

    /**
     * Fills the identity fields and photo, sets up the map, then calls setupCurves, which loads
     * the curve and module and runs the first calculations.
     */
    private void refreshDisplay()
    {
        TextView asset_id_data = (TextView) findViewById(R.id.asset_id_data);
        asset_id_data.setText(result.stringID.get());

        TextView client_data = (TextView) findViewById(R.id.client_data);
        client_data.setText(result.combiner.get());

        TextView site_data = (TextView) findViewById(R.id.site_data);
        site_data.setText(result.site.get());

        TextView inverter_data = (TextView) findViewById(R.id.inverter_data);
        inverter_data.setText(result.inverter.get());

        TextView time_date_data = (TextView) findViewById(R.id.time_date_data);
        time_date_data.setText(result.datetime.get());

        TextView tester_number_data = (TextView) findViewById(R.id.tester_number_data);
        tester_number_data.setText(result.testerNumber.get());

        ImageView imageView = (ImageView) findViewById(R.id.assetPhoto);

        fileStorePath =  this.getApplicationContext().getFilesDir();

        File imgFile;
        String filename = result.photoFilename.get();

        // A stored photo name is read from the app files directory. A missing or unreadable file
        // is caught as IOException and only printed, leaving the image view unchanged; without a
        // name, the ic_noimage drawable is shown.
        if(filename != null && !filename.isEmpty())
        {
            imgFile = new File(fileStorePath, filename);

            if (result.photoFilename.get().length() > 0)
            {
                try
                {
                    FileInputStream photoStream = new FileInputStream(imgFile);
                    imageView.setImageBitmap(BitmapFactory.decodeStream(photoStream));
                    photoStream.close();
                    imageView.setBackgroundColor(0xFFFFFF);
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
            {
                imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_noimage));
                imageView.setBackgroundColor(0xFFFFFF);
            }

        // The request is issued on every refresh, and its answer arrives in
        // onRequestPermissionsResult. The check below sees the state at this moment, so before the
        // user has answered, the map is set up only from that callback.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_ENABLE_GPS);

        // Map setup here needs both fine and coarse location to be granted already.
        if  (
            (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
            (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            )
        {

            if ("UNKNOWN".equals(result.locType.get()) || result.locType.get() == null || result.locLAT.get() == null || result.locLNG.get() == null) {

                MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.gpsMap);
                mapFragment.getMapAsync(this);

            }
            else
            {
                LatLng position = new LatLng(result.locLAT.get(), result.locLNG.get());


                // getMapAsync delivers the map later to onMapReady, which places the marker and
                // camera. On a first visit m_googleMap is still null here, so the block below is
                // skipped.
                if (m_googleMap == null) {
                    MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.gpsMap);
                mapFragment.getMapAsync(this);
                }

                if (m_googleMap != null) {
                    // Only reached when the map already exists at this point. The marker uses the
                    // green default icon, with the asset id as its title and the site as its
                    // snippet.
                    m_googleMap.getUiSettings().setScrollGesturesEnabled(true);
                    m_googleMap.getUiSettings().setZoomGesturesEnabled(true);
                    m_googleMap.getUiSettings().setZoomControlsEnabled(true);
                    m_googleMap.getUiSettings().setRotateGesturesEnabled(true);

                m_googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                m_googleMap.addMarker(new MarkerOptions().position(position).title(result.stringID.get()).snippet(result.site.get()).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
                    m_googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 18.0f));
                    CameraPosition location = new CameraPosition.Builder()
                            .target(position)
                            .zoom(18.0f)
                            .bearing(0)
                            .tilt(0)
                            .build();
                    m_googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(location), null);
                }
            }

        }
        setupCurves();
    }

    /**
     * Loads the measured curve of this result and its module, fills the module fields, computes
     * the STC and nominal data and draws the chart.
     */
    private void setupCurves()
    {
        // The result uuid is placed inside double quotes in the filter. Rows come back in curveId
        // order, which keeps the parallel lists in measurement order.
        curveData = ResultsDataSource.findFilteredCurve("pvresultId =\"" + result.uuid.get() + "\"", orderQuery, m_context);

        for (int i = 0; i < curveData.size(); i++)
        {
            m_CurveResult=curveData.get(i);

            curveVData.add(m_CurveResult.CV.get());
            curveIData.add(m_CurveResult.CI.get());
            curveGData.add(m_CurveResult.CG.get());
            // Measured power per point is V times I, so 30 V at 8 A gives 240 W.
            curvePData.add(m_CurveResult.CV.get() * m_CurveResult.CI.get());

        }

        // Looks up the module by the stored name, quoted as in the autocomplete handler. With
        // several rows the last one whose description equals the name is taken, a single row is
        // taken as is, and with none the empty module object stays.
        if (!(result.ModuleNames.get().equals("")) && result.ModuleNames.get() != null && !(result.ModuleNames.get().isEmpty()))
        {
            ArrayList<ModuleParameters> modules;
            SQLiteDatabase db;
            db = new ModuleDatabaseDBOpenHelper(m_context).getWritableDatabase();
            modules = ModuleDatabase.findModule("Description =\"" + result.ModuleNames.get().replace("\"", "\"\"") + "\"", orderQueryModule, m_context);
            db.close();
            if (modules.size() >= 2)
            {
                for (int l = 0; l < modules.size(); l++)
                {
                    if (modules.get(l).description.get().equals(result.ModuleNames.get()))
                    {
                        moduleParameters = modules.get(l);
                    }
                }
            }
            else if (modules.size() == 1)
            {
                moduleParameters = modules.get(0);
            }
        }

        // setupModuleData writes into the watched fields, so their watchers already run
        // calculations. The explicit calls after it bring the STC and nominal data in line with
        // the final field contents.
        setupModuleData();
        calculateSTC();
        calculateNominal();
        chart = prepareChart.completeChart
                (
                        m_context,
                        curveVData, curveIData, chart, curvePData,           // Hold Values
                        curveVSTCData, curveISTCData, curvePSTCData,
                        curveVNomData, curveINomData, curvePNomData
                );

    }

    /**
     * Rebuilds the three STC curve lists from the measured curve. It uses the module Voc and Isc
     * as references and the alpha, beta and delta fields as coefficients, then refreshes the table
     * through setSTCData.
     */
    private void calculateSTC()
    {
        curveISTCData.clear();
        curveVSTCData.clear();
        curvePSTCData.clear();

        // Copies the field texts so that ADBCheck can normalise them and replace blanks with "0".
        alpha = alphaStc.getText().toString();
        delta = deltaStc.getText().toString();
        beta = betaStc.getText().toString();

        ADBCheck();

        Double kVocSTC_nom;
        Double kIscSTC;

        // A missing module value becomes 0.0, which is then passed on as the reference.
        if(moduleParameters.Voc.get() != null)
            kVocSTC_nom = moduleParameters.Voc.get();
        else
            kVocSTC_nom = 0.0;

        if(moduleParameters.Isc.get() != null)
            kIscSTC = moduleParameters.Isc.get();
        else
            kIscSTC = 0.0;

        String irrStr;

        // A missing or empty irradiance is treated as "0".
        if(result.Irr.get() != null && !result.Irr.get().isEmpty())
            irrStr = result.Irr.get();
        else
            irrStr = "0";

        List<IVObject> nominalSTCDataPoints = new ArrayList<>();

        Double kIscSTC_nom = 0.0;
        Double kVocSTC_new = 0.0;
        // A NumberFormatException from parsing leaves nominalSTCDataPoints as the empty list
        // created above. The STC lists then stay cleared, and only the inputs are logged.
        try
        {
            kVocSTC_new = NominalSTCCalculation.calculateVSCStc(result, Formatter.getDoubleFromString(result.Voc.get()), delta, beta, kVocSTC_nom, result.NoOfModules.get(), StringFormatter.getStaticDoubleFromString(irrStr));
            kIscSTC_nom = NominalSTCCalculation.calculateISCStc(result, alpha, Formatter.getDoubleFromString(result.Isc.get()), kIscSTC, StringFormatter.getStaticDoubleFromString(irrStr));

            // The corrected Voc and Isc computed just before are passed in together with the
            // module references, coefficients and module count.
            nominalSTCDataPoints = NominalSTCCalculation.calculateSTC(m_result, curveVData, curveIData, curveGData, kVocSTC_new, kIscSTC_nom, alpha, kIscSTC, delta, beta, kVocSTC_nom, result.NoOfModules.get());
        }
        catch (NumberFormatException e)
        {
            Log.d(LOGTAG, "Caused: calculateSTC " + result.Voc.get() + " " + result.Isc.get());
            Log.d(LOGTAG, "Caused: calculateSTC " + result.Irr.get() + " " + result.TempCell.get());
            Log.d(LOGTAG, "Caused: calculateSTC " + kIscSTC + " " + kVocSTC_nom + " " + alpha + " " + beta + " " + delta);
        }

        for(int i = 0; i < nominalSTCDataPoints.size(); i++)
        {
            IVObject temp = nominalSTCDataPoints.get(i);
            curveISTCData.add(temp.getI());
            curveVSTCData.add(temp.getV());
            curvePSTCData.add(temp.getV() * temp.getI());
        }
        alpha = "";
        delta =  "";
        beta = "";

        setSTCData();
    }

    /**
     * Writes the measured values, environment fields, fill factor, irradiance change and STC
     * column of the table. The "#.##" pattern gives at most two decimals with trailing zeros
     * dropped, so 12.30 shows as 12.3.
     */
    private void setSTCData()
    {
        NumberFormat formatter = new DecimalFormat("#.##");
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        char decSep = symbols.getDecimalSeparator();

       //Chunk to set mesurement controls
       Voc.setText(m_result.Voc.get()+ m_context.getString(R.string.field_v));
       // This first pass shows the raw stored strings. The block further down overwrites them with
       // formatted numbers when every measured value is present.
       Isc.setText(m_result.Isc.get()+ m_context.getString(R.string.field_a));
       Vmpp.setText(m_result.Vmpp.get()+ m_context.getString(R.string.field_v));
       Impp.setText(m_result.Impp.get()+ m_context.getString(R.string.field_a));

        // Setting these three fields fires their watchers, and each one runs setSTCData2. So the
        // STC curve is rebuilt from the stored values here as well.
        irr.setText(m_result.Irr.get().replace('.', decSep));
        tcell.setText(m_result.TempCell.get().replace('.', decSep));
        tambient.setText(m_result.TempAmbient.get().replace('.', decSep));

       irr_PDF.setText(m_result.Irr.get());
       tcell_PDF.setText(m_result.TempCell.get());
       tambient_PDF.setText(m_result.TempAmbient.get());

       ffactor.setText(formatter.format(Formatter.getDoubleFromString(m_result.FillFactor.get())));
       ffactor_PDF.setText(formatter.format(Formatter.getDoubleFromString(m_result.FillFactor.get())));

       //Irradience Change Information
       Double irrChangeVal = 0.0;
       // Sorts a copy so the curve's irradiance order is left untouched, and needs at least one
       // sample. When the smallest value is 0, the loop moves up to the first sample of at least
       // 1, ending on the largest if none reaches 1. For [0, 0.5, 800, 1000] this gives lower 800,
       // upper 1000 and a change of (1000-800)/1000*100 = 20.
       ArrayList<Double> sortedIrr = new ArrayList<>(curveGData);
       Collections.sort(sortedIrr);

       Double lower = sortedIrr.get(0);

       if(lower == 0.0)
       {
           for (int l = 1; l < sortedIrr.size(); l++)
           {
               lower = sortedIrr.get(l);

               if(lower >= 1.0)
                   break;
           }
       }

       Double upper = sortedIrr.get(sortedIrr.size()-1);
       // With equal bounds, or any bound at or below 0, the change stays 0.
       if(lower > 0.0 && upper > 0.0) {
           if (upper > lower) {
               irrChangeVal = (upper - lower) / upper * 100;
           }
       }

       irrChange.setText(formatter.format(irrChangeVal));
       irrChange_PDF.setText(formatter.format(irrChangeVal));

       // Formatted values replace the raw ones only when all seven measured strings are non-null.
       if (m_result.Voc.get() != null && m_result.Isc.get() != null && m_result.Vmpp.get() != null && m_result.Impp.get() != null && m_result.Irr.get() != null && m_result.TempCell.get() != null && m_result.TempAmbient.get() != null)
        {
            //Chunk to set mesurement controls
            Voc.setText(formatter.format(Formatter.getDoubleFromString(m_result.Voc.get())) + m_context.getString(R.string.field_v));
            Isc.setText(formatter.format(Formatter.getDoubleFromString(m_result.Isc.get())) + m_context.getString(R.string.field_a));
            Vmpp.setText(formatter.format(Formatter.getDoubleFromString(m_result.Vmpp.get())) + m_context.getString(R.string.field_v));
            Impp.setText(formatter.format(Formatter.getDoubleFromString(m_result.Impp.get())) + m_context.getString(R.string.field_a));

            irr.setText(formatter.format(Formatter.getDoubleFromString(m_result.Irr.get())).replace('.', decSep));
            tcell.setText(formatter.format(Formatter.getDoubleFromString(m_result.TempCell.get())).replace('.', decSep));
            tambient.setText(formatter.format(Formatter.getDoubleFromString(m_result.TempAmbient.get().replace('.', decSep))));

            ffactor.setText(formatter.format(Formatter.getDoubleFromString(m_result.FillFactor.get())));

            irr_PDF.setText(formatter.format(Formatter.getDoubleFromString(m_result.Irr.get())));
            tcell_PDF.setText(formatter.format(Formatter.getDoubleFromString(m_result.TempCell.get())));
            tambient_PDF.setText(formatter.format(Formatter.getDoubleFromString(m_result.TempAmbient.get())));
            ffactor_PDF.setText(formatter.format(Formatter.getDoubleFromString(m_result.FillFactor.get())));

        }

        String strVmpp = Formatter.nsStringFormatter(result.Vmpp.get());
        String strImpp = Formatter.nsStringFormatter(result.Impp.get());

        // Measured Pmpp is Vmpp times Impp in float, shown with one decimal in the default locale.
        // 30.2 V and 8.1 A give "244.6".
        Float vmpp = Float.parseFloat(strVmpp);
        Float impp = Float.parseFloat(strImpp);
        Float mul = vmpp * impp;

        String mulastext = String.format("%.1f", mul);
        Pmpp.setText(mulastext + m_context.getString(R.string.field_w));

        //New Chunk to calculate STC data
        double meas_isc=0;
        double meas_voc=0;
        double meas_vmpp = 0;
        double meas_impp = 0;

        // A parse failure is only logged, and any value not yet parsed stays 0.
        try
        {
            // Get The Data
             meas_isc = Formatter.getDoubleFromString(result.Isc.get());
             meas_voc = Formatter.getDoubleFromString(result.Voc.get());
             meas_impp= Formatter.getDoubleFromString(result.Impp.get());
             meas_vmpp= Formatter.getDoubleFromString(result.Vmpp.get());
        }
        catch (NumberFormatException e)
        {
            Log.d(LOGTAG, "Caused: setSTCData1");
        }

        // this should be first isc(STC) then voc(STC) ...
        Double kVocSTC;
        Double kVocSTC_nom;
        Double kIscSTC;
        Double kIscSTC_nom;  // here are the STC results

        alpha = alphaStc.getText().toString();
        delta = deltaStc.getText().toString();
        beta = betaStc.getText().toString();

        ADBCheck();

        if(moduleParameters.Voc.get() != null)
            kVocSTC = moduleParameters.Voc.get();
        else
            kVocSTC = 0.0;

        if(moduleParameters.Isc.get() != null)
            kIscSTC = moduleParameters.Isc.get();
        else
            kIscSTC = 0.0;

        kVocSTC_nom = 0.0;
        kIscSTC_nom = 0.0;

        // When the module has Voc and Isc, the references handed to the calculations below end up
        // as the module's Vmp and Imp.
        if(moduleParameters.Voc.get() != null)
            kVocSTC_nom = kVocSTC;
        if(moduleParameters.Isc.get() != null)
            kIscSTC_nom = kIscSTC;
        if(moduleParameters.Voc.get() != null)
            kVocSTC_nom = moduleParameters.Vmp.get();
        if(moduleParameters.Isc.get() != null)
            kIscSTC_nom = moduleParameters.Imp.get();

        String irrStr;

        if(result.Irr.get() != null && !result.Irr.get().isEmpty())
            irrStr = result.Irr.get();
        else
            irrStr = "0";



        // Current is corrected before voltage, both from the measured Isc and Voc, the
        // coefficients and the irradiance.
        kIscSTC_nom = NominalSTCCalculation.calculateISCStc(result, alpha, meas_isc, kIscSTC_nom, StringFormatter.getStaticDoubleFromString(irrStr));
        kVocSTC_nom = NominalSTCCalculation.calculateVSCStc(result, meas_voc, delta, beta, kVocSTC_nom, result.NoOfModules.get(), StringFormatter.getStaticDoubleFromString(irrStr));

        // The corrected values are applied as ratios to the measured ones: Isc and Voc come out as
        // the corrected values, Impp is scaled by the current ratio and Vmpp by the voltage ratio.
        // A measured Isc of 8 and corrected 9 give a ratio of 1.125, so an Impp of 7.5 becomes
        // 8.4375. A measured Isc or Voc of 0 yields non-finite results.
        double stc_isc = (( kIscSTC_nom / (meas_isc))) * meas_isc;
        double stc_voc = meas_voc * ((kVocSTC_nom / meas_voc));
        double stc_impp  =  meas_impp * (( kIscSTC_nom / (meas_isc)));
        double stc_vmpp = ((kVocSTC_nom / meas_voc))* meas_vmpp;

        VocSTC.setText(formatter.format(stc_voc) + m_context.getString(R.string.field_v));
        IscSTC.setText(formatter.format(stc_isc) + m_context.getString(R.string.field_a));
        VmppSTC.setText(formatter.format(stc_vmpp) + m_context.getString(R.string.field_v));
        ImppSTC.setText(formatter.format(stc_impp) + m_context.getString(R.string.field_a));
        // STC Pmpp is the product of the STC Impp and Vmpp.
        PmppSTC.setText(formatter.format(stc_impp * stc_vmpp) + m_context.getString(R.string.field_w));

    }

    /**
     * Variant used by the irradiance and temperature watchers. It rebuilds the STC curve from the
     * current m_result and refreshes the formatted measured labels and the STC column. Unlike
     * setSTCData, it does not write the three environment fields, so it never re-fires their
     * watchers.
     */
    private void setSTCData2()
    {
        Double kVocSTC = 0.0;
        Double kVocSTC_nom;
        Double kIscSTC;
        Double kIscSTC_nom = 0.0;

        curveISTCData.clear();
        curveVSTCData.clear();
        curvePSTCData.clear();

        alpha = alphaStc.getText().toString();
        delta = deltaStc.getText().toString();
        beta = betaStc.getText().toString();

        ADBCheck();

        if(moduleParameters.Voc.get() != null)
            kVocSTC_nom = moduleParameters.Voc.get();
        else
            kVocSTC_nom = 0.0;

        if(moduleParameters.Isc.get() != null)
            kIscSTC = moduleParameters.Isc.get();
        else
            kIscSTC = 0.0;

        String irrStr;

        if(m_result.Irr.get() != null && !m_result.Irr.get().isEmpty())
            irrStr = m_result.Irr.get();
        else
            irrStr = "0";

        // Uses Double.parseDouble, so the stored Voc and Isc must use '.' as separator. After a
        // NumberFormatException, whichever value was not computed stays 0.0 for the curve
        // calculation below.
        try
        {
            kVocSTC = NominalSTCCalculation.calculateVSCStc(m_result, Double.parseDouble(m_result.Voc.get()), delta, beta, kVocSTC_nom, m_result.NoOfModules.get(), StringFormatter.getStaticDoubleFromString(irrStr));
            kIscSTC_nom = NominalSTCCalculation.calculateISCStc(m_result, alpha, Double.parseDouble(m_result.Isc.get()), kIscSTC, StringFormatter.getStaticDoubleFromString(irrStr));
        }
        catch (NumberFormatException e)
        {
            Log.d(LOGTAG, "Caused: calculateSTC " + m_result.Voc.get() + " " + m_result.Isc.get());
            Log.d(LOGTAG, "Caused: calculateSTC " + m_result.Irr.get() + " " + m_result.TempCell.get());
            Log.d(LOGTAG, "Caused: calculateSTC " + kIscSTC + " " + kVocSTC_nom + " " + alpha + " " + beta + " " + delta);
        }

        // Unlike in calculateSTC, this call sits outside the try, so it runs even after a parse
        // failure above.
        List<IVObject> nominalSTCDataPoints = NominalSTCCalculation.calculateSTC(m_result, curveVData, curveIData, curveGData, kVocSTC, kIscSTC_nom, alpha, kIscSTC, delta, beta, kVocSTC_nom, m_result.NoOfModules.get());

        for (int i = 0; i < nominalSTCDataPoints.size(); i++) {
            IVObject temp = nominalSTCDataPoints.get(i);
            curveISTCData.add(temp.getI());
            curveVSTCData.add(temp.getV());
            curvePSTCData.add(temp.getV() * temp.getI());
        }

        alpha = "";
        delta = "";
        beta = "";


        NumberFormat formatter = new DecimalFormat("#.##");
        if (m_result.Voc.get() != null && m_result.Isc.get() != null && m_result.Vmpp.get() != null && m_result.Impp.get() != null && m_result.Irr.get() != null && m_result.TempCell.get() != null && m_result.TempAmbient.get() != null)
        {
            //Chunk to set mesurement controls
            Voc.setText(formatter.format(Formatter.getDoubleFromString(m_result.Voc.get())) + m_context.getString(R.string.field_v));
            Isc.setText(formatter.format(Formatter.getDoubleFromString(m_result.Isc.get())) + m_context.getString(R.string.field_a));
            Vmpp.setText(formatter.format(Formatter.getDoubleFromString(m_result.Vmpp.get())) + m_context.getString(R.string.field_v));
            Impp.setText(formatter.format(Formatter.getDoubleFromString(m_result.Impp.get())) + m_context.getString(R.string.field_a));

            ffactor.setText(formatter.format(Formatter.getDoubleFromString(m_result.FillFactor.get())));

            irr_PDF.setText(formatter.format(Formatter.getDoubleFromString(m_result.Irr.get())));
            tcell_PDF.setText(formatter.format(Formatter.getDoubleFromString(m_result.TempCell.get())));
            tambient_PDF.setText(formatter.format(Formatter.getDoubleFromString(m_result.TempAmbient.get())));
            ffactor_PDF.setText(formatter.format(Formatter.getDoubleFromString(m_result.FillFactor.get())));
        }

        // Parsed directly with Float.parseFloat, so these stored strings must be in '.' notation.
        String strVmpp = result.Vmpp.get();
        String strImpp = result.Impp.get();

        Float vmpp = Float.parseFloat(strVmpp);
        Float impp = Float.parseFloat(strImpp);
        Float mul = vmpp * impp;

        String mulastext = String.format("%.1f", mul);
        Pmpp.setText(mulastext + m_context.getString(R.string.field_w));

        //New Chunk to calculate STC data
        double meas_isc = Formatter.getDoubleFromString(result.Isc.get());
        double meas_voc = Formatter.getDoubleFromString(result.Voc.get());
        double meas_impp= Formatter.getDoubleFromString(result.Impp.get());
        double meas_vmpp= Formatter.getDoubleFromString(result.Vmpp.get());

        // this should be first isc(STC) then voc(STC) ...

        alpha = alphaStc.getText().toString();
        delta = deltaStc.getText().toString();
        beta = betaStc.getText().toString();

        ADBCheck();

        // Reference choice: Voc and Isc come from the module, or else from the values computed
        // above. The Vmpp and Impp references come from the module's Vmp and Imp, or else fall
        // back to the Voc and Isc references.
        if(moduleParameters.Voc.get() != null)
            kVocSTC = moduleParameters.Voc.get();
        else
            kVocSTC = kVocSTC_nom;

        if(moduleParameters.Isc.get() != null)
            kIscSTC_nom = moduleParameters.Isc.get();
        else
            kIscSTC_nom = kIscSTC;


        Double ref_vmpp = 0.0;
        Double ref_impp = 0.0;


        if(moduleParameters.Vmp.get() != null)
            ref_vmpp = moduleParameters.Vmp.get();
        else
            ref_vmpp = kVocSTC;
        if(moduleParameters.Imp.get() != null)
            ref_impp = moduleParameters.Imp.get();
        else
            ref_impp = kIscSTC_nom;



        kIscSTC_nom = NominalSTCCalculation.calculateISCStc(m_result, alpha, meas_isc, ref_impp, StringFormatter.getStaticDoubleFromString(irrStr));
        kVocSTC = NominalSTCCalculation.calculateVSCStc(m_result, meas_voc, delta, beta, ref_vmpp, m_result.NoOfModules.get(), StringFormatter.getStaticDoubleFromString(irrStr));

        // Same ratio scaling as in setSTCData, using the references chosen above.
        double stc_isc = (( kIscSTC_nom / (meas_isc))) * meas_isc;
        double stc_voc = meas_voc * ((kVocSTC / meas_voc));
        double stc_impp  =  meas_impp * (( kIscSTC_nom / (meas_isc)));
        double stc_vmpp = ((kVocSTC / meas_voc))* meas_vmpp;

        VocSTC.setText(formatter.format(stc_voc) + m_context.getString(R.string.field_v));
        IscSTC.setText(formatter.format(stc_isc) + m_context.getString(R.string.field_a));
        VmppSTC.setText(formatter.format(stc_vmpp) + m_context.getString(R.string.field_v));
        ImppSTC.setText(formatter.format(stc_impp) + m_context.getString(R.string.field_a));
        PmppSTC.setText(formatter.format(stc_impp * stc_vmpp) + m_context.getString(R.string.field_w));
    }

    /**
     * Normalises alpha, delta and beta. A non-empty value is read again from its field and passed
     * through nsStringFormatter, and a null or empty one becomes "0". Callers must first copy the
     * field texts into the three strings, because the check tests those strings and not the
     * fields.
     */
    private void ADBCheck()
    {
        if (alpha != null && !"".equals(alpha))
        {
            alpha = alphaStc.getText().toString();
            alpha = Formatter.nsStringFormatter(alpha);
        }
        else
        {
            alpha = "0";
        }

        if (delta != null && !"".equals(delta))
        {
            delta = deltaStc.getText().toString();
            delta = Formatter.nsStringFormatter(delta);
        }
        else
        {
            delta = "0";
        }

        if (beta != null && !"".equals(beta))
        {
            beta = betaStc.getText().toString();
            beta = Formatter.nsStringFormatter(beta);
        }
        else
        {
            beta = "0";
        }
    }


    /**
     * Fills the module fields from moduleParameters, skipping any null value so that the field's
     * existing text stays. Each setText fires that field's watcher.
     */
    private void setupModuleData()
    {

        ModuleName = (EditText) findViewById(R.id.table_module_data);

        ModuleVoc = (EditText) findViewById(R.id.table_voc_data);
        ModuleIsc = (EditText) findViewById(R.id.table_isc_data);
        ModuleVmpp = (EditText) findViewById(R.id.table_vmpp_data);
        ModuleImpp = (EditText) findViewById(R.id.table_impp_data);
        ModuleAlpha = (EditText) findViewById(R.id.table_alpha_data);
        ModuleDelta = (EditText) findViewById(R.id.table_delta_data);
        ModuleBeta = (EditText) findViewById(R.id.table_beta_data);

        ModuleNoOfModules = (EditText) findViewById(R.id.table_no_of_modules_data);

        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        char decSep = symbols.getDecimalSeparator();

        if (moduleParameters.description.get() != null)
        {
            ModuleName.setText(moduleParameters.description.get());
        }

        if (moduleParameters.Voc.get() != null)
        {
            ModuleVoc.setText(moduleParameters.Voc.get().toString().replace('.', decSep));
        }

        if (moduleParameters.Isc.get() != null)
        {
            ModuleIsc.setText(moduleParameters.Isc.get().toString().replace('.', decSep));
        }

        if (moduleParameters.Vmp.get() != null)
        {
            ModuleVmpp.setText(moduleParameters.Vmp.get().toString().replace('.', decSep));
        }

        if (moduleParameters.Imp.get() != null)
        {
            ModuleImpp.setText(moduleParameters.Imp.get().toString().replace('.', decSep));
        }

        if (moduleParameters.alpha.get() != null)
        {
            // BigDecimal.valueOf avoids exponent notation, so a coefficient of 0.0005, which
            // Double.toString prints as "5.0E-4", appears as "0.00050".
            ModuleAlpha.setText(BigDecimal.valueOf(moduleParameters.alpha.get()).toString().replace('.', decSep));
        }

        if (moduleParameters.beta.get() != null)
        {
            ModuleBeta.setText(BigDecimal.valueOf(moduleParameters.beta.get()).toString().replace('.', decSep));
        }

        if (moduleParameters.delta.get() != null)
        {
            ModuleDelta.setText(BigDecimal.valueOf(moduleParameters.delta.get()).toString().replace('.', decSep));
        }

        if( result.NoOfModules.get() != null || result.NoOfModules.get() != 0)
        {
            ModuleNoOfModules.setText(result.NoOfModules.get().toString());
        }
    }


    /**
     * Builds the nominal I-V curve from the four module value fields and the module count, then
     * fills the Nom column. When any of the four fields is empty, only the lists are cleared and
     * the Nom column keeps its previous text.
     */
    private void calculateNominal()
    {

        curveVNomData.clear();
        curveINomData.clear();
        curvePNomData.clear();


        EditText Voc = (EditText) findViewById(R.id.table_voc_data);
        EditText Isc = (EditText) findViewById(R.id.table_isc_data);
        EditText Vmpp = (EditText) findViewById(R.id.table_vmpp_data);
        EditText Impp = (EditText) findViewById(R.id.table_impp_data);
        EditText noOfModules = (EditText) findViewById(R.id.table_no_of_modules_data);

        if(!Voc.getText().toString().isEmpty() && !Isc.getText().toString().isEmpty() && !Vmpp.getText().toString().isEmpty() && !Impp.getText().toString().isEmpty())
        {
            double vocDouble = Formatter.getDoubleFromString(Voc.getText().toString());
            double iscDouble = Formatter.getDoubleFromString(Isc.getText().toString());
            double vmppDouble = Formatter.getDoubleFromString(Vmpp.getText().toString());
            double imppDouble = Formatter.getDoubleFromString(Impp.getText().toString());
            double noOfModulesDouble = 1;

            // A blank or zero module count is treated as 1.
            if(!noOfModules.getText().toString().isEmpty() && Formatter.getDoubleFromString(noOfModules.getText().toString()) != 0)
                noOfModulesDouble = Formatter.getDoubleFromString(noOfModules.getText().toString());

            double u = 0;
            double i = 0;


            // Nominal I-V curve sampled at 130 voltage steps up to Voc
            for (int l = 0; l < 130; l++)
            {
                // Voltage steps run from Voc/130 up to exactly Voc, so with Voc 40 the first point
                // is about 0.31 V. Current follows I = Isc - Isc*exp(-Voc/m1)*(exp(u/m1) - 1),
                // which is near Isc at low voltage, passes very close to (Vmpp, Impp) and reaches
                // about 0 A at Voc.
                u = ((l + 1.0) * (vocDouble)) / 130;

                // With Voc 40, Isc 9, Vmpp 32 and Impp 8.5, ln(1 - 8.5/9) is about -2.89, so m1 is
                // about 2.77. m1 is finite and positive only when Vmpp is below Voc and Impp lies
                // strictly between 0 and Isc.
                double m1 = (vmppDouble - vocDouble) / Math.log(1 - (imppDouble / iscDouble));
                double m2 = Math.exp((u) / m1);

                // Voltage is scaled by the module count but current is not, so 20 modules turn the
                // 40 V end point into 800 V.
                curveVNomData.add(u * noOfModulesDouble);

                double m3 = Math.exp(-vocDouble/m1);
                i = (iscDouble - (m3 * (m2 - 1) * iscDouble));

                curveINomData.add(i);
                curvePNomData.add(curveVNomData.get(l) * curveINomData.get(l));
            }


            NumberFormat formatter = new DecimalFormat("#.##");

            VocNom.setText(formatter.format(vocDouble * noOfModulesDouble) + m_context.getString(R.string.field_v));
            IscNom.setText(formatter.format(iscDouble) + m_context.getString(R.string.field_a));
            VmppNom.setText(formatter.format(vmppDouble * noOfModulesDouble) + m_context.getString(R.string.field_v));
            ImppNom.setText(formatter.format(imppDouble) + m_context.getString(R.string.field_a));
            // Nominal Pmpp is Impp times the scaled Vmpp, so 8.5 A * 32 V * 20 = 5440 W.
            PmppNom.setText(formatter.format(imppDouble * (vmppDouble * noOfModulesDouble)) + m_context.getString(R.string.field_w));
        }
    }

    /**
     * Decides how the STC and Nom cells are coloured. When any STC cell and any Nom cell both show
     * a zero-value text, nothing changes. Otherwise the spinner's threshold, such as "5%", is
     * stripped of '%' and applied, while an empty or "--" entry clears the colours.
     */
    private void getPassCriteria()
    {
        if ((VocSTC.getText().toString().equals(m_context.getString(R.string.field_0v)) || IscSTC.getText().toString().equals(m_context.getString(R.string.field_0a)) || VmppSTC.getText().toString().equals(m_context.getString(R.string.field_0v)) || ImppSTC.getText().toString().equals(m_context.getString(R.string.field_0a)) || PmppSTC.getText().toString().equals(m_context.getString(R.string.field_0w))) && (VocNom.getText().toString().equals(m_context.getString(R.string.field_0v)) || IscNom.getText().toString().equals(m_context.getString(R.string.field_0a)) || VmppNom.getText().toString().equals(m_context.getString(R.string.field_0v)) || ImppNom.getText().toString().equals(m_context.getString(R.string.field_0a)) || PmppNom.getText().toString().equals(m_context.getString(R.string.field_0w))))
        {
        }
        else
        {
            Spinner spinner = (Spinner) findViewById(R.id.pass_spinner);
            String passValue = spinner.getSelectedItem().toString();

            if (!(passValue == null || "".equals(passValue)) && !passValue.equals("--"))
            {
                passValue = passValue.replace("%", "");
                Double passValueDouble = Formatter.getDoubleFromString(passValue);

                setPassCriteria(passValueDouble);
            }
            else
            {
                setPassCriteriaBlank();
            }
        }
    }

    /**
     * Colours each STC/Nom pair green when their relative deviation is within passValue percent,
     * and red otherwise. Values are parsed back from the displayed texts, so the two-decimal
     * rounding counts. A Nom of 0 counts as zero deviation and is green. VocSTC 780 against VocNom
     * 800 gives |780-800|/800*100 = 2.5, green at a 5% threshold.
     */
    private void setPassCriteria(Double passValue)
    {
        if ((VocSTC.getText().toString().equals(m_context.getString(R.string.field_0v)) || IscSTC.getText().toString().equals(m_context.getString(R.string.field_0a)) || VmppSTC.getText().toString().equals(m_context.getString(R.string.field_0v)) || ImppSTC.getText().toString().equals(m_context.getString(R.string.field_0a)) || PmppSTC.getText().toString().equals(m_context.getString(R.string.field_0w))) && (VocNom.getText().toString().equals(m_context.getString(R.string.field_0v)) || IscNom.getText().toString().equals(m_context.getString(R.string.field_0a)) || VmppNom.getText().toString().equals(m_context.getString(R.string.field_0v)) || ImppNom.getText().toString().equals(m_context.getString(R.string.field_0a)) || PmppNom.getText().toString().equals(m_context.getString(R.string.field_0w))))
        {
        }
        else
        {
            //Voc
            Double VocDiff;
            Double VocValue = Formatter.getDoubleFromString(VocNom.getText().toString());

            if (VocValue != 0.0)
            {
                VocDiff = (Math.abs(Formatter.getDoubleFromString(VocSTC.getText().toString()) - Formatter.getDoubleFromString(VocNom.getText().toString()))) / VocValue * 100;
            }
            else
            {
                VocDiff = 0.0;
            }

            // The limit is inclusive, so a deviation equal to the threshold still passes.
            if (VocDiff <= passValue)
            {
                VocSTC.setBackgroundColor(getResources().getColor(R.color.green));
                VocNom.setBackgroundColor(getResources().getColor(R.color.green));
            }
            else
            {
                VocSTC.setBackgroundColor(getResources().getColor(R.color.red));
                VocNom.setBackgroundColor(getResources().getColor(R.color.red));
            }

            //Isc
            Double IscDiff;

            if (Formatter.getDoubleFromString(IscNom.getText().toString()) != 0.0)
            {
                IscDiff = (Math.abs(Formatter.getDoubleFromString(IscSTC.getText().toString()) - Formatter.getDoubleFromString(IscNom.getText().toString()))) / Formatter.getDoubleFromString(IscNom.getText().toString()) * 100;
            }
            else
            {
                IscDiff = 0.0;
            }

            if (IscDiff <= passValue)
            {
                IscSTC.setBackgroundColor(getResources().getColor(R.color.green));
                IscNom.setBackgroundColor(getResources().getColor(R.color.green));
            }
            else
            {
                IscSTC.setBackgroundColor(getResources().getColor(R.color.red));
                IscNom.setBackgroundColor(getResources().getColor(R.color.red));
            }

            //VMPP
            Double VmppDiff;

            if (Formatter.getDoubleFromString(VmppNom.getText().toString()) != 0.0)
            {
                VmppDiff = (Math.abs(Formatter.getDoubleFromString(VmppSTC.getText().toString()) - Formatter.getDoubleFromString(VmppNom.getText().toString()))) / Formatter.getDoubleFromString(VmppNom.getText().toString()) * 100;
            }
            else
            {
                VmppDiff = 0.0;
            }

            if (VmppDiff <= passValue)
            {
                VmppSTC.setBackgroundColor(getResources().getColor(R.color.green));
                VmppNom.setBackgroundColor(getResources().getColor(R.color.green));
            }
            else
            {
                VmppSTC.setBackgroundColor(getResources().getColor(R.color.red));
                VmppNom.setBackgroundColor(getResources().getColor(R.color.red));
            }

            //Impp
            Double ImppDiff;

            if (Formatter.getDoubleFromString(ImppNom.getText().toString()) != 0.0)
            {
                ImppDiff = (Math.abs(Formatter.getDoubleFromString(ImppSTC.getText().toString()) - Formatter.getDoubleFromString(ImppNom.getText().toString()))) / Formatter.getDoubleFromString(ImppNom.getText().toString()) * 100;
            }
            else
            {
                ImppDiff = 0.0;
            }

            if (ImppDiff <= passValue)
            {
                ImppSTC.setBackgroundColor(getResources().getColor(R.color.green));
                ImppNom.setBackgroundColor(getResources().getColor(R.color.green));
            }
            else
            {
                ImppSTC.setBackgroundColor(getResources().getColor(R.color.red));
                ImppNom.setBackgroundColor(getResources().getColor(R.color.red));
            }

            //Pmpp
            Double PmppDiff;

            if (Formatter.getDoubleFromString(PmppNom.getText().toString()) != 0.0)
            {
                PmppDiff = (Math.abs(Formatter.getDoubleFromString(PmppSTC.getText().toString()) - Formatter.getDoubleFromString(PmppNom.getText().toString()))) / Formatter.getDoubleFromString(PmppNom.getText().toString()) * 100;
            }
            else
            {
                PmppDiff = 0.0;
            }

            if (PmppDiff <= passValue)
            {
                PmppSTC.setBackgroundColor(getResources().getColor(R.color.green));
                PmppNom.setBackgroundColor(getResources().getColor(R.color.green));
            }
            else
            {
                PmppSTC.setBackgroundColor(getResources().getColor(R.color.red));
                PmppNom.setBackgroundColor(getResources().getColor(R.color.red));
            }
        }
    }

    /**
     * Resets all ten compared cells to white. It is used for the "--" choice and before PDF
     * creation.
     */
    private void setPassCriteriaBlank()
    {
        VocSTC.setBackgroundColor(getResources().getColor(R.color.white));
        VocNom.setBackgroundColor(getResources().getColor(R.color.white));

        IscSTC.setBackgroundColor(getResources().getColor(R.color.white));
        IscNom.setBackgroundColor(getResources().getColor(R.color.white));

        VmppSTC.setBackgroundColor(getResources().getColor(R.color.white));
        VmppNom.setBackgroundColor(getResources().getColor(R.color.white));

        ImppSTC.setBackgroundColor(getResources().getColor(R.color.white));
        ImppNom.setBackgroundColor(getResources().getColor(R.color.white));

        PmppSTC.setBackgroundColor(getResources().getColor(R.color.white));
        PmppNom.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.result_detail_menu, menu);

        // Results opened from the personal list (resultView 1) may be deleted, while others may
        // only be added. PDF export is offered in both cases.
        if (resultView == MY_RESULTS)
        {
            menu.findItem(R.id.menu_delete).setVisible(true);
            menu.findItem(R.id.menu_add).setVisible(false);
            menu.findItem(R.id.menu_pdfcreate).setVisible(true);
        }
        else
        {
            menu.findItem(R.id.menu_delete).setVisible(false);
            menu.findItem(R.id.menu_add).setVisible(true);
            menu.findItem(R.id.menu_pdfcreate).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        //check selected menu item
        switch (item.getItemId())
        {
            // The whole result fragment view is handed to the export.
            case R.id.menu_pdfcreate: startCreatePDF(findViewById(R.id.frag_result));

                        break;

            case R.id.menu_add: datasource.addToMyResults(result);
                        break;

            // Only a successful removal returns RESULT_OK and moves to DataViewActivity; if
            // removal fails, the screen stays open.
            case R.id.menu_delete: if (datasource.removeFromMyResults(result))
                        {
                            setResult(RESULT_OK);
                            Intent intent = new Intent(getApplicationContext(), DataViewActivity.class);
                                        startActivity(intent);
                                        finish();
                        }
                        break;

            // Up navigation goes through the same module-change check as the back key, and that
            // check starts DataViewActivity itself.
            case android.R.id.home: {
            checkModuleSave();
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Paired with onPause, so the data source is open only while the screen is in the
        // foreground.
        datasource.open();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        datasource.close();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == FILE_EXPORT_COMPLETE)
        {
            // Runs when the share chooser returns, whatever resultCode says. m_fileName is the
            // name chosen in startCreatePDF, written into the app's external files directory.
            File f = new File(getExternalFilesDir(null), m_fileName);
            // The boolean that delete returns is ignored, so a file that is already gone causes no
            // error.
            f.delete();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
            // Back is routed to checkModuleSave, which decides where to go. For this key
            // super.onKeyDown is not called and false is returned.
            case KeyEvent.KEYCODE_BACK: {

                checkModuleSave();
            }
            return false;

        }

        return super.onKeyDown(keyCode, event);
    }



    /**
     * Asks for an export name, writes a PDF of the given view into the external files directory
     * and offers it through a share chooser. When the chooser returns, onActivityResult deletes
     * the file again.
     */
    private void  startCreatePDF(View view)
    {
        // Generates Filename
        Calendar c = Calendar.getInstance();
        // The default name is eight date digits, an underscore and six time digits from the device
        // clock, followed by "_" and EXPORT_IDENTIFIER.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        m_fileName = formatter.format(c.getTime());
        m_fileName += ("_" + EXPORT_IDENTIFIER);        // Append the Identifier Text


        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(getString(R.string.string_name_of_export));
        alert.setCancelable(false);
        final EditText m_newZipFilename = new EditText(this);
        m_newZipFilename.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        m_newZipFilename.setHint(getString(R.string.string_file_name_zip));
        m_newZipFilename.setText(m_fileName);
        alert.setView(m_newZipFilename);
        alert.setPositiveButton(m_resources.getString(R.string.string_export), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {

                m_fileName=m_newZipFilename.getText().toString();
                // Any character other than an ASCII letter, digit, dot or hyphen becomes '_', so
                // "site A/1" becomes "site_A_1", and then ".pdf" is appended.
                m_fileName=m_fileName.replaceAll("[^a-zA-Z0-9\\.\\-]", "_");
                m_fileName +=(".pdf");

try
{
    // getExternalFilesDir returns null when shared storage is unavailable. The resulting
    // NullPointerException, like a report that could not be written, is caught below and told.
    String dest = m_context.getExternalFilesDir(null).getAbsolutePath();

    // Colours are blanked before writing so the exported view carries no pass colouring.
    // getPassCriteria restores them afterwards, in the error path as well.
    setPassCriteriaBlank();
    CreatePDF.createPDF(dest, m_fileName, result, view, fileStorePath);

    getPassCriteria();

    String filePath = dest + "/" + m_fileName;

    final File file = new File(filePath);

    Intent sendIntent = new Intent(Intent.ACTION_SEND);

    sendIntent.setType("application/pdf");
    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.string_evse_certificate));
    sendIntent.putExtra(Intent.EXTRA_TEXT, "");

    Uri uri = Uri.fromFile(file);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        uri = FileProvider.getUriForFile(ResultDetailActivity.this.getApplicationContext(), ResultDetailActivity.this.getPackageName() + ".provider", file);

    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
    // The request code makes onActivityResult delete the file once the chooser returns.
    startActivityForResult(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)), FILE_EXPORT_COMPLETE);
}
catch(NullPointerException | DocumentException | IOException e)
{
    getPassCriteria();
    Toast.makeText(m_context, getString(R.string.pdf_not_written), Toast.LENGTH_LONG).show();
}
            }

        });
        alert.setNegativeButton(m_resources.getString(R.string.string_cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Canceled.
            }
        });
        AlertDialog m_alert = alert.create();
        m_alert.show();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Decides on leaving whether edited module data should be saved. With no stored module name
     * and an empty name field, it leaves at once. When the name, values, coefficients and module
     * count all equal the stored ones, it also leaves. Otherwise it asks, and either answer
     * leaves, a yes only after saveModule.
     */
    private void checkModuleSave()
    {

        EditText ModuleNameInput = (EditText) findViewById(R.id.table_module_data);
        EditText ModuleVocInput = (EditText) findViewById(R.id.table_voc_data);
        EditText ModuleIscInput = (EditText) findViewById(R.id.table_isc_data);
        EditText ModuleImppInput = (EditText) findViewById(R.id.table_impp_data);
        EditText ModuleVmppInput = (EditText) findViewById(R.id.table_vmpp_data);
        EditText ModuleAlphaInput = (EditText) findViewById(R.id.table_alpha_data);
        EditText ModuleBetaInput = (EditText) findViewById(R.id.table_beta_data);
        EditText ModuleDeltaInput = (EditText) findViewById(R.id.table_delta_data);
        EditText ModuleNoOfModulesInput = (EditText) findViewById(R.id.table_no_of_modules_data);

        alpha = ModuleAlphaInput.getText().toString();
        delta = ModuleDeltaInput.getText().toString();
        beta = ModuleBetaInput.getText().toString();

        ADBCheck();

        // Coefficients are compared after ADBCheck, so a blank field counts as "0". Values are
        // compared with Double.equals, so a module value stored as null never matches the parsed
        // field and leads to the dialog. The module count is compared as text against the stored
        // integer's string.
        if ("".equals(result.ModuleNames.get()) && ModuleNameInput.getText().toString().isEmpty())
        {
            Intent intent = new Intent(getApplicationContext(), DataViewActivity.class);
            startActivity(intent);
            finish();
        }
        else if (ModuleNameInput.getText().toString().equals(result.ModuleNames.get()) && (Formatter.getDoubleFromString(ModuleVocInput.getText().toString())).equals(moduleParameters.Voc.get()) && Formatter.getDoubleFromString(ModuleIscInput.getText().toString()).equals(moduleParameters.Isc.get()) && Formatter.getDoubleFromString(ModuleImppInput.getText().toString()).equals(moduleParameters.Imp.get()) && Formatter.getDoubleFromString(ModuleVmppInput.getText().toString()).equals(moduleParameters.Vmp.get()) && Formatter.getDoubleFromString(alpha).equals(moduleParameters.alpha.get()) && Formatter.getDoubleFromString(beta).equals(moduleParameters.beta.get()) && Formatter.getDoubleFromString(delta).equals(moduleParameters.delta.get()) && ModuleNoOfModulesInput.getText().toString().equals(result.NoOfModules.get().toString()))
        {
            Intent intent = new Intent(getApplicationContext(), DataViewActivity.class);
            startActivity(intent);
            finish();
        }
        else
            {
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
                builderSingle.setTitle(m_context.getString(R.string.string_module_changed));
                builderSingle.setMessage(m_context.getString(R.string.string_save_module));
                builderSingle.setCancelable(true);
                builderSingle.setPositiveButton(m_context.getString(R.string.string_yes), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        saveModule();

                        Intent intent = new Intent(getApplicationContext(), DataViewActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                builderSingle.setNegativeButton(m_context.getString(R.string.string_no), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent intent = new Intent(getApplicationContext(), DataViewActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                builderSingle.show();
            }
    }

    /**
     * Copies the module fields into moduleParameters and m_result, replaces the stored result and
     * its curve points, and creates a module record when one is needed.
     */
    private void saveModule()
    {

        EditText ModuleNameInput = (EditText) findViewById(R.id.table_module_data);
        EditText ModuleVocInput = (EditText) findViewById(R.id.table_voc_data);
        EditText ModuleIscInput = (EditText) findViewById(R.id.table_isc_data);
        EditText ModuleImppInput = (EditText) findViewById(R.id.table_impp_data);
        EditText ModuleVmppInput = (EditText) findViewById(R.id.table_vmpp_data);
        EditText ModuleAlphaInput = (EditText) findViewById(R.id.table_alpha_data);
        EditText ModuleBetaInput = (EditText) findViewById(R.id.table_beta_data);
        EditText ModuleDeltaInput = (EditText) findViewById(R.id.table_delta_data);
        EditText ModuleNoOfModulesInput = (EditText) findViewById(R.id.table_no_of_modules_data);

        alpha = ModuleAlphaInput.getText().toString();
        delta = ModuleDeltaInput.getText().toString();
        beta = ModuleBetaInput.getText().toString();

        ADBCheck();

        moduleParameters.description.set(ModuleNameInput.getText().toString());

        // An empty field keeps the previous module value; only filled fields overwrite it.
        if (!ModuleVocInput.getText().toString().isEmpty())
            moduleParameters.Voc.set(Formatter.getDoubleFromString(ModuleVocInput.getText().toString()));

        if (!ModuleIscInput.getText().toString().isEmpty())
            moduleParameters.Isc.set(Formatter.getDoubleFromString(ModuleIscInput.getText().toString()));

        if (!ModuleImppInput.getText().toString().isEmpty())
            moduleParameters.Imp.set(Formatter.getDoubleFromString(ModuleImppInput.getText().toString()));

        if (!ModuleVmppInput.getText().toString().isEmpty())
            moduleParameters.Vmp.set(Formatter.getDoubleFromString(ModuleVmppInput.getText().toString()));

        if (!ModuleAlphaInput.getText().toString().isEmpty())
            moduleParameters.alpha.set(Formatter.getDoubleFromString(alpha));

        if (!ModuleDeltaInput.getText().toString().isEmpty())
            moduleParameters.delta.set(Formatter.getDoubleFromString(delta));

        if (!ModuleBetaInput.getText().toString().isEmpty())
            moduleParameters.beta.set(Formatter.getDoubleFromString(beta));

        m_result.ModuleNames.set(ModuleNameInput.getText().toString());

        if (!ModuleNoOfModulesInput.getText().toString().isEmpty())
        {
            Double doubleStrWPoint;

            doubleStrWPoint = Formatter.getDoubleFromString(ModuleNoOfModulesInput.getText().toString());
            result.NoOfModules.set(doubleStrWPoint.intValue());

        }
        // The result row is removed here and created again below from the same object. It keeps
        // its uuid, so the curve rows written afterwards belong to it.
        datasource = new ResultsDataSource(this);
        datasource.open();

        datasource.removeFromResults(result);
        datasource.close();

        // exported is the same object as m_result and result, not a copy.
        Results exported = m_result;

        if (!moduleParameters.description.get().isEmpty())
        {
            ArrayList<ModuleParameters> modules;
            SQLiteDatabase db;
            db = new ModuleDatabaseDBOpenHelper(m_context).getWritableDatabase();
            modules = ModuleDatabase.findModule("Description =\"" + exported.ModuleNames.get().replace("\"", "\"\"") + "\"", orderQueryModule, m_context);
            db.close();
            // When a module with this name exists and any stored value differs, "(Copy)" is
            // appended to the description, the result is pointed at the copy and the copy is
            // created; equal values create nothing. When no row exists, the module is created
            // under its own name.
            if (modules.size() >= 1)
            {
                for (int l = 0; l < modules.size(); l++)
                {
                    if (modules.get(l).description.get().equals(exported.ModuleNames.get()))
                    {
                        if (!moduleParameters.Voc.get().equals(modules.get(l).Voc.get()) || !moduleParameters.Isc.get().equals(modules.get(l).Isc.get()) || !moduleParameters.Vmp.get().equals(modules.get(l).Vmp.get()) || !moduleParameters.Imp.get().equals(modules.get(l).Imp.get()) || !moduleParameters.alpha.get().equals(modules.get(l).alpha.get()) || !moduleParameters.beta.get().equals(modules.get(l).beta.get()) || !moduleParameters.delta.get().equals(modules.get(l).delta.get()))
                        {
                            moduleParameters.description.set(moduleParameters.description.get() + "(Copy)");
                            exported.ModuleNames.set(moduleParameters.description.get());

                            ModuleDatabase exportDatasouce = new ModuleDatabase(this);

                            // The new id is the number of suggestions plus 2, so 5 names give id
                            // 7.
                            moduleParameters.moduleId.set(NameAutoComplete.size() + 2L);
                            exportDatasouce.open();
                            exportDatasouce.create(moduleParameters);
                            exportDatasouce.close();
                            NameAutoComplete.add(moduleParameters.description.get());
                            tinydb.putListString("nameAutoComplete", NameAutoComplete);

                        }
                    }
                }
            }
            else if (modules.size() == 0)
            {
                ModuleDatabase exportDatasouce = new ModuleDatabase(this);

                moduleParameters.moduleId.set(NameAutoComplete.size() + 2L);
                // In this branch the name is added to the suggestions before the insert, whereas
                // the existing-name branch adds it after.
                NameAutoComplete.add(moduleParameters.description.get());
                tinydb.putListString("nameAutoComplete", NameAutoComplete);
                exportDatasouce.open();
                exportDatasouce.create(moduleParameters);
                exportDatasouce.close();
            }
        }



        ResultsDataSource exportDataSource = new ResultsDataSource(this);
        exportDataSource.open();
        exportDataSource.create(exported);
        exportDataSource.close();

        m_CurveResult  = new CurveResults();



        // Writes one curve row per measured point under the result uuid. Each point gets its own
        // data source and a fresh CurveResults, so no row object is reused.
        for(int l = 0; l < curveVData.size(); l++)
        {
            Log.i(LOGTAG, String.valueOf(l));

            ResultsDataSource exportCurveDatasource = new ResultsDataSource(this);
            exportCurveDatasource.open();



            m_CurveResult.pvresultId.set(exported.uuid.get());
            m_CurveResult.CI.set(curveIData.get(l));
            m_CurveResult.CV.set(curveVData.get(l));
            m_CurveResult.CG.set(curveGData.get(l));
            exportCurveDatasource.createCurve(m_CurveResult);
            exportCurveDatasource.close();
            m_CurveResult = new CurveResults();
        }
    }

    /**
     * Configures gestures and map type, and places the marker and camera for a result with a
     * position, since the map arrives after refreshDisplay has checked for it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        m_googleMap = googleMap;

        m_googleMap.getUiSettings().setScrollGesturesEnabled(true);
        m_googleMap.getUiSettings().setZoomGesturesEnabled(true);
        m_googleMap.getUiSettings().setZoomControlsEnabled(true);
        m_googleMap.getUiSettings().setRotateGesturesEnabled(true);
        m_googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        if (!("UNKNOWN".equals(result.locType.get()) || result.locType.get() == null || result.locLAT.get() == null || result.locLNG.get() == null)) {
            LatLng position = new LatLng(result.locLAT.get(), result.locLNG.get());
            m_googleMap.addMarker(new MarkerOptions().position(position).title(result.stringID.get()).snippet(result.site.get()).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
            // Only the instant jump to zoom 18 happens here, without the animated camera move used
            // in the other map paths.
            m_googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 18.0f));
        }
    }
}
