/*
 * Opens the app's SQLite database and builds its CONFIG, APP and WIDGET tables from the SQL
 * supplied by the three table classes. On first creation it runs each create statement and then
 * insertData; on a version change it runs each class's update list. Every statement runs in its
 * own try block, so a failing one is printed and skipped while the rest still run.
 */
package com.quadanex.oldery.bbdd.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.quadanex.oldery.bbdd.database.AppDataBase;
import com.quadanex.oldery.bbdd.database.ConfigDataBase;
import com.quadanex.oldery.bbdd.database.WidgetDataBase;

public class HelperDataBase extends SQLiteOpenHelper{

    public static final String DB_NAME ="com.quadanex.oldery.bbdd.database";
    /**
     * Raising this number makes existing installs run onUpgrade the next time the database is
     * opened.
     */
    public static final int DB_VERSION=11;
    /**
     * Kept for the toasts shown in onCreate.
     */
    public Context context;

    public HelperDataBase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context=context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // Separate try blocks: a failure creating one table is printed and ignored, so the others
        // are still created and no exception reaches the caller.
        try {
            sqLiteDatabase.execSQL(ConfigDataBase.getSQLCreateTable());
            Toast.makeText(context, "config create", Toast.LENGTH_LONG).show();
        }
        catch(Exception e){
            e.printStackTrace();
        }

        try {
            sqLiteDatabase.execSQL(AppDataBase.getSQLCreateTable());
            Toast.makeText(context, "app create", Toast.LENGTH_LONG).show();
        }
        catch(Exception e){
            e.printStackTrace();
        }

        try {
            sqLiteDatabase.execSQL(WidgetDataBase.getSQLCreateTable());
            Toast.makeText(context, "widget create", Toast.LENGTH_LONG).show();
        }
        catch(Exception e){
            e.printStackTrace();
        }

        // Runs only after the tables exist, since seed statements insert into them.
        this.insertData(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        for(String SQL : ConfigDataBase.getSQLUpdates()) {
            try {
                sqLiteDatabase.execSQL(SQL);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }

        for(String SQL : AppDataBase.getSQLUpdates()) {
            try {
                sqLiteDatabase.execSQL(SQL);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }

        for(String SQL : WidgetDataBase.getSQLUpdates()) {
            try {
                sqLiteDatabase.execSQL(SQL);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    public void insertData(SQLiteDatabase db){

        for(String SQL : ConfigDataBase.getSQLInsertData()) {
            try {
                db.execSQL(SQL);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }

        for(String SQL : AppDataBase.getSQLInsertData()) {
            try {
                db.execSQL(SQL);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }

        for(String SQL : WidgetDataBase.getSQLInsertData()) {
            try {
                db.execSQL(SQL);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }

    }

}
