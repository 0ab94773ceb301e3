/*
 * Stores and queries test results and their curve points in the database built by
 * ResultsDBOpenHelper, and keeps the myresults list of chosen result uuids. An instance needs
 * open() before its queries and writes, all of which go through the database field; close()
 * releases it. Results are matched by uuid plus string id on update and lookup, and removing a
 * result also removes curve rows whose pvresultId equals its uuid. findFilteredCurve is static and
 * opens its own connection. Reads go through cursorToList or cursorToListCurve, which map rows by
 * column name and close the cursor.
 */
package com.sydavo.pvlink.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sydavo.core.db.CoreDataSource;
import com.sydavo.pvlink.model.CurveResults;
import com.sydavo.pvlink.model.Results;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResultsDataSource extends CoreDataSource {

    private static final String LOGTAG = "PVAPP";
    /**
     * Built in the constructor and used only by open() and close(); findFilteredCurve builds its
     * own helper.
     */
    private final SQLiteOpenHelper dbhelper;

    /**
     * Null until open() is called; every instance query and write goes through it.
     */
    private SQLiteDatabase database;

    /**
     * Projection for results queries. The constructor also turns it into allColumnsString, so a
     * column added here appears in both.
     */
    private static final String[] allColumns = {
            ResultsDBOpenHelper.COLUMN_RESULTS_ID,
            ResultsDBOpenHelper.COLUMN_UUID,
            ResultsDBOpenHelper.COLUMN_DATETIME,
            ResultsDBOpenHelper.COLUMN_STRING_ID,
            ResultsDBOpenHelper.COLUMN_COMBINER,
            ResultsDBOpenHelper.COLUMN_INVERTER,
            ResultsDBOpenHelper.COLUMN_SITE,
            ResultsDBOpenHelper.COLUMN_TESTER_NUMBER,
            ResultsDBOpenHelper.COLUMN_PHOTO_FILENAME,
            ResultsDBOpenHelper.COLUMN_LOC_TYPE,
            ResultsDBOpenHelper.COLUMN_LOC_LAT,
            ResultsDBOpenHelper.COLUMN_LOC_LNG,
            ResultsDBOpenHelper.COLUMN_ISC,
            ResultsDBOpenHelper.COLUMN_VOC,
            ResultsDBOpenHelper.COLUMN_IRR,
            ResultsDBOpenHelper.COLUMN_TEMP_CELL,
            ResultsDBOpenHelper.COLUMN_TEMP_AMBIENT,
            ResultsDBOpenHelper.COLUMN_VMPP,
            ResultsDBOpenHelper.COLUMN_IMPP,
            ResultsDBOpenHelper.COLUMN_FILL_FACTOR,
            ResultsDBOpenHelper.COLUMN_TEST_RESULT,
            ResultsDBOpenHelper.COLUMN_MODULE_NAME,
            ResultsDBOpenHelper.COLUMN_STRING_NUMBER,
            ResultsDBOpenHelper.COLUMN_VERSION_NFC
    };

    /**
     * COLUMN_CG resolves to "Irr", so this projection reads the Irr column, which
     * cursorToListCurve then finds through COLUMN_IRR.
     */
    private static final String[] allCurve = {
            ResultsDBOpenHelper.COLUMN_CURVE_ID,
            ResultsDBOpenHelper.COLUMN_RESULTS_ID,
            ResultsDBOpenHelper.COLUMN_CV,
            ResultsDBOpenHelper.COLUMN_CI,
            ResultsDBOpenHelper.COLUMN_CG
    };

    /**
     * Static and rebuilt by every constructor, so findMyResults and existsRecord depend on some
     * ResultsDataSource having been constructed. Qualifying each column with the table name keeps
     * uuid from being ambiguous in the join, because myresults also has a uuid column.
     */
    public static String allColumnsString;


    public ResultsDataSource(Context context){
        dbhelper = new ResultsDBOpenHelper(context);
        // Arrays.toString gives "[pvresultId, uuid, ...]"; dropping the brackets, turning each
        // comma into ",pvresults." and prefixing "pvresults." gives
        // "pvresults.pvresultId,pvresults. uuid,...", with the space after each comma kept.
        allColumnsString = ResultsDBOpenHelper.TABLE_RESULTS + "." +
                (Arrays.toString(allColumns).replace("[", "").replace("]", "").replace(",", ","+ResultsDBOpenHelper.TABLE_RESULTS+"."));

    }

    /**
     * Must run before any instance query or write; later calls get the helper's already open
     * database.
     */
    public void open(){
        Log.i(LOGTAG,"Database opened");
        database = dbhelper.getWritableDatabase();
    }

    /**
     * Closes the helper's database while the field keeps its reference, so open() is needed again
     * before further use.
     */
    public void close(){
        Log.i(LOGTAG, "Database closed");
        dbhelper.close();
    }

    /**
     * Inserts one pvresults row and returns the same object with resultId replaced by the new row
     * id, or by -1 when SQLiteDatabase.insert fails. Any resultId already set is also sent as
     * pvresultId.
     */
    public Results create(Results results){
        ContentValues values = new ContentValues();
        values.put(ResultsDBOpenHelper.COLUMN_RESULTS_ID, results.resultId.get());
        values.put(ResultsDBOpenHelper.COLUMN_UUID, results.uuid.get());
        values.put(ResultsDBOpenHelper.COLUMN_DATETIME, results.datetime.get());
        values.put(ResultsDBOpenHelper.COLUMN_STRING_ID, results.stringID.get());
        values.put(ResultsDBOpenHelper.COLUMN_COMBINER, results.combiner.get());
        values.put(ResultsDBOpenHelper.COLUMN_INVERTER, results.inverter.get());
        values.put(ResultsDBOpenHelper.COLUMN_SITE, results.site.get());
        values.put(ResultsDBOpenHelper.COLUMN_TESTER_NUMBER, results.testerNumber.get());
        values.put(ResultsDBOpenHelper.COLUMN_PHOTO_FILENAME, results.photoFilename.get());
        values.put(ResultsDBOpenHelper.COLUMN_LOC_TYPE, results.locType.get());
        values.put(ResultsDBOpenHelper.COLUMN_LOC_LAT, results.locLAT.get());
        values.put(ResultsDBOpenHelper.COLUMN_LOC_LNG, results.locLNG.get());
        values.put(ResultsDBOpenHelper.COLUMN_ISC, results.Isc.get());
        values.put(ResultsDBOpenHelper.COLUMN_VOC, results.Voc.get());
        values.put(ResultsDBOpenHelper.COLUMN_IRR, results.Irr.get());  // Irradiance in database
        values.put(ResultsDBOpenHelper.COLUMN_TEMP_CELL, results.TempCell.get());
        values.put(ResultsDBOpenHelper.COLUMN_TEMP_AMBIENT, results.TempAmbient.get());
        values.put(ResultsDBOpenHelper.COLUMN_VMPP, results.Vmpp.get());
        values.put(ResultsDBOpenHelper.COLUMN_IMPP, results.Impp.get());
        values.put(ResultsDBOpenHelper.COLUMN_FILL_FACTOR, results.FillFactor.get());
        values.put(ResultsDBOpenHelper.COLUMN_TEST_RESULT, results.testResult.get());
        values.put(ResultsDBOpenHelper.COLUMN_MODULE_NAME, results.ModuleNames.get());
        values.put(ResultsDBOpenHelper.COLUMN_STRING_NUMBER,results.NoOfModules.get());
        values.put(ResultsDBOpenHelper.COLUMN_VERSION_NFC,results.VersionNFC.get());
        long insertid = database.insert(ResultsDBOpenHelper.TABLE_RESULTS, null, values);
        results.resultId.set(insertid);
        return results;
    }

    /**
     * Inserts one curve point and returns it with curveId set to the new row id, or -1 on failure.
     * CG goes into the shared Irr column, and pvresultId is stored exactly as given.
     */
    public CurveResults createCurve(CurveResults results){
        ContentValues values = new ContentValues();
        values.put(ResultsDBOpenHelper.COLUMN_CURVE_ID, results.curveId.get());
        values.put(ResultsDBOpenHelper.COLUMN_RESULTS_ID, results.pvresultId.get());
        values.put(ResultsDBOpenHelper.COLUMN_CV, results.CV.get());
        values.put(ResultsDBOpenHelper.COLUMN_CI, results.CI.get());
        values.put(ResultsDBOpenHelper.COLUMN_IRR, results.CG.get()); //Irradiance in Database
        long insertid = database.insert(ResultsDBOpenHelper.TABLE_CURVERESULTS, null, values);
        results.curveId.set(insertid);
        return results;
    }

    // Updates the result row matching the result's uuid and string id
    public int update(Results results){


        // The row is found by uuid and stringID, as existsRecord tells results apart, so a result
        // sharing the uuid under another string id is left alone. resultId is overwritten along
        // with the other columns.
        ContentValues values = new ContentValues();
        values.put(ResultsDBOpenHelper.COLUMN_RESULTS_ID, results.resultId.get());
        values.put(ResultsDBOpenHelper.COLUMN_UUID, results.uuid.get());
        values.put(ResultsDBOpenHelper.COLUMN_DATETIME, results.datetime.get());
        values.put(ResultsDBOpenHelper.COLUMN_STRING_ID, results.stringID.get());
        values.put(ResultsDBOpenHelper.COLUMN_COMBINER, results.combiner.get());
        values.put(ResultsDBOpenHelper.COLUMN_INVERTER, results.inverter.get());
        values.put(ResultsDBOpenHelper.COLUMN_SITE, results.site.get());
        values.put(ResultsDBOpenHelper.COLUMN_TESTER_NUMBER, results.testerNumber.get());
        values.put(ResultsDBOpenHelper.COLUMN_PHOTO_FILENAME, results.photoFilename.get());
        values.put(ResultsDBOpenHelper.COLUMN_LOC_TYPE, results.locType.get());
        values.put(ResultsDBOpenHelper.COLUMN_LOC_LAT, results.locLAT.get());
        values.put(ResultsDBOpenHelper.COLUMN_LOC_LNG, results.locLNG.get());
        values.put(ResultsDBOpenHelper.COLUMN_ISC, results.Isc.get());
        values.put(ResultsDBOpenHelper.COLUMN_VOC, results.Voc.get());
        values.put(ResultsDBOpenHelper.COLUMN_IRR, results.Irr.get()); // Irradiance
        values.put(ResultsDBOpenHelper.COLUMN_TEMP_CELL, results.TempCell.get());
        values.put(ResultsDBOpenHelper.COLUMN_TEMP_AMBIENT, results.TempAmbient.get());
        values.put(ResultsDBOpenHelper.COLUMN_VMPP, results.Vmpp.get());
        values.put(ResultsDBOpenHelper.COLUMN_IMPP, results.Impp.get());
        values.put(ResultsDBOpenHelper.COLUMN_FILL_FACTOR, results.FillFactor.get());
        values.put(ResultsDBOpenHelper.COLUMN_TEST_RESULT, results.testResult.get());
        values.put(ResultsDBOpenHelper.COLUMN_MODULE_NAME, results.ModuleNames.get());
        values.put(ResultsDBOpenHelper.COLUMN_STRING_NUMBER,results.NoOfModules.get());
        values.put(ResultsDBOpenHelper.COLUMN_VERSION_NFC,results.VersionNFC.get());

        // Returns the number of rows changed, 0 when no row has this uuid and string id.
        return database.update(ResultsDBOpenHelper.TABLE_RESULTS, values, ResultsDBOpenHelper.COLUMN_UUID + " = ? AND " + ResultsDBOpenHelper.COLUMN_STRING_ID + " = ?",
                new String[]{String.valueOf(results.uuid.get()), String.valueOf(results.stringID.get())});
    }

    // Updates the curve row matching the curve id
    public int update(CurveResults results){

        // Every column is rewritten, including curveId with the value it is matched on. The return
        // is the count of rows changed, 0 when no row has that curveId.
        ContentValues values = new ContentValues();
        values.put(ResultsDBOpenHelper.COLUMN_CURVE_ID, results.curveId.get());
        values.put(ResultsDBOpenHelper.COLUMN_RESULTS_ID, results.pvresultId.get());
        values.put(ResultsDBOpenHelper.COLUMN_CV, results.CV.get());
        values.put(ResultsDBOpenHelper.COLUMN_CI, results.CI.get());
        values.put(ResultsDBOpenHelper.COLUMN_IRR, results.CG.get()); //Irradiance in Database

        return database.update(ResultsDBOpenHelper.TABLE_CURVERESULTS, values, ResultsDBOpenHelper.COLUMN_CURVE_ID + " = ?",
                new String[]{String.valueOf(results.curveId.get())});
    }

    /**
     * column is the ORDER BY clause, and null leaves the order to SQLite; needs open() first.
     */
    public List<Results> findAll(String column){
        Cursor cursor = database.query(ResultsDBOpenHelper.TABLE_RESULTS, allColumns, null, null, null, null, column);

        Log.i(LOGTAG,"Returned "+cursor.getCount()+" rows");
        return cursorToList(cursor);
    }

    //Query specifying parameters
    public List<Results> findFiltered(String where, String column){
        // where is raw SQL with no bound arguments, and null returns every row; column orders the
        // rows as in findAll.
        Cursor cursor = database.query(ResultsDBOpenHelper.TABLE_RESULTS,allColumns,where,null,null,null,column);

        Log.i(LOGTAG,"Returned " + cursor.getCount() +" rows");
        return cursorToList(cursor);

    }


    /**
     * Static. Every call creates a new helper and asks it for a writable database, separate from
     * the instance connection, and closes it after reading.
     */
    public static ArrayList<CurveResults> findFilteredCurve(String selection, String column, Context context){
        ResultsDBOpenHelper dbhelper = new ResultsDBOpenHelper(context);
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        Cursor cursor = db.query(ResultsDBOpenHelper.TABLE_CURVERESULTS, allCurve, selection, null, null, null, column);
        Log.i(LOGTAG,"Returned "+cursor.getCount()+" rows");
        // The cursor is read and closed inside cursorToListCurve before the helper is closed on
        // the next line.
        ArrayList<CurveResults> curve = cursorToListCurve(cursor);
        dbhelper.close();
        return curve;

    }


    /**
     * Maps each row to a Results by column name, walking with moveToNext and closing the cursor at
     * the end. No rows give an empty list.
     */
    private List<Results> cursorToList(Cursor cursor){
        List<Results> results = new ArrayList<Results>();
        if (cursor.getCount()>0){
            while(cursor.moveToNext()){
                Results res = new Results();

                res.resultId.set(cursor.getLong(cursor.getColumnIndex(ResultsDBOpenHelper.COLUMN_RESULTS_ID)));
                res.uuid.set(cursor.getString(cursor.getColumnIndex(ResultsDBOpenHelper.COLUMN_UUID)));
                res.datetime.set(cursor.getString(cursor.getColumnIndex(ResultsDBOpenHelper.COLUMN_DATETIME)));
                res.stringID.set(cursor.getString(cursor.getColumnIndex(ResultsDBOpenHelper.COLUMN_STRING_ID)));
                res.combiner.set(cursor.getString(cursor.getColumnIndex(ResultsDBOpenHelper.COLUMN_COMBINER)));
                res.inverter.set(cursor.getString(cursor.getColumnIndex(ResultsDBOpenHelper.COLUMN_INVERTER)));
                res.site.set(cursor.getString(cursor.getColumnIndex(ResultsDBOpenHelper.COLUMN_SITE)));
                res.testerNumber.set(cursor.getString(cursor.getColumnIndex(ResultsDBOpenHelper.COLUMN_TESTER_NUMBER)));
                res.photoFilename.set(cursor.getString(cursor.getColumnIndex(ResultsDBOpenHelper.COLUMN_PHOTO_FILENAME)));
                res.locType.set(cursor.getString(cursor.getColumnIndex(ResultsDBOpenHelper.COLUMN_LOC_TYPE)));
                res.locLAT.set(cursor.getDouble(cursor.getColumnIndex(ResultsDBOpenHelper.COLUMN_LOC_LAT)));
                res.locLNG.set(cursor.getDouble(cursor.getColumnIndex(ResultsDBOpenHelper.COLUMN_LOC_LNG)));
                res.Isc.set(cursor.getString(cursor.getColumnIndex(ResultsDBOpenHelper.COLUMN_ISC)));
                res.Voc.set(cursor.getString(cursor.getColumnIndex(ResultsDBOpenHelper.COLUMN_VOC)));
                res.Irr.set(cursor.getString(cursor.getColumnIndex(ResultsDBOpenHelper.COLUMN_IRR)));
                res.TempCell.set(cursor.getString(cursor.getColumnIndex(ResultsDBOpenHelper.COLUMN_TEMP_CELL)));
                res.TempAmbient.set(cursor.getString(cursor.getColumnIndex(ResultsDBOpenHelper.COLUMN_TEMP_AMBIENT)));
                res.Vmpp.set(cursor.getString(cursor.getColumnIndex(ResultsDBOpenHelper.COLUMN_VMPP)));
                res.Impp.set(cursor.getString(cursor.getColumnIndex(ResultsDBOpenHelper.COLUMN_IMPP)));
                res.FillFactor.set(cursor.getString(cursor.getColumnIndex(ResultsDBOpenHelper.COLUMN_FILL_FACTOR)));
                // testResult is read with getInt although its column is TEXT, so SQLite converts
                // the stored text to an integer.
                res.testResult.set(cursor.getInt(cursor.getColumnIndex(ResultsDBOpenHelper.COLUMN_TEST_RESULT)));
                res.ModuleNames.set(cursor.getString(cursor.getColumnIndex(ResultsDBOpenHelper.COLUMN_MODULE_NAME)));
                res.NoOfModules.set(cursor.getInt(cursor.getColumnIndex(ResultsDBOpenHelper.COLUMN_STRING_NUMBER)));
                res.VersionNFC.set(cursor.getInt(cursor.getColumnIndex(ResultsDBOpenHelper.COLUMN_VERSION_NFC)));
                results.add(res);
            }
        }
        cursor.close();
        return results;

    }

    /**
     * Builds one CurveResults per row, reading CV, CI and the Irr value as doubles from TEXT
     * columns while pvresultId stays a string. Closes the cursor, and no rows give an empty list.
     */
    private static ArrayList<CurveResults> cursorToListCurve(Cursor cursor){
        ArrayList<CurveResults> results = new ArrayList<CurveResults>();
        if (cursor.getCount()>0){
            while(cursor.moveToNext()){
                CurveResults res = new CurveResults();
                res.curveId.set(cursor.getLong(cursor.getColumnIndex(ResultsDBOpenHelper.COLUMN_CURVE_ID)));
                res.pvresultId.set(cursor.getString(cursor.getColumnIndex(ResultsDBOpenHelper.COLUMN_RESULTS_ID)));
                res.CV.set(cursor.getDouble(cursor.getColumnIndex(ResultsDBOpenHelper.COLUMN_CV)));
                res.CI.set(cursor.getDouble(cursor.getColumnIndex(ResultsDBOpenHelper.COLUMN_CI)));
                res.CG.set(cursor.getDouble(cursor.getColumnIndex(ResultsDBOpenHelper.COLUMN_IRR)));
                results.add(res);
            }
        }
        cursor.close();
        return results;
    }

    //-----------------My Results Methods----------------------------------------------

    public boolean addToMyResults(Results results) {
        ContentValues values = new ContentValues();
        values.put(ResultsDBOpenHelper.COLUMN_UUID,results.uuid.get());
        long insertid = database.insert(ResultsDBOpenHelper.TABLE_MYRESULTS,null,values);
        return insertid != -1;
    }

    /**
     * Deletes every pvresults row with this uuid and every curve row whose pvresultId equals the
     * uuid, but leaves myresults alone. Returns true only when exactly one result row went: two
     * rows sharing the uuid under different string ids are both deleted and the call returns
     * false.
     */
    public boolean removeFromResults(Results result) {
        String where = ResultsDBOpenHelper.COLUMN_UUID + " = ?";
        String whereCurve = ResultsDBOpenHelper.COLUMN_RESULTS_ID + " = ?";
        String[] whereArgs = new String[]{String.valueOf(result.uuid.get())};
        int deletedResults = database.delete(ResultsDBOpenHelper.TABLE_RESULTS,where,whereArgs);
        // The count from the curve delete is ignored, so a result with no curve points still
        // returns true.
        database.delete(ResultsDBOpenHelper.TABLE_CURVERESULTS,whereCurve,whereArgs);
        return (deletedResults == 1);
    }

    /**
     * At most one row can match since uuid is the key, so true means the uuid was listed and is
     * now removed; the result itself stays in pvresults.
     */
    public boolean removeFromMyResults(Results result) {
        String where = ResultsDBOpenHelper.COLUMN_UUID + " = ?";
        int deletedResults = database.delete(ResultsDBOpenHelper.TABLE_MYRESULTS,where,
                new String[]{String.valueOf(result.uuid.get())});
        return (deletedResults == 1);
    }

    /**
     * Empties pvresults and pvcurveresults, while myresults keeps its uuids, which then match
     * nothing in findMyResults.
     */
    public boolean removeAllResults(){
        int deletedAll = database.delete(ResultsDBOpenHelper.TABLE_RESULTS, null, null);
        database.delete(ResultsDBOpenHelper.TABLE_CURVERESULTS,null,null);
        // true when any result row was deleted.
        return (deletedAll > 0);


    }

    // NOTE -- ONLY SUPPORTS columns that are unique to table ResultsDBOpenHelper.TABLE_RESULTS
    public List<Results> findMyResults(String column){
        // The inner join keeps only results whose uuid is in myresults, one row per matching
        // pvresults row. column is pasted into ORDER BY as raw SQL text.
        String MY_QUERY =
                 "SELECT " + allColumnsString
            + " FROM " + ResultsDBOpenHelper.TABLE_RESULTS
                + " JOIN "+ResultsDBOpenHelper.TABLE_MYRESULTS +" ON "
                + ResultsDBOpenHelper.TABLE_RESULTS +"."+ ResultsDBOpenHelper.COLUMN_UUID +" = "
                + ResultsDBOpenHelper.TABLE_MYRESULTS +"."+ ResultsDBOpenHelper.COLUMN_UUID +" ORDER BY " + column;
        Cursor cursor = database.rawQuery(MY_QUERY,null);


        Log.i(LOGTAG,"Returned " +cursor.getCount()+" rows");

        return cursorToList(cursor);
    }

    // Checks for a result matching both uuid and string id
    public boolean existsRecord(String uuid, String stringId) {

        // uuid and stringId are bound as arguments, and only the row count of the full projection
        // is used.
        String MY_QUERY = "SELECT " + allColumnsString +" FROM "
                + ResultsDBOpenHelper.TABLE_RESULTS
                + " WHERE " + ResultsDBOpenHelper.COLUMN_UUID
                + " = ? AND " + ResultsDBOpenHelper.COLUMN_STRING_ID + " = ?";
        Cursor cursor = database.rawQuery(MY_QUERY,
                new String[]{String.valueOf(uuid), String.valueOf(stringId)});
        // Both branches close the cursor before returning.
        if(cursor.getCount()>0){
            cursor.close();
            return true;
        }
        else{
            cursor.close();
            return false;
        }
    }

}
