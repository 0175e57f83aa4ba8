/*
 * Holds the SQL for the WIDGET table, which stores widget ids under an autoincrement row key.
 * HelperDataBase creates the table on a fresh database and, on every upgrade, drops and recreates
 * it empty through getSQLUpdates; no rows are seeded.
 */
package com.quadanex.oldery.bbdd.database;

import java.util.ArrayList;
import java.util.List;

public class WidgetDataBase{

    public static final String TABLE="WIDGET";

    public class Columns{
        public static final String ID="WG_ID";
        public static final String ID_WIDGET="WG_WIDGETID";
    }

    /**
     * Two slots follow the table name: the row key and the stored widget id.
     */
    static public String getSQLCreateTable() {
        return String.format("CREATE TABLE %s (" +
                        "%s INTEGER PRIMARY KEY AUTOINCREMENT, "+//Columns.ID
                        "%s INTEGER"+//Columns.ID_WIDGET
                        ")",
                TABLE,
                Columns.ID,
                Columns.ID_WIDGET);
    }

    static public String getSQLDropTable(){
        return "DROP TABLE IF EXISTS "+ TABLE;
    }

    static public List<String> getSQLUpdates(){
        List<String> listSQLUpdates= new ArrayList<>();
        listSQLUpdates.add(getSQLDropTable());
        listSQLUpdates.add(getSQLCreateTable());
        return listSQLUpdates;
    }

    static public List<String> getSQLInsertData(){
        List<String> listSQLInsertData= new ArrayList<>();
        return listSQLInsertData;
    }
}
