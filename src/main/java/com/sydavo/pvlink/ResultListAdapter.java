package com.sydavo.pvlink;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydavo.core.StringFormatter;
import com.sydavo.pvlink.db.ModuleDatabase;
import com.sydavo.pvlink.db.ModuleDatabaseDBOpenHelper;
import com.sydavo.pvlink.db.ResultsDataSource;
import com.sydavo.pvlink.graph.IVObject;
import com.sydavo.pvlink.graph.NominalSTCCalculation;
import com.sydavo.pvlink.graph.prepareChart;
import com.sydavo.pvlink.model.CurveResults;
import com.sydavo.pvlink.model.ModuleParameters;
import com.sydavo.pvlink.model.Results;
import com.telerik.android.common.Util;
import com.telerik.widget.chart.visualization.cartesianChart.RadCartesianChartView;

import java.util.ArrayList;
import java.util.List;

/**
 * ArrayAdapter that handles the creation of Views for an ArrayList of
 * Result objects. Uses the listitem_result.xml layout file
 * to populate each row.
 */
class ResultListAdapter extends ArrayAdapter<Results> {

    /**
     * The curve lists below are static, so all adapter instances share them. Each getView clears
     * and refills them, and builds its chart before returning.
     */
    public static final String LOGTAG = "PVAPP";

    /** Provides access to application-specific resources and classes */
    private final Context context;

    private Results result;
    /** List of Result records. */
    private final List<Results> results;

    /** Panning and zooming charts */
    private RadCartesianChartView chart;

    // Temporary store for data obtained from database
    private static final ArrayList<Double> curveIData = new ArrayList<Double>();
    private static final ArrayList<Double> curveVData = new ArrayList<Double>();
    private static final ArrayList<Double> curveGData = new ArrayList<Double>();
    
 // Temporary store for data obtained from calculations
    private static final ArrayList<Double> curveISTCData = new ArrayList<Double>();
    private static final ArrayList<Double> curveVSTCData = new ArrayList<Double>();

    // Temporary store for data obtained from calculations
    private static final ArrayList<Double> curveINomData = new ArrayList<Double>();
    private static final ArrayList<Double> curveVNomData = new ArrayList<Double>();
    
    static ArrayList<CurveResults> curveData = new ArrayList<CurveResults>();
    private CurveResults curveResults;
    
    /**
     * Constructor for the adapter class.
     *
     * @param context A reference to the Activity that called the class; this is used to access application environment
     * @param results List of Result records to be displayed in a ListView
     */
    public ResultListAdapter(Context context, List<Results> results) {
        // android.R.id.content is passed as the resource id. ArrayAdapter's own row inflation is
        // not used, because getView is overridden.
        super(context, android.R.id.content, results);

        this.context = context;
        this.results = results;
    }

