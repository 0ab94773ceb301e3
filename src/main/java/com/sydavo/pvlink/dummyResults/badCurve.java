/*
 * Builds one sample measurement record and its current–voltage curve in memory, then writes both
 * to the results database as soon as an instance is constructed. The constructor fills the record
 * in `completeResult` and then calls `saveResults`. `saveResults` first stores each curve point as
 * its own row, tagged with the record's id, and then stores the record itself. The id is shared
 * through the `uuid` field, so the fill step has to run before the save step.
 */
package com.sydavo.pvlink.dummyResults;

import android.content.Context;

import com.sydavo.pvlink.db.ResultsDataSource;
import com.sydavo.pvlink.model.CurveResults;
import com.sydavo.pvlink.model.ModuleParameters;
import com.sydavo.pvlink.model.Results;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class badCurve {
    private final Results m_result;
    private CurveResults m_CurveResult;
    private final ModuleParameters m_moduleData;
    /**
     * Holds the id that `completeResult` gives the record, so that `saveResults` can tag every
     * curve point with the same value.
     */
    private String uuid;

    public badCurve(Context ctx){
        m_context = ctx;
        m_result = new Results();
        m_CurveResult = new CurveResults();
        m_moduleData = new ModuleParameters();
        // The record must be filled before saving, because `saveResults` reads `uuid` and adds the
        // timestamp to the record that was filled here.
        completeResult();
        saveResults();
    }

    private void completeResult(){



        // The id is fixed, so each construction writes its rows under this same id.
        uuid = "cc84f0b7-70d4-4fd9-8aaf-0a8fad6883aa";
        m_result.uuid.set(uuid);

        // site info
        m_result.stringID.set("2345");
        m_result.combiner.set("Beispiel_schlecht");
        m_result.inverter.set("234");
        m_result.site.set("Beispiel_schlecht");
        m_result.testerNumber.set("999");

        // location
        m_result.locType.set("NET");
        // The coordinates are set as numbers, while the measurement values below are set as
        // strings.
        m_result.locLAT.set(55.0340488);
        m_result.locLNG.set(-1.4641625);

        // measurement values
        m_result.Isc.set("3.91");
        m_result.Voc.set("33.9");
        m_result.Irr.set("792.9");
        m_result.TempCell.set("45.2");
        m_result.TempAmbient.set("25.08");
        m_result.Vmpp.set("13.43");
        m_result.Impp.set("3.6");
        m_result.FillFactor.set("36.42");

        // module data
        m_result.ModuleNames.set("Solar STP080");
        m_result.NoOfModules.set(2);
        m_result.VersionNFC.set(0);
    }

    private void completeModule(){
        m_moduleData.description.set("Solar STP080");
        m_moduleData.Voc.set(22.0);
        m_moduleData.Isc.set(4.89);
        m_moduleData.Vmp.set(18.3);
        m_moduleData.Imp.set(4.36);
        m_moduleData.alpha.set(0.0);
        m_moduleData.delta.set(0.085);
        m_moduleData.beta.set(-0.1);

    }



    private final Context m_context;


    /**
     * This list and `curveVData` are parallel: index i of one pairs with index i of the other.
     * Both hold 39 values, with current falling from 3.81 to 0.035 as voltage rises from 3.103 to
     * 33.85. Index 12 (3.595, 13.43) matches the Vmpp and Impp set above.
     */
    private static final ArrayList<Double> curveIData = new ArrayList<>(Arrays.asList(3.81, 3.81, 3.81, 3.81, 3.81, 3.81, 3.81, 3.774, 3.762, 3.728, 3.685, 3.666, 3.595, 3.515, 3.465, 3.399, 3.329, 3.185, 3.081, 2.957, 2.812, 2.693, 2.592, 2.476, 2.244, 2.03, 1.851, 1.647, 1.469, 1.3, 1.156, 0.884, 0.645, 0.468, 0.326, 0.151, 0.073, 0.035, 0.035));
    private static final ArrayList<Double> curveVData = new ArrayList<>(Arrays.asList(3.103,3.283,3.379,3.593,3.824,5.318,9.782,11.78,12.29,12.62,12.95,13.130,13.430,13.720,13.930,14.160,14.340,14.660,14.930,15.170,15.400,15.600,15.790,15.950,16.260,16.510,16.770,16.990,17.180,17.360,17.530,17.820,18.04,18.24,18.4,18.62,18.770,23.35,33.85));

    private void saveResults(){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String datetime = simpleDateFormat.format(new Date());
        m_result.datetime.set(datetime);
        // The loop length comes from the voltage list, so the current list needs at least as many
        // entries, or `get` throws `IndexOutOfBoundsException`.
        for (int ii = 0; ii<curveVData.size(); ii++){
            ResultsDataSource dataSource = new ResultsDataSource(m_context);
            dataSource.open();
            m_CurveResult.pvresultId.set(uuid);
            m_CurveResult.CI.set(curveIData.get(ii));
            m_CurveResult.CV.set(curveVData.get(ii));
            m_CurveResult.CG.set(0.0);
            dataSource.createCurve(m_CurveResult);
            dataSource.close();
            // A fresh object is made for the next point instead of changing the one just passed to
            // `createCurve`.
            m_CurveResult = new CurveResults();
        }
        // The record row is written only after all curve rows.
        ResultsDataSource res = new ResultsDataSource(m_context);
        res.open();
        res.create(m_result);
        res.close();

    }


}
