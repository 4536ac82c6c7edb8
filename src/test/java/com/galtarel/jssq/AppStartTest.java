/*
 * Finds the launcher through the package manager's launch intent for the app's own package, as the
 * home screen does, and checks that this activity shows the login button. It then draws the
 * activity's decor view into a PNG file.
 */
package com.galtarel.jssq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start as Android does it: App from the manifest, the launcher activity from the
 * package manager, the backend stand-in running. Saves the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class AppStartTest {

    @Test
    public void launcherShowsTheLoginForm() throws Exception {
        // This starts the in-process backend and sets jssq.server before any activity is built;
        // later calls return the same server.
        Backend.get();
        assertEquals(App.class, RuntimeEnvironment.getApplication().getClass());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launch intent names its target only as a class-name string, so the class is loaded
        // by reflection and narrowed to Activity for buildActivity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity from create through resume to visible, so its window is
        // attached and laid out before save draws it.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        assertNotNull(activity.findViewById(R.id.btn_login));
        save(activity, new File("target/start.png"));
    }

    static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which the w360dp-h720dp qualifier makes
        // non-zero; a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
