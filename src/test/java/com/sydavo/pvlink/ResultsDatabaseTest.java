/*
 * Robolectric tests of ResultsDataSource against the app's SQLite results database. They cover the
 * upgrade from a hand-built version 8 file, the my-results list with its joins and removals, and
 * updating and clearing rows. Each test opens its own data source on the application context,
 * seeds rows through create or raw SQL, and closes the source at the end. The result() helper
 * builds the minimal Results row these tests need: uuid, string ID and fill factor.
 */
package com.sydavo.pvlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sydavo.pvlink.db.ResultsDataSource;
import com.sydavo.pvlink.model.CurveResults;
import com.sydavo.pvlink.model.Results;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultsDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Collects the string IDs in query order, so the comparisons check ordering as well as
     * membership.
     */
    private static List<String> ids(List<Results> results) {
        List<String> ids = new ArrayList<>();
        for (Results result : results) {
            ids.add(result.stringID.get());
        }
        return ids;
    }

    private static Results result(String uuid, String stringID, String fillFactor) {
        Results result = new Results();
        result.uuid.set(uuid);
        result.stringID.set(stringID);
        result.FillFactor.set(fillFactor);
        return result;
    }

    @Test
    public void aVersion8DatabaseGainsVersionNfcWhenOpened() {
        // The file name is the one ResultsDataSource opens, so the upgrade runs on this hand-made
        // file.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("pv200results.db"), null);
        // This version 8 schema has no VersionNFC column; the column has to appear when the
        // database is opened.
        old.execSQL("CREATE TABLE pvresults (pvresultId INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, datetime DATETIME, stringID TEXT,"
                + " combiner TEST, inverter TEXT, site TEXT, testerNumber TEXT, photoFilename TEXT, locType TEXT, locLAT REAL,"
                + " locLNG REAL, Isc TEXT, Voc TEXT, Irr TEXT, TempCell TEXT, TempAmbient TEXT, Vmpp TEXT, Impp TEXT,"
                + " FillFactor TEXT, testResult TEXT, ModuleId TEXT, ModulesNumber INTEGER)");
        old.execSQL("CREATE TABLE pvcurveresults (curveId INTEGER PRIMARY KEY AUTOINCREMENT, pvresultId TEXT, CV TEXT, CI TEXT, Irr TEXT)");
        old.execSQL("CREATE TABLE myresults (uuid TEXT PRIMARY KEY)");
        old.execSQL("INSERT INTO pvresults (uuid, stringID, FillFactor) VALUES ('old', 'S1', '75')");
        // Marking the file as version 8 makes the next open through ResultsDataSource upgrade it.
        old.setVersion(8);
        old.close();

        ResultsDataSource datasource = new ResultsDataSource(context);
        datasource.open();
        List<Results> results = datasource.findAll(null);
        assertEquals(1, results.size());
        // The row written before the upgrade reads back with VersionNFC 0.
        assertEquals(0, (int) results.get(0).VersionNFC.get());
        Results nfc = result("new", "S2", "70");
        nfc.VersionNFC.set(1);
        datasource.create(nfc);
        assertEquals(1, (int) datasource.findFiltered("uuid = 'new'", null).get(0).VersionNFC.get());
        datasource.close();
        // Flags 0 open the file read-write; the stored version must now be 9.
        SQLiteDatabase upgraded = SQLiteDatabase.openDatabase(context.getDatabasePath("pv200results.db").getPath(), null, 0);
        assertEquals(9, upgraded.getVersion());
        upgraded.close();
    }

    @Test
    public void myResultsJoinExistsRecordAndRemovals() {
        ResultsDataSource datasource = new ResultsDataSource(context);
        datasource.open();
        // a has a fill factor of 59.9 and one curve point; b has a fill factor of 60.
        Results a = datasource.create(result("a", "S2", "59.9"));
        Results b = datasource.create(result("b", "S1", "60"));
        CurveResults point = new CurveResults();
        point.pvresultId.set("a");
        point.CV.set(1.0);
        point.CI.set(2.0);
        point.CG.set(800.0);
        datasource.createCurve(point);

        // The bound is inclusive: 60 passes and 59.9 does not.
        assertEquals(List.of("S1"), ids(datasource.findFiltered("FillFactor >= 60", "stringID ASC")));
        assertTrue(datasource.addToMyResults(a));
        // Adding the same result a second time returns false and adds no duplicate row.
        assertFalse(datasource.addToMyResults(a));
        assertTrue(datasource.addToMyResults(b));
        assertEquals(List.of("S1", "S2"), ids(datasource.findMyResults("stringID ASC")));

        // existsRecord matches only when uuid and string ID belong to the same row. A null uuid
        // matches nothing.
        assertTrue(datasource.existsRecord("a", "S2"));
        assertFalse(datasource.existsRecord("a", "S1"));
        assertFalse(datasource.existsRecord(null, "S2"));

        assertTrue(datasource.removeFromMyResults(b));
        // Removing a result that is not in my results returns false.
        assertFalse(datasource.removeFromMyResults(b));
        assertEquals(List.of("S2"), ids(datasource.findMyResults("stringID ASC")));
        // Deleting a result also deletes its curve points and takes it out of my results, while b
        // stays among all results.
        assertTrue(datasource.removeFromResults(a));
        assertFalse(datasource.removeFromResults(a));
        assertEquals(0, ResultsDataSource.findFilteredCurve("pvresultId = 'a'", null, context).size());
        assertEquals(List.of(), ids(datasource.findMyResults("stringID ASC")));
        assertEquals(List.of("S1"), ids(datasource.findAll(null)));
        datasource.close();
    }

    @Test
    public void anUpdateChangesOnlyItsOwnResultAndClearingReportsSuccess() {
        ResultsDataSource datasource = new ResultsDataSource(context);
        datasource.open();
        // Results of one measurement under two string IDs, as an import may store them.
        Results first = result("same", "S1", "60");
        first.combiner.set("007");
        datasource.create(first);
        datasource.create(result("same", "S2", "70"));
        first.FillFactor.set("65");
        // The update reports one changed row. The S2 row shares the uuid yet keeps its fill factor
        // of 70, and the combiner "007" keeps its leading zeros as text.
        assertEquals(1, datasource.update(first));
        List<Results> rows = datasource.findAll("stringID ASC");
        assertEquals("65", rows.get(0).FillFactor.get());
        assertEquals("007", rows.get(0).combiner.get());
        assertEquals("70", rows.get(1).FillFactor.get());
        // Clearing reports true, and afterwards no row remains.
        assertTrue(datasource.removeAllResults());
        assertEquals(List.of(), datasource.findAll(null));
        datasource.close();
    }
}
