/*
 * Maps rows of the WIDGET table to WidgetDomain objects and back for BaseDataAccess. Each row
 * pairs its own WG_ID key with a WG_WIDGETID value, and lookups, updates and deletes through the
 * base class match on WG_ID rather than on the widget id.
 */
package com.quadanex.oldery.bbdd.dataaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.quadanex.oldery.bbdd.dataaccess.base.BaseDataAccess;
import com.quadanex.oldery.bbdd.domain.WidgetDomain;

public class WidgetDataAccess extends BaseDataAccess<WidgetDomain> {
    public WidgetDataAccess(Context context) {
        super(context, "WIDGET");
    }

    @Override
    protected String[] getColumns() {
        return new String[]{"WG_ID", "WG_WIDGETID"};
    }

    /**
     * For id 5 this gives " (WG_ID = 5) ", which is the clause getItem, updateItem, deleteItem and
     * setItem use for this item.
     */
    @Override
    protected String getWhereID(WidgetDomain item) {
        return " (" + "WG_ID" + " = " + item.id + ") ";
    }

    @Override
    protected WidgetDomain mapCursorToItem(Cursor cursor) {
        WidgetDomain item = new WidgetDomain();
        item.id = cursor.getInt(cursor.getColumnIndex("WG_ID"));
        item.idWidget = cursor.getInt(cursor.getColumnIndex("WG_WIDGETID"));
        return item;
    }

    @Override
    protected ContentValues mapItemToContentValues(WidgetDomain item) {
        ContentValues cv = new ContentValues();
        cv.clear();

        // A non-positive id is left out so the database assigns one
        if (item.id > 0)
            cv.put("WG_ID", item.id);
        cv.put("WG_WIDGETID", item.idWidget);
        return cv;
    }
}
