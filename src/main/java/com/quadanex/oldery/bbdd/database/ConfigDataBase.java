/*
 * Holds the SQL for the CONFIG table, a settings row whose columns mirror the fields of
 * ConfigDomain: grid column counts, sizes and on/off flags. HelperDataBase runs getSQLCreateTable
 * on a fresh database and the getSQLUpdates list on every upgrade. getSQLInsertData returns no
 * statements, so the table starts empty.
 */
package com.quadanex.oldery.bbdd.database;

import java.util.ArrayList;
import java.util.List;

public class ConfigDataBase{

    public static final String TABLE="CONFIG";

    /**
     * Column names are public so other classes can build queries against the same names the create
     * statement uses; renaming one changes the schema of new databases only, not of tables that
     * already exist.
     */
    public class Columns{
        public static final String ID_CONFIG="CG_ID";
        public static final String COLUMNS_APPS="CG_COLUMNS_APPS";
        public static final String COLUMNS_CONTACTS="CG_COLUMNS_CONTACTS";
        public static final String SIZE_BUTTONS="CG_SIZE_BUTTONS";
        public static final String SIZE_FONT="CG_SIZE_FONT";
        public static final String INDICATORS_ENABLED="CG_INDICATORS_ENABLED";
        public static final String NOTIFICATIONS_ENABLED="CG_NOTIFICATIONS_ENABLED";
        public static final String APPSSELECT_ENABLED="CG_APPSSELECT_ENABLED";
        public static final String APPSFAVLABELS_ENABLED="CG_APPSFAVLABELS_ENABLED";
        public static final String APPSUNINSTALL_ENABLED="CG_APPSUNINSTALL_ENABLED";
        public static final String ACCESSIBILITYFONTSIZE_ENABLED="CG_ACCESSIBILITYFONTSIZE_ENABLED";
        public static final String WIDGETS_ENABLED="CG_WIDGETS_ENABLED";
        public static final String CONTACTSHISTORY_ENABLED="CG_CONTACTSHISTORY_ENABLED";
        public static final String BUTTONSLABEL_VISIBLE="CG_BUTTONSLABEL_VISIBLE";
    }

    /**
     * Fills the %s slots in order, the table name first and then one column per slot, so the
     * argument list must stay aligned with the column comments. The id is a plain INTEGER PRIMARY
     * KEY without AUTOINCREMENT, so a caller can store a chosen id such as 1. The flag columns are
     * INTEGER because SQLite has no boolean type.
     */
    static public String getSQLCreateTable() {
        return String.format("CREATE TABLE %s (" +
                        "%s INTEGER PRIMARY KEY, "+//Columns.ID_CONFIG
                        "%s INTEGER, "+//Columns.COLUMNS_APPS
                        "%s INTEGER, "+//Columns.COLUMNS_CONTACTS
                        "%s INTEGER, "+//Columns.SIZE_BUTTONS
                        "%s INTEGER, "+//Columns.SIZE_FONT
                        "%s INTEGER, "+//Columns.INDICATORS_ENABLED
                        "%s INTEGER, "+//Columns.NOTIFICATIONS_ENABLED
                        "%s INTEGER, "+//Columns.APPSSELECT_ENABLED
                        "%s INTEGER, "+//Columns.APPSFAVLABELS_ENABLED
                        "%s INTEGER, "+//Columns.APPSUNINSTALL_ENABLED
                        "%s INTEGER, "+//Columns.ACCESSIBILITYFONTSIZE_ENABLED
                        "%s INTEGER, "+//Columns.WIDGETS_ENABLED
                        "%s INTEGER, " +//Columns.CONTACTSHISTORY_ENABLED
                        "%s INTEGER )",//Columns.BUTTONSLABEL_VISIBLE
                TABLE,
                Columns.ID_CONFIG,
                Columns.COLUMNS_APPS,
                Columns.COLUMNS_CONTACTS,
                Columns.SIZE_BUTTONS,
                Columns.SIZE_FONT,
                Columns.INDICATORS_ENABLED,
                Columns.NOTIFICATIONS_ENABLED,
                Columns.APPSSELECT_ENABLED,
                Columns.APPSFAVLABELS_ENABLED,
                Columns.APPSUNINSTALL_ENABLED,
                Columns.ACCESSIBILITYFONTSIZE_ENABLED,
                Columns.WIDGETS_ENABLED,
                Columns.CONTACTSHISTORY_ENABLED,
                Columns.BUTTONSLABEL_VISIBLE
        );
    }

    static public String getSQLDropTable(){
        return "DROP TABLE IF EXISTS "+ TABLE;
    }

    /**
     * Rebuilds the table on upgrade. The drop comes first so the create cannot fail on an existing
     * table, and any stored settings are discarded.
     */
    static public List<String> getSQLUpdates(){
        List<String> listSQLUpdates= new ArrayList<>();
        listSQLUpdates.add(getSQLDropTable());
        listSQLUpdates.add(getSQLCreateTable());
        return listSQLUpdates;
    }

    /**
     * Empty, so no default settings row is written when the database is created.
     */
    static public List<String> getSQLInsertData(){
        List<String> listSQLInsertData= new ArrayList<>();
        return listSQLInsertData;
    }

}