    /**
     * Generates an updated View for each row in the ListView.
     *
     * @param position Downward row position (starting at 0)
     * @param convertView Old View (not reused; a new row is always inflated)
     * @return An updated row View for display in the ArrayList
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView;

        // Inflate a new row layout
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so every row is inflated again and its curve is queried again.
        rowView = inflater.inflate(R.layout.listitem_result, null);           

        // Pull a single result record out of the ArrayList
        result = results.get(position);
        
        // clear the curve data before loading this row
        	curveIData.clear();
			curveVData.clear();
			curveGData.clear();
			curveISTCData.clear();
			curveVSTCData.clear();
	        curveINomData.clear();
	        curveVNomData.clear();
			// Fresh objects mean a module found for an earlier row never carries over. With no
			// match, calculateSTC falls back to zero parameters and no nominal curve is drawn.
			curveResults = new CurveResults();
			moduleParameters = new ModuleParameters();
        // Set up chart for current row
        chart = Util.getLayoutPart(rowView, R.id.panZoomChartThumbnail,
                RadCartesianChartView.class);
        rowView.findViewById(R.id.panZoomChartThumbnail).setVisibility(View.VISIBLE);
        
        setupCurves();

        // Display miscellaneous data below chart
        TextView theTextView = (TextView)rowView.findViewById(R.id.time_date_text);
        theTextView.setText(result.datetime.get());
        theTextView = (TextView)rowView.findViewById(R.id.inverter_data);
        theTextView.setText(result.inverter.get());
        theTextView = (TextView)rowView.findViewById(R.id.site_data);
        theTextView.setText(result.site.get());
        theTextView = (TextView)rowView.findViewById(R.id.client_data);
        theTextView.setText(result.combiner.get());
        theTextView = (TextView)rowView.findViewById(R.id.string_id_data);
        theTextView.setText(result.stringID.get());        

        return rowView;
    }
    
    final String orderQuery = "curveId ASC";
    final String orderQueryModule = "Description ASC";
    
    String alpha;
    String delta;
    String beta;
  
    private ModuleParameters moduleParameters;

    /**
     * Queries database to set up curve data for chart of the current result.
     * Doesn't return anything but rather loads into static temporary
     * arrays.
     */
    private void setupCurves() {
    	
    	 // Query database for curve points
        curveData = ResultsDataSource.findFilteredCurve("pvresultId =" + DatabaseUtils.sqlEscapeString(String.valueOf(result.uuid.get())), orderQuery, context);

        // Place curve points in separate arrays for charting
        for (int j=0; j < curveData.size(); j++) {
            curveResults = curveData.get(j);
            curveVData.add(curveResults.CV.get());
            curveIData.add(curveResults.CI.get());
            curveGData.add(curveResults.CG.get());
        }
        
        
        if(!"".equals(result.ModuleNames.get())&&(result.ModuleNames.get()!=null)) {    	
        	
        	//calculate data needed for STC
        	ArrayList<ModuleParameters> existingModuleDataList;
        	ModuleDatabaseDBOpenHelper moduleDatabaseOpenHelperTMP = new ModuleDatabaseDBOpenHelper(context);
    		// The writable database is held only for the module lookup and closed right after.
    		SQLiteDatabase moduleDatabaseTMP = moduleDatabaseOpenHelperTMP.getWritableDatabase();
        	//check if module from result, can be found in Module database
    		existingModuleDataList = ModuleDatabase.findModule("Description =" + DatabaseUtils.sqlEscapeString(String.valueOf(result.ModuleNames.get())), orderQueryModule, context);
		  	moduleDatabaseTMP.close();
		  	// With several matches, the last entry whose description equals the module name
		  	// exactly is used. If none is equal, the fresh empty parameters stay.
		  	if(existingModuleDataList.size()>=2) {
		  		
        		for(int k=0; k<existingModuleDataList.size(); k++) {
        			
        			ModuleParameters moduleParametersTMP = existingModuleDataList.get(k);
        			if(moduleParametersTMP.description.get().equals(result.ModuleNames.get())) {
        					moduleParameters = moduleParametersTMP;
        			}
        		}
        		
        	} else if(existingModuleDataList.size()==1) {
        		moduleParameters = existingModuleDataList.get(0);
        	} 
        }
        
        calculateSTC();
        
        calculateNominal();
        
		
        // Clear the temporary curve data
        curveIData.clear();
        curveVData.clear();
        curveGData.clear();
        
        // The chart returned by completeChart2 replaces the field.
        chart = prepareChart.completeChart2(chart,curveVSTCData,curveISTCData, curveVNomData, curveINomData);
    }
  
