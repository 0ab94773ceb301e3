/*
 * Supplies modules.db at version 1 through SQLiteAssetHelper, which copies a prebuilt database
 * from the app's assets instead of creating tables in code.
 */
package com.sydavo.pvlink.db;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class ModuleDatabaseDBOpenHelper extends SQLiteAssetHelper {

    private static final String DATABASE_NAME = "modules.db";
    private static final int DATABASE_VERSION = 1;


    public ModuleDatabaseDBOpenHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

}
