/*
 * Holds the process-wide SQLite connection and the helper that opened it, created on the first
 * request and then handed to every BaseDataAccess subclass.
 */
package com.quadanex.oldery.bbdd.dataaccess.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quadanex.oldery.bbdd.database.helper.HelperDataBase;

public class StaticDataAccess {
    private static SQLiteDatabase sqLiteDatabase;
    private static HelperDataBase helperDataBase;

    // Opens the database once and shares it across all data access objects
    public static SQLiteDatabase getSqLiteDatabase(Context context){
        if (sqLiteDatabase == null) {
            helperDataBase= new HelperDataBase(context);
            sqLiteDatabase = helperDataBase.getReadableDatabase();
        }
        return sqLiteDatabase;
    }
}