    private void calculateSTC() {
    	
    	curveISTCData.clear();
    	curveVSTCData.clear();
    	
    	// Missing coefficients become "0.0"; ADBCheck then fixes empty values and leading dots.
    	if(moduleParameters.alpha.get()!=null) alpha = moduleParameters.alpha.get().toString();
		 else alpha = "0.0";
		 
		 if(moduleParameters.delta.get()!=null) delta = moduleParameters.delta.get().toString();
		 else delta = "0.0";
		 
		 if(moduleParameters.beta.get()!=null) beta = moduleParameters.beta.get().toString();
		 else beta = "0.0";
    	
		 ADBCheck();
		 Double ModuleVoc = 0.0;
		 Double ModuleIsc = 0.0;
		
		if(moduleParameters.Voc.get()!=null) ModuleVoc = moduleParameters.Voc.get();
		if(moduleParameters.Isc.get()!=null) ModuleIsc = moduleParameters.Isc.get();
		
		// A null or empty irradiance is passed on as "0".
		String IRR = "0";
		if ((this.result.Irr.get() != null) && (!this.result.Irr.get().isEmpty())) {
			IRR = this.result.Irr.get();
		}
		// result.Voc and result.Isc go through Double.parseDouble, so they must hold numeric text
		// or a NumberFormatException is thrown.
		Double voltage_sc_stc = NominalSTCCalculation.calculateVSCStc(result, Double.parseDouble(result.Voc.get()), delta, beta, ModuleVoc, result.NoOfModules.get(),StringFormatter.getStaticDoubleFromString(IRR));
        Double current_sc_stc = NominalSTCCalculation.calculateISCStc(result, alpha, Double.parseDouble(result.Isc.get()), ModuleIsc ,StringFormatter.getStaticDoubleFromString(IRR));
        
        List<IVObject> values = NominalSTCCalculation.calculateSTC(result, curveVData, curveIData, curveGData,
            		voltage_sc_stc,
            		current_sc_stc,
            		alpha,
            		ModuleIsc,
            		delta,
            		beta,
            		ModuleVoc,
            		result.NoOfModules.get());
        
        for(int h=0; h<values.size(); h++) {
        	IVObject ivObject = values.get(h);
        	curveISTCData.add(ivObject.getI());
        	curveVSTCData.add(ivObject.getV());
        }
        	
        	// Cleared so the next row starts from its own module's coefficients.
        	alpha = "";
        	delta = "";
        	beta = "";
    }
    
    // checks alpha, delta, beta quickly
    private void ADBCheck() {
   	 if(alpha==null||"".equals(alpha)) alpha = "0";
   	 else if(alpha.startsWith(".")) alpha = alpha.replace(".", "0.");
   	 
   	 if(delta==null||"".equals(delta)) delta = "0";
   	 else if(delta.startsWith(".")) delta = delta.replace(".", "0.");
   	 
   	 if(beta==null||"".equals(beta)) beta = "0";
   	 else if(beta.startsWith(".")) beta = beta.replace(".", "0.");
    }
    
    private void calculateNominal() {
    	// Create nominal data

        curveVNomData.clear();
        curveINomData.clear();
        
        
        // The nominal curve is drawn only when all four module values are present; otherwise the
        // nominal lists stay empty.
        if(moduleParameters.Voc.get() != null && moduleParameters.Isc.get() != null && moduleParameters.Vmp.get() != null && moduleParameters.Imp.get() != null) {
	        double voc = moduleParameters.Voc.get();
	        double isc = moduleParameters.Isc.get();
	        double vmp = moduleParameters.Vmp.get();
	        double imp = moduleParameters.Imp.get();
	        double numberModule = 1.0;
	        if(result.NoOfModules.get() != null) {
	        	if(result.NoOfModules.get()!=0) {
	        		numberModule = result.NoOfModules.get();
	        	} 
	        }
	
	        // phi makes the curve pass through the maximum power point, from Imp = Isc(1 −
	        // exp((Vmp − Voc)/phi)). Imp must be below Isc. Example: Voc 40, Vmp 32, Isc 9, Imp 8
	        // give ln(1/9) = −2.197, so phi = 3.64.
	        double phi = (vmp - voc) / Math.log(1.0 - imp / isc);
	
	        // Gives 130 points from Voc/130 up to Voc; 0 V is not included. Only voltage is
	        // multiplied by the module count, which defaults to 1 when null or 0.
	        for (int i = 0; i < 130; ++i) {
	            double voltage = (i + 1) * voc / 130.0;
	        	double current = isc - Math.exp(-voc / phi) * (Math.exp(voltage / phi) - 1.0) * isc;
	
	            curveVNomData.add(voltage*numberModule);
	            curveINomData.add(current);
	        }
        }
    }
}
