/*
 * Converts the settings held in the CONFIG table to ConfigDomain objects and back for
 * BaseDataAccess, which runs the queries and writes. Whole-number settings such as column counts
 * and sizes are stored as they are, while each on/off setting is stored as an integer flag, 1 for
 * true and 0 for false. Rows are keyed by CG_ID, and unlike the app and widget mappers the id is
 * always written, so an insert uses the caller's id.
 */
package com.quadanex.oldery.bbdd.dataaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.quadanex.oldery.bbdd.dataaccess.base.BaseDataAccess;
import com.quadanex.oldery.bbdd.domain.ConfigDomain;

public class ConfigDataAccess extends BaseDataAccess<ConfigDomain> {
    public ConfigDataAccess(Context context) {
        super(context, "CONFIG");
    }

    /**
     * The order here does not matter to mapping because mapCursorToItem looks every column up by
     * name; each name read there must appear in this list, or getColumnIndex gives -1, the read
     * throws, and getItem turns that into null.
     */
    @Override
    protected String[] getColumns() {
        return new String[]{
                "CG_ID",
                "CG_COLUMNS_APPS",
                "CG_COLUMNS_CONTACTS",
                "CG_SIZE_BUTTONS",
                "CG_SIZE_FONT",
                "CG_INDICATORS_ENABLED",
                "CG_NOTIFICATIONS_ENABLED",
                "CG_APPSSELECT_ENABLED",
                "CG_APPSFAVLABELS_ENABLED",
                "CG_APPSUNINSTALL_ENABLED",
                "CG_ACCESSIBILITYFONTSIZE_ENABLED",
                "CG_WIDGETS_ENABLED",
                "CG_CONTACTSHISTORY_ENABLED",
                "CG_BUTTONSLABEL_VISIBLE"};
    }

    /**
     * For id 1 this gives " (CG_ID = 1) "; toString is called on id, so a null id throws before
     * any query runs.
     */
    @Override
    protected String getWhereID(ConfigDomain configDomain) {
        return " (" + "CG_ID" + " = " + configDomain.id.toString() + ") ";
    }

    @Override
    protected ConfigDomain mapCursorToItem(Cursor cursor) {
        ConfigDomain item = new ConfigDomain();
        item.id = cursor.getInt(cursor.getColumnIndex("CG_ID"));
        item.columnsApps = cursor.getInt(cursor.getColumnIndex("CG_COLUMNS_APPS"));
        item.columnsContacts = cursor.getInt(cursor.getColumnIndex("CG_COLUMNS_CONTACTS"));
        item.sizeButtons = cursor.getInt(cursor.getColumnIndex("CG_SIZE_BUTTONS"));
        item.sizeFont = cursor.getInt(cursor.getColumnIndex("CG_SIZE_FONT"));
        // Only a stored value of exactly 1 reads as true; 0 or any other number gives false, and
        // the same test is used for every flag below.
        item.indicatorsEnabled = cursor.getInt(cursor.getColumnIndex("CG_INDICATORS_ENABLED")) == 1;
        item.notificationsEnabled = cursor.getInt(cursor.getColumnIndex("CG_NOTIFICATIONS_ENABLED")) == 1;
        item.appsSelectEnabled = cursor.getInt(cursor.getColumnIndex("CG_APPSSELECT_ENABLED")) == 1;
        // The column is named ENABLED but fills appsFavLabelsVisible, and the write side stores
        // that same field back into this column.
        item.appsFavLabelsVisible = cursor.getInt(cursor.getColumnIndex("CG_APPSFAVLABELS_ENABLED")) == 1;
        item.appsUninstallEnabled = cursor.getInt(cursor.getColumnIndex("CG_APPSUNINSTALL_ENABLED")) == 1;
        item.accessibilityFontSizeEnabled = cursor.getInt(cursor.getColumnIndex("CG_ACCESSIBILITYFONTSIZE_ENABLED")) == 1;
        item.widgetsEnabled = cursor.getInt(cursor.getColumnIndex("CG_WIDGETS_ENABLED")) == 1;
        item.contactsHistoryEnabled = cursor.getInt(cursor.getColumnIndex("CG_CONTACTSHISTORY_ENABLED")) == 1;
        item.buttonsLabelsVisible = cursor.getInt(cursor.getColumnIndex("CG_BUTTONSLABEL_VISIBLE")) == 1;

        return item;
    }

    @Override
    protected ContentValues mapItemToContentValues(ConfigDomain configDomain) {
        ContentValues item = new ContentValues();
        item.clear();
        // CG_ID is put without the positive check the other mappers use, so both insert and update
        // send the caller's id.
        item.put("CG_ID", configDomain.id);
        item.put("CG_COLUMNS_APPS", configDomain.columnsApps);
        item.put("CG_COLUMNS_CONTACTS", configDomain.columnsContacts);
        item.put("CG_SIZE_BUTTONS", configDomain.sizeButtons);
        item.put("CG_SIZE_FONT", configDomain.sizeFont);
        // Each boolean goes back as 1 or 0 so that the == 1 test on reading restores the same
        // value.
        item.put("CG_INDICATORS_ENABLED",configDomain.indicatorsEnabled? 1:0);
        item.put("CG_NOTIFICATIONS_ENABLED", configDomain.notificationsEnabled? 1:0);
        item.put("CG_APPSSELECT_ENABLED", configDomain.appsSelectEnabled? 1:0);
        item.put("CG_APPSFAVLABELS_ENABLED", configDomain.appsFavLabelsVisible? 1:0);
        item.put("CG_APPSUNINSTALL_ENABLED", configDomain.appsUninstallEnabled? 1:0);
        item.put("CG_ACCESSIBILITYFONTSIZE_ENABLED", configDomain.accessibilityFontSizeEnabled? 1:0);
        item.put("CG_WIDGETS_ENABLED", configDomain.widgetsEnabled? 1:0);
        item.put("CG_CONTACTSHISTORY_ENABLED", configDomain.contactsHistoryEnabled? 1:0);
        item.put("CG_BUTTONSLABEL_VISIBLE", configDomain.buttonsLabelsVisible? 1:0);

        return item;
    }
}
