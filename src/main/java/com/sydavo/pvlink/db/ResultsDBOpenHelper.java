/*
 * Defines the schema of the test results database: column names, CREATE TABLE text for three
 * tables, and the upgrade step that adds VersionNFC. pvresults holds one row per result,
 * pvcurveresults holds curve points carrying a pvresultId text column, and myresults keeps a set
 * of uuids. The column constants are public because ResultsDataSource builds its projections,
 * filters and joins from them.
 */
package com.sydavo.pvlink.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.sydavo.core.db.CoreDBOpenHelper;

public class ResultsDBOpenHelper extends CoreDBOpenHelper {

    private static final String LOGTAG = "PVAPP";

    public static final String TABLE_RESULTS = "pvresults";
    /**
     * Same name as COLUMN_RESULTS_ID, so both constants refer to one column.
     */
    public static final String COLUMN_ID = "pvresultId";
    public static final String COLUMN_RESULTS_ID = "pvresultId";
    public static final String COLUMN_UUID = "uuid";
    public static final String COLUMN_DATETIME = "datetime";
    public static final String COLUMN_STRING_ID = "stringID";
    public static final String COLUMN_COMBINER = "combiner";
    public static final String COLUMN_INVERTER = "inverter";
    public static final String COLUMN_SITE = "site";
    public static final String COLUMN_TESTER_NUMBER = "testerNumber";
    public static final String COLUMN_PHOTO_FILENAME = "photoFilename";
    public static final String COLUMN_LOC_TYPE = "locType";
    public static final String COLUMN_LOC_LAT = "locLAT";
    public static final String COLUMN_LOC_LNG = "locLNG";
    public static final String COLUMN_ISC = "Isc";
    public static final String COLUMN_VOC = "Voc";
    public static final String COLUMN_IRR = "Irr";
    public static final String COLUMN_TEMP_CELL = "TempCell";
    public static final String COLUMN_TEMP_AMBIENT = "TempAmbient";
    public static final String COLUMN_VMPP = "Vmpp";
    public static final String COLUMN_IMPP = "Impp";
    public static final String COLUMN_FILL_FACTOR = "FillFactor";
    public static final String COLUMN_TEST_RESULT = "testResult";
    /**
     * The Java name differs from the stored one: the column is named ModuleId but receives
     * Results.ModuleNames.
     */
    public static final String COLUMN_MODULE_NAME = "ModuleId";
    /**
     * Stored as ModulesNumber and filled from Results.NoOfModules.
     */
    public static final String COLUMN_STRING_NUMBER = "ModulesNumber";
    public static final String COLUMN_VERSION_NFC = "VersionNFC";
    /**
     * Resolves to "Irr", the same column as COLUMN_IRR; the curve table keeps its CG values in
     * that Irr column.
     */
    public static final String COLUMN_CG = "Irr";

    public static final String TABLE_CURVERESULTS = "pvcurveresults";
    public static final String COLUMN_CURVE_ID = "curveId";
    public static final String COLUMN_CV = "CV";
    public static final String COLUMN_CI = "CI";

    public static final String TABLE_MYRESULTS = "myresults";


    private static final String DATABASE_NAME = "pv200results.db";
    /**
     * Version 9 is the first schema with VersionNFC; updateDatabase adds that column to databases
     * from older versions.
     */
    private static final int DATABASE_VERSION = 9;

    /**
     * Measurement values are TEXT and only the coordinates are REAL. VersionNFC is part of the
     * fresh schema, so a database created at version 9 already has it without the ALTER step.
     */
    private static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_RESULTS + " ("
                    + COLUMN_RESULTS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_UUID + " TEXT, "
                    + COLUMN_DATETIME + " DATETIME, "
                    + COLUMN_STRING_ID + " TEXT, "
                    + COLUMN_COMBINER + " TEXT, "
                    + COLUMN_INVERTER + " TEXT, "
                    + COLUMN_SITE + " TEXT, "
                    + COLUMN_TESTER_NUMBER + " TEXT, "
                    + COLUMN_PHOTO_FILENAME + " TEXT, "
                    + COLUMN_LOC_TYPE + " TEXT, "
                    + COLUMN_LOC_LAT + " REAL, "
                    + COLUMN_LOC_LNG + " REAL, "
                    + COLUMN_ISC + " TEXT, "
                    + COLUMN_VOC + " TEXT, "
                    + COLUMN_IRR + " TEXT, "
                    + COLUMN_TEMP_CELL + " TEXT, "
                    + COLUMN_TEMP_AMBIENT + " TEXT, "
                    + COLUMN_VMPP + " TEXT, "
                    + COLUMN_IMPP + " TEXT, "
                    + COLUMN_FILL_FACTOR + " TEXT, "
                    + COLUMN_TEST_RESULT + " TEXT, "
                    + COLUMN_MODULE_NAME + " TEXT, "
                    + COLUMN_STRING_NUMBER + " INTEGER, "
                    + COLUMN_VERSION_NFC + " INTEGER "
                    + ")";

    /**
     * pvresultId here is plain TEXT, not a key, and ResultsDataSource deletes curve rows by
     * matching it to a result's uuid.
     */
    private static final String TABLE_CURVE_CREATE =
            "CREATE TABLE " + TABLE_CURVERESULTS + " ("
                    + COLUMN_CURVE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_RESULTS_ID + " TEXT, "
                    + COLUMN_CV + " TEXT, "
                    + COLUMN_CI + " TEXT, "
                    + COLUMN_IRR + " TEXT "
                    + ")";

    /**
     * uuid is the primary key, so each uuid can appear at most once and a second insert of it
     * fails.
     */
    private static final String TABLE_MYRESULTS_CREATE =
            "CREATE TABLE " + TABLE_MYRESULTS + " ("
                    + COLUMN_UUID + " TEXT PRIMARY KEY)";


    public ResultsDBOpenHelper(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);
    }

    /**
     * DEFAULT 0 gives rows that exist before the upgrade a VersionNFC of 0 instead of NULL.
     */
    private static final String DATABASE_UPDATE_VERSION_9 = "ALTER TABLE " + TABLE_RESULTS
            + " ADD COLUMN " + COLUMN_VERSION_NFC + " INTEGER DEFAULT 0;";


    @Override
    public void createDatabase(SQLiteDatabase database) {
        // No table has a foreign key, so the three statements do not depend on their order.
        database.execSQL(TABLE_CREATE);
        database.execSQL(TABLE_CURVE_CREATE);
        database.execSQL(TABLE_MYRESULTS_CREATE);
        Log.i(LOGTAG, "Table has been created");
    }

    @Override
    public void updateDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A database older than version 9 gets only this ALTER step, and one already at 9 is left
        // as it is.
        if (oldVersion < 9) {
            db.execSQL(DATABASE_UPDATE_VERSION_9);
        }

    }
}
