/*
 * Reads and writes rows of the modules table, one ModuleParameters per row. An instance owns one
 * helper and needs open() before create or update, because both write through the database field
 * that open() sets; close() releases it. The two static finders skip that state: findAllModules
 * queries a database the caller supplies, and findModule opens and closes its own helper. Every
 * read goes through cursorToList, which maps rows by column name and closes the cursor.
 */
package com.sydavo.pvlink.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sydavo.core.db.CoreDataSource;
import com.sydavo.pvlink.model.ModuleParameters;

import java.util.ArrayList;

public class ModuleDatabase extends CoreDataSource {

    /**
     * Log tag shared with ResultsDataSource and ResultsDBOpenHelper, so their messages can be
     * filtered together.
     */
    private static final String LOGTAG = "PVAPP";
    public static final String TABLE_MODULE = "modules";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_DESCRIPTION = "Description";
    private static final String COLUMN_ISC = "Isc";
    private static final String COLUMN_VOC = "Voc";
    private static final String COLUMN_IMP = "Imp";
    private static final String COLUMN_VMP = "Vmp";
    private static final String COLUMN_ALPHA = "alpha";
    private static final String COLUMN_BETA = "beta";
    private static final String COLUMN_DELTA = "delta";
    private static final String COLUMN_RS = "Rs";
    /**
     * UserModule and Favourite hold integers that cursorToList turns into booleans, with any value
     * above zero reading as true.
     */
    private static final String COLUMN_USER_MODULE ="UserModule";
    private static final String COLUMN_FAVOURITE = "Favourite";


    /**
     * Built once in the constructor and used only by open() and close(); the static finders do not
     * touch it.
     */
    private final SQLiteOpenHelper dbhelper;

    /**
     * Null until open() runs, so create and update need open() first.
     */
    private SQLiteDatabase database;

    /**
     * Projection for every module query. cursorToList finds each column by name, so any column it
     * reads must be listed here.
     */
    public static final String[] allColumns = {
            COLUMN_ID,
            COLUMN_DESCRIPTION,
            COLUMN_ISC,
            COLUMN_VOC,
            COLUMN_IMP,
            COLUMN_VMP,
            COLUMN_ALPHA,
            COLUMN_BETA,
            COLUMN_DELTA,
            COLUMN_RS,
            COLUMN_USER_MODULE,
            COLUMN_FAVOURITE,
    };



    /**
     * Only builds the helper; no database is opened until open().
     */
    public ModuleDatabase(Context context){
        dbhelper = new ModuleDatabaseDBOpenHelper(context);

    }

