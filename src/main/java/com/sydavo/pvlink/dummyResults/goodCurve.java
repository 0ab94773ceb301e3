/*
 * Writes a sample measurement record, its 49-point current–voltage curve and one module parameter
 * set to the local databases, all during construction. The constructor fills the record and then
 * the module parameters, and only then saves. Saving stores each curve point as its own row,
 * linked by the record's id, then the module row, then the record row.
 */
package com.sydavo.pvlink.dummyResults;

import android.content.Context;

import com.sydavo.pvlink.db.ModuleDatabase;
import com.sydavo.pvlink.db.ResultsDataSource;
import com.sydavo.pvlink.model.CurveResults;
import com.sydavo.pvlink.model.ModuleParameters;
import com.sydavo.pvlink.model.Results;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class goodCurve {
    private final Results m_result;
    private CurveResults m_CurveResult;
    private final ModuleParameters m_moduleData;

    public goodCurve(Context ctx){
        m_context = ctx;
        m_result = new Results();
        m_CurveResult = new CurveResults();
        m_moduleData = new ModuleParameters();
        completeResult();
        // Filling the module parameters before `saveResults` matters, because `saveResults` passes
        // `m_moduleData` to `ModuleDatabase.create`.
        completeModule();
        saveResults();
    }


    private void completeResult(){
        // The id is kept only in the record, and `saveResults` reads it back from there to link
        // the curve points.
        m_result.uuid.set("cc84f0b7-70d4-4fd9-8aaf-0a8fad68836f");

        // site info
        m_result.stringID.set("1234");
        m_result.combiner.set("Beispiel_gut");
        m_result.inverter.set("123");
        m_result.site.set("Beispiel_gut");
        m_result.testerNumber.set("998");

        // location
        m_result.locType.set("NET");
        m_result.locLAT.set(55.0340488);
        m_result.locLNG.set(-1.4641625);

        // measurement values
        m_result.Isc.set("3.82");
        m_result.Voc.set("60.7");
        m_result.Irr.set("788.7");
        m_result.TempCell.set("32.95");
        m_result.TempAmbient.set("24.68");
        m_result.Vmpp.set("49.44");
        m_result.Impp.set("3.42");
        m_result.FillFactor.set("71.88");


        // module data
        m_result.ModuleNames.set("Solar STP080");
        // The string is recorded as having three modules of the type named above.
        m_result.NoOfModules.set(3);
        m_result.VersionNFC.set(0);
    }



    /**
     * The datasheet values for that module type are stored as a separate row by `saveResults`.
     */
    private void completeModule(){
        m_moduleData.description.set("Solar STP080");
        m_moduleData.Voc.set(21.6);
        m_moduleData.Isc.set(4.89);
        m_moduleData.Vmp.set(17.9);
        m_moduleData.Imp.set(4.36);
        m_moduleData.alpha.set(0.0);
        m_moduleData.delta.set(0.085);
        m_moduleData.beta.set(-0.1);

    }

    private final Context m_context;

    /**
     * This list is parallel to `curveVData`, and both hold 49 values. Current falls from 3.81 to
     * 0.03244 while voltage rises from 4.442 to 60.53. These endpoints lie close to the Isc of
     * 3.82 and the Voc of 60.7 set above.
     */
    private static final ArrayList<Double> curveIData = new ArrayList<>(Arrays.asList(3.81, 3.81, 3.81, 3.81, 3.81, 3.81, 3.81, 3.796, 3.7609, 3.7369, 3.72603, 3.6968, 3.6574, 3.6396, 3.6185, 3.5982, 3.5747, 3.5366, 3.4956, 3.4445, 3.40965, 3.3662, 3.3167, 3.2851, 3.1881, 3.1127, 3.0235, 2.9456, 2.8576, 2.7854, 2.6945, 2.62315, 2.46333, 2.3233, 2.1652, 2.03743, 1.8906, 1.77094, 1.63465, 1.5125, 1.407, 1.179952, 0.98931, 0.80596, 0.65102, 0.50743, 0.29001, 0.14724, 0.03244));
    private static final ArrayList<Double> curveVData = new ArrayList<>(Arrays.asList(4.442, 4.629, 5.22, 8.206, 11.18, 14.48, 29.12, 34.92, 40.26, 43.86, 44.65, 45.41, 46.36, 46.74, 47.12, 47.44, 47.74, 48.24, 48.73, 49.19, 49.55, 49.91, 50.25, 50.55, 51.15, 51.66, 52.12, 52.55, 52.94, 53.29, 53.64, 53.96, 54.54, 55.06, 55.52, 55.95, 56.36, 56.72, 57.05, 57.36, 57.66, 58.18, 58.62, 59.01, 59.35, 59.64, 60.06, 60.34, 60.53));

    private void saveResults(){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String datetime = simpleDateFormat.format(new Date());
        m_result.datetime.set(datetime);
        // The loop length comes from the voltage list, so the current list must not be shorter.
        for (int ii = 0; ii<curveVData.size(); ii++){
            ResultsDataSource dataSource = new ResultsDataSource(m_context);
            dataSource.open();
            // The id is taken from the record, so `completeResult` must have run first, or the
            // points carry whatever id the record holds by default.
            m_CurveResult.pvresultId.set(m_result.uuid.get());
            m_CurveResult.CI.set(curveIData.get(ii));
            m_CurveResult.CV.set(curveVData.get(ii));
            // The CG column is set to 0.0 on every point.
            m_CurveResult.CG.set(0.0);
            dataSource.createCurve(m_CurveResult);
            dataSource.close();
            m_CurveResult = new CurveResults();
        }

        // The module row is written between the curve rows and the record row, each through its
        // own short-lived open/close pair.
        ModuleDatabase moduleDatabase = new ModuleDatabase(m_context);
        moduleDatabase.open();
        moduleDatabase.create(m_moduleData);
        moduleDatabase.close();

        ResultsDataSource res = new ResultsDataSource(m_context);
        res.open();
        res.create(m_result);
        res.close();

    }


}
