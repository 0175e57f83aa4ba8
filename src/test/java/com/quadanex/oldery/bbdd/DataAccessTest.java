/*
 * Checks the database layer against a fresh database in each test: the three tables exist, getItem
 * returns a row only for a unique package match, and setItem updates an existing row instead of
 * adding another, for both apps and widgets.
 */
package com.quadanex.oldery.bbdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import com.quadanex.oldery.TestSupport;
import com.quadanex.oldery.bbdd.dataaccess.AppDataAccess;
import com.quadanex.oldery.bbdd.dataaccess.WidgetDataAccess;
import com.quadanex.oldery.bbdd.dataaccess.base.StaticDataAccess;
import com.quadanex.oldery.bbdd.domain.AppDomain;
import com.quadanex.oldery.bbdd.domain.WidgetDomain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataAccessTest {

    private AppDataAccess apps;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        apps = new AppDataAccess(TestSupport.app());
    }

    private static AppDomain app(String packageName, int order) {
        AppDomain app = new AppDomain();
        app.packageName = packageName;
        app.order = order;
        return app;
    }

    @Test
    public void newDatabaseHoldsTheThreeTables() {
        // Reads sqlite_master directly, so the schema is checked without going through any
        // data-access class.
        Cursor cursor = StaticDataAccess.getSqLiteDatabase(TestSupport.app()).rawQuery(
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name IN ('CONFIG', 'APP', 'WIDGET') ORDER BY name", null);
        List<String> names = new ArrayList<>();
        while (cursor.moveToNext()) names.add(cursor.getString(0));
        cursor.close();
        assertEquals(List.of("APP", "CONFIG", "WIDGET"), names);
    }

    @Test
    public void getItemFindsOneRowByPackageNameAndNullForNoneOrSeveral() {
        apps.insertItem(app("com.a", 1));
        apps.insertItem(app("com.b", 2));
        // Two rows share com.b, so the lookup below must return null rather than either of them.
        apps.insertItem(app("com.b", 3));

        assertEquals(1, (int) apps.getItem(app("com.a", 0)).order);
        assertNull(apps.getItem(app("com.missing", 0)));
        assertNull(apps.getItem(app("com.b", 0)));
    }

    @Test
    public void setItemUpdatesTheMatchOrInserts() {
        apps.setItem(app("com.a", 1));
        // Saving the same package twice leaves one row, holding the newer order of 7.
        apps.setItem(app("com.a", 7));
        assertEquals(1, apps.getListItems("").size());
        assertEquals(7, (int) apps.getItem(app("com.a", 0)).order);

        WidgetDataAccess widgets = new WidgetDataAccess(TestSupport.app());
        WidgetDomain widget = new WidgetDomain();
        widget.idWidget = 42;
        widgets.setItem(widget);
        // The reloaded widget carries the identity of its stored row. Changing idWidget to 43 and
        // saving again therefore updates that row, and the count stays at one.
        widget = widgets.getListItems("WG_ID").get(0);
        widget.idWidget = 43;
        widgets.setItem(widget);
        assertEquals(1, widgets.getListItems("WG_ID").size());
        assertEquals(43, (int) widgets.getListItems("WG_ID").get(0).idWidget);
    }
}