    /**
     * Inserts one row from the module and returns the same object with moduleId replaced by the
     * new row id. The module's current moduleId is written to _id as well. SQLiteDatabase.insert
     * returns -1 when the insert fails, and that -1 is then stored as moduleId.
     */
    public ModuleParameters create(ModuleParameters module){
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, module.moduleId.get());
        values.put(COLUMN_DESCRIPTION, module.description.get());
        values.put(COLUMN_ISC, module.Isc.get());
        values.put(COLUMN_VOC, module.Voc.get());
        values.put(COLUMN_IMP, module.Imp.get());
        values.put(COLUMN_VMP, module.Vmp.get());
        values.put(COLUMN_ALPHA, module.alpha.get());
        values.put(COLUMN_BETA, module.beta.get());
        values.put(COLUMN_DELTA, module.delta.get());
        values.put(COLUMN_RS, module.Rs.get());
        values.put(COLUMN_USER_MODULE, module.UserModule.get());
        values.put(COLUMN_FAVOURITE, module.Favourite.get());
        long insertid = database.insert(TABLE_MODULE, null, values);
        module.moduleId.set(insertid);
        return module;
    }

    /**
     * Rewrites every column of the row whose _id equals moduleId and returns the number of rows
     * changed, 0 when no row has that id. _id is set to the same value it is matched on, so the
     * key itself does not change.
     */
    public int update(ModuleParameters module) {


        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, module.moduleId.get());
        values.put(COLUMN_DESCRIPTION, module.description.get());
        values.put(COLUMN_ISC, module.Isc.get());
        values.put(COLUMN_VOC, module.Voc.get());
        values.put(COLUMN_IMP, module.Imp.get());
        values.put(COLUMN_VMP, module.Vmp.get());
        values.put(COLUMN_ALPHA, module.alpha.get());
        values.put(COLUMN_BETA, module.beta.get());
        values.put(COLUMN_DELTA, module.delta.get());
        values.put(COLUMN_RS, module.Rs.get());
        values.put(COLUMN_USER_MODULE, module.UserModule.get());
        values.put(COLUMN_FAVOURITE, module.Favourite.get());

        return database.update(TABLE_MODULE, values, COLUMN_ID + " = ?",
                new String[]{String.valueOf(module.moduleId.get())});
    }

    /**
     * column is passed as the ORDER BY clause, and null leaves the order to SQLite. The caller
     * owns db and its lifetime, while cursorToList closes the cursor.
     */
    public static ArrayList<ModuleParameters> findAllModules(String column,SQLiteDatabase db){
        Cursor cursor = db.query(TABLE_MODULE, allColumns, null, null, null, null, column);

        Log.i(LOGTAG,"Returned "+cursor.getCount()+" rows");
        return cursorToList(cursor);
    }

    /**
     * Walks the cursor with moveToNext from before the first row, building one ModuleParameters
     * per row, then closes it, so the cursor cannot be reused afterwards. A cursor with no rows
     * gives an empty list, not null.
     */
    private static ArrayList<ModuleParameters> cursorToList(Cursor cursor){
        ArrayList<ModuleParameters> modules = new ArrayList<>();
        if (cursor.getCount()>0){
            while(cursor.moveToNext()){
                ModuleParameters module = new ModuleParameters();
                module.moduleId.set(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
                module.description.set(cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPTION)));
                module.Isc.set(cursor.getDouble(cursor.getColumnIndex(COLUMN_ISC)));
                module.Voc.set(cursor.getDouble(cursor.getColumnIndex(COLUMN_VOC)));
                module.Imp.set(cursor.getDouble(cursor.getColumnIndex(COLUMN_IMP)));
                module.Vmp.set(cursor.getDouble(cursor.getColumnIndex(COLUMN_VMP)));
                module.alpha.set(cursor.getDouble(cursor.getColumnIndex(COLUMN_ALPHA)));
                module.beta.set(cursor.getDouble(cursor.getColumnIndex(COLUMN_BETA)));
                module.delta.set(cursor.getDouble(cursor.getColumnIndex(COLUMN_DELTA)));
                module.Rs.set(cursor.getDouble(cursor.getColumnIndex(COLUMN_RS)));
                // Flags are stored as integers: 1 reads as true, and 0 or any negative value reads
                // as false.
                module.UserModule.set(cursor.getInt(cursor.getColumnIndex(COLUMN_USER_MODULE)) > 0);
                module.Favourite.set(cursor.getInt(cursor.getColumnIndex(COLUMN_FAVOURITE)) > 0);
                modules.add(module);
            }
        }
        cursor.close();
        return modules;

    }

    /**
     * selection is raw WHERE text with no bound arguments. Each call builds its own helper from
     * the context, so open() is not needed first, and closes it after reading.
     */
    public static ArrayList<ModuleParameters> findModule(String selection, String column, Context context){
        ModuleDatabaseDBOpenHelper dbhelper = new ModuleDatabaseDBOpenHelper(context);
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        Cursor cursor = db.query(TABLE_MODULE, allColumns, selection, null, null, null, column);
        Log.i(LOGTAG,"Returned "+cursor.getCount()+" rows");

        ArrayList<ModuleParameters> modules = cursorToList(cursor);
        // The cursor was already read and closed in cursorToList, so closing the helper here loses
        // none of the returned rows.
        dbhelper.close();
        return modules;
    }

    /**
     * getWritableDatabase opens the file on the first call and hands back the helper's already
     * open database on later ones.
     */
    public void open(){
        Log.i(LOGTAG,"Database opened");
        database = dbhelper.getWritableDatabase();
    }

    /**
     * Closes the helper and its database, but the database field keeps its reference, so open() is
     * needed again before further writes.
     */
    public void close(){
        Log.i(LOGTAG, "Database closed");
        dbhelper.close();
    }
}
