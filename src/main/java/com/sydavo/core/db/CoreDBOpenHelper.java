/*
 * Lets each database of the app supply only its schema steps: SQLiteOpenHelper calls onCreate when
 * the database file is first created and onUpgrade when the stored version is lower than the one
 * given, and both pass straight to the subclass.
 */
package com.sydavo.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens a database of the app; creating and upgrading it is left to the subclass.
 */
public abstract class CoreDBOpenHelper extends SQLiteOpenHelper {

    public CoreDBOpenHelper(Context context, String name, int version) {
        // A null cursor factory makes queries return the platform's default cursors.
        super(context, name, null, version);
    }

    public abstract void createDatabase(SQLiteDatabase database);

    public abstract void updateDatabase(SQLiteDatabase database, int oldVersion, int newVersion);

    @Override
    public void onCreate(SQLiteDatabase database) {
        createDatabase(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        updateDatabase(database, oldVersion, newVersion);
    }
}
