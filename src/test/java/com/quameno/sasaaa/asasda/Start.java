package com.quameno.sasaaa.asasda;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import webapp.ScriptServer;

/**
 * Not a test: the app's start under Robolectric (mvn test -Dtest=Start). It starts the script web app's
 * stand-in with stubs/data, points the "url" setting at it, launches the activity that the manifest's
 * launcher intent names, keeps it running until the ads settings are fetched, and saves its screen
 * as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ScriptServer server = new ScriptServer(0, new File("stubs/data"), app.getString(R.string.app_id));
        SharedPreferences pref = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        pref.edit().putString("url", server.url()).commit();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        for (int i = 0; i < 200 && !pref.contains("ads"); i++) Thread.sleep(50);
        server.stop();

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
