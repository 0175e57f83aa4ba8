/*
 * Maps rows of the APP table to AppDomain objects and back, giving BaseDataAccess the column list,
 * the row key and both conversions it needs for its generic reads and writes. Rows are matched by
 * package name rather than by AP_ID, so lookups, updates, deletes and set calls treat each package
 * name as the row's identity.
 */
package com.quadanex.oldery.bbdd.dataaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.quadanex.oldery.bbdd.dataaccess.base.BaseDataAccess;
import com.quadanex.oldery.bbdd.domain.AppDomain;

public class AppDataAccess extends BaseDataAccess<AppDomain> {
    public AppDataAccess(Context context) {
        super(context, "APP");
    }

    @Override
    protected String[] getColumns() {
        return new String[]{"AP_ID", "AP_PACKAGENAME", "AP_ORDER"};
    }

    /**
     * The returned text becomes the SQL WHERE clause; for packageName a.b it yields "
     * (AP_PACKAGENAME = 'a.b') ".
     */
    @Override
    protected String getWhereID(AppDomain appDomain) {
        return " (" + "AP_PACKAGENAME" + " = '" + appDomain.packageName + "') ";
    }

    @Override
    protected AppDomain mapCursorToItem(Cursor cursor) {
        AppDomain item = new AppDomain();
        item.id = cursor.getInt(cursor.getColumnIndex("AP_ID"));
        item.packageName = cursor.getString(cursor.getColumnIndex("AP_PACKAGENAME"));
        item.order = cursor.getInt(cursor.getColumnIndex("AP_ORDER"));

        return item;
    }

    @Override
    protected ContentValues mapItemToContentValues(AppDomain appDomain) {
        ContentValues item = new ContentValues();
        item.clear();

        // A non-positive id is left out so the database assigns one
        if (appDomain.id > 0) {
            item.put("AP_ID", appDomain.id);
        }
        item.put("AP_PACKAGENAME", appDomain.packageName);
        item.put("AP_ORDER", appDomain.order);

        return item;
    }
}
