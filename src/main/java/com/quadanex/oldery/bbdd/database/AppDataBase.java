/*
 * Holds the SQL for the APP table, one row per package name with an ordering number and an
 * autoincrement key. HelperDataBase runs the create statement on a fresh database, the update list
 * on every upgrade and the insert list after creation.
 */
package com.quadanex.oldery.bbdd.database;

import java.util.ArrayList;
import java.util.List;

public class AppDataBase{

    public static final String TABLE="APP";

    public class Columns{
        public static final String ID_APP="AP_ID";
        public static final String PACKAGENAME="AP_PACKAGENAME";
        public static final String ORDER="AP_ORDER";
    }

    /**
     * AUTOINCREMENT keeps row ids from being reused after rows are deleted.
     */
    static public String getSQLCreateTable() {
        return String.format("CREATE TABLE %s (" +
                "%s INTEGER PRIMARY KEY AUTOINCREMENT, "+//Columns.ID_APP
                "%s STRING,"+//Columns.PACKAGENAME
                "%s INTEGER" +//Columns.ORDER
              ")",
                TABLE,
                Columns.ID_APP,
                Columns.PACKAGENAME,
                Columns.ORDER);
    }

    static public String getSQLDropTable(){
        return "DROP TABLE IF EXISTS "+ TABLE;
    }

    static public List<String> getSQLUpdates(){
        List<String> listSQLUpdates= new ArrayList<>();
        listSQLUpdates.add("");
        return listSQLUpdates;
    }

    /**
     * Empty, so no apps are seeded when the database is created.
     */
    static public List<String> getSQLInsertData(){
        List<String> listSQLInsertData= new ArrayList<>();
        return listSQLInsertData;
    }

}
