package com.quadanex.oldery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadanex.oldery.bbdd.dataaccess.AppDataAccess;
import com.quadanex.oldery.bbdd.domain.AppDomain;
import com.quadanex.oldery.bbdd.domain.ConfigDomain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void firstStartSeedsConfigAndFavourites() {
        Robolectric.buildActivity(MainActivity.class).setup();

        ConfigDomain config = TestSupport.config();
        assertEquals(100, (int) config.sizeButtons);
        assertEquals(3, (int) config.columnsApps);
        assertEquals(2, (int) config.columnsContacts);
        assertTrue(config.appsFavLabelsVisible);
        ArrayList<AppDomain> apps = new AppDataAccess(TestSupport.app()).getListItems("AP_ORDER");
        assertEquals(15, apps.size());
        assertEquals("com.whatsapp", apps.get(0).packageName);
        assertEquals(999, (int) apps.get(14).order);
    }
}
