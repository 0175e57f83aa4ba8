package com.quadanex.oldery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: plays the phone's part (access granted, a few favourite apps installed, contacts
 * saved), then opens the settings screen from the app drawer and the home screen through HOME,
 * and saves a PNG of each under target/screens/. Run it with `mvn -B test -Dtest=StartAppTest`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class StartAppTest {

    @Test
    public void start() throws Exception {
        TestSupport.reset();
        TestSupport.grantAll();
        TestSupport.installApp("com.whatsapp", "WhatsApp");
        TestSupport.installApp("com.android.chrome", "Chrome");
        TestSupport.installApp("com.google.android.apps.maps", "Maps");
        TestSupport.registerContacts();
        TestSupport.addContact("Ana", "600111222", true);
        TestSupport.addContact("Luis", "600333444", true);
        TestSupport.addContact("Marta", "600555666", false);

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        save(main, "settings.png");

        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class, home).setup().get();
        save(launcher, "home.png");
    }

    private static void save(Activity activity, String name) throws Exception {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens", name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file.getAbsolutePath());
    }
}
