/*
 * Generic table access over one shared SQLite connection: a subclass names its table and supplies
 * the column list, a WHERE clause identifying an item, and the conversions between cursor rows and
 * ContentValues, and the methods here combine them into reads and writes. Each item-taking
 * overload builds the WHERE text with getWhereID and delegates to the string overload. Errors
 * while reading rows or writing are logged and reported as null, an empty list or 0 instead of
 * being thrown.
 */
package com.quadanex.oldery.bbdd.dataaccess.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public abstract class BaseDataAccess<T> {
    protected SQLiteDatabase sqLiteDatabase;
    protected String _table;

    protected abstract String[] getColumns();

    protected abstract String getWhereID(T item);

    protected abstract T mapCursorToItem(Cursor cursor);

    protected abstract ContentValues mapItemToContentValues(T item);

    /**
     * The connection comes from StaticDataAccess, so every subclass instance shares it; if opening
     * fails the error is only printed and sqLiteDatabase stays null.
     */
    protected BaseDataAccess(Context context, String table) {
        try {
            this.sqLiteDatabase = StaticDataAccess.getSqLiteDatabase(context);
            this._table = table;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public T getItem(T item) {
        return getItem(getWhereID(item));
    }
    /**
     * where is passed as raw SQL with no selection arguments; a clause that matches every row
     * finds an item only when the table holds exactly one row.
     */
    public T getItem(String where) {
        Cursor cursor = sqLiteDatabase.query(_table, getColumns(), where, null, null, null, null);
        try {
            // Only a single unambiguous match counts as found
            if (cursor.getCount() != 1) return null;

            cursor.moveToFirst();
            return mapCursorToItem(cursor);
        } catch (Exception ex) {
            Log.d("BaseDataAccess", ex.getMessage());
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * orderBy is raw ORDER BY text; rows are mapped from the first until the cursor passes the
     * last, so the list keeps the query's order.
     */
    public ArrayList<T> getListItems(String where, String orderBy) {
        Cursor cursor = sqLiteDatabase.query(_table, getColumns(), where, null, null, null, orderBy);
        try {
            ArrayList<T> items = new ArrayList<>();
            if (cursor.getCount() <= 0) {
                return items;
            }
            cursor.moveToFirst();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                items.add(mapCursorToItem(cursor));
                cursor.moveToNext();
            }
            return items;
        } catch (Exception ex) {
            Log.d("BaseDataAccess", ex.getMessage());
            return new ArrayList<T>();
        } finally {
            cursor.close();
        }
    }

    /**
     * An empty WHERE adds no filter, so every row of the table is returned in the given order.
     */
    public ArrayList<T> getListItems(String orderBy) {
        return getListItems("", orderBy);
    }

    public Boolean existItem(T item) {
        return existItem(getWhereID(item));
    }

    /**
     * Built on getItem, so two or more matching rows count as not existing.
     */
    public Boolean existItem(String where) {
        return getItem(where) != null;
    }

    /**
     * With CONFLICT_IGNORE a row that breaks a constraint is skipped and Android returns -1, which
     * is passed on; an exception gives 0; otherwise the new row id is returned, cast to int.
     */
    public Integer insertItem(T item) {
        try {
            return (int) sqLiteDatabase.insertWithOnConflict(_table, null, mapItemToContentValues(item), SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            Log.d("BaseDataAccess", e.getMessage());
            return 0;
        }
    }

    public Integer updateItem(T item) {
        return updateItem(item, getWhereID(item));
    }

    /**
     * Returns the number of rows changed; every row matching where receives the same values,
     * including any id column the mapper puts.
     */
    public Integer updateItem(T item, String where) {
        try {
            return sqLiteDatabase.updateWithOnConflict(_table, mapItemToContentValues(item), where, null, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            Log.d("BaseDataAccess", e.getMessage());
            return 0;
        }
    }

    public Integer deleteItem(T item) {
        return deleteItem(getWhereID(item));
    }

    public Integer deleteItem(String where) {
        try {
            return sqLiteDatabase.delete(_table, where, null);
        } catch (Exception e) {
            Log.d("BaseDataAccess", e.getMessage());
            return 0;
        }
    }

    public Integer setItem(T item) {
        return setItem(item, getWhereID(item));
    }

    /**
     * Updates only when exactly one row matches, otherwise inserts; with two matching rows it
     * tries to insert a third, which comes back as -1 if a constraint blocks it.
     */
    public Integer setItem(T item, String where) {
        try {
            if (existItem(where)) return updateItem(item, where);
            else return insertItem(item);
        } catch (Exception e) {
            Log.d("BaseDataAccess", e.getMessage());
            return 0;
        }
    }
}
