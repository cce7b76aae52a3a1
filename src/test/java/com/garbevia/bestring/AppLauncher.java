/*
 * Starts the app in Robolectric on a chosen screen, follows the screens the app opens, then
 * reports what the final screen shows. System properties choose the screen size, the first
 * activity and how long to follow. Starting the server and setting up the device identity come
 * before any launch, so the first screen's requests find the server. After following ends, the
 * final activity's view tree is printed, then any dialog still showing, then the decor view is
 * drawn into a PNG.
 */
package com.garbevia.bestring;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: `mvn -q test -Dtest=AppLauncher` runs the real BestRingApp and the launcher
 * activity under Robolectric (the app's host), against the local server (started here unless one
 * runs), follows the screens the app opens by itself, prints what the screen shows and writes
 * target/screens/&lt;Activity&gt;.png. -Dactivity=.Other starts another activity; -Dqualifiers sets
 * the screen; -Dseconds how long to follow.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Qualifiers must be set before any activity is built, because they fix the configuration
        // the layouts inflate under.
        RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", "w1280dp-h800dp-land-mdpi"));
        Host.startServer();
        Host.device();
        String name = System.getProperty("activity");
        Activity activity;
        if (name == null) {
            activity = Host.launchLauncher();
        } else {
            String pkg = Host.app().getPackageName();
            // A leading dot is resolved against the app's package, so ".activities.MenuActivity"
            // becomes the package name followed by ".activities.MenuActivity"; any other name is
            // used as a full class name.
            Class<?> cls = Class.forName(name.startsWith(".") ? pkg + name : name);
            activity = Host.launch(cls.asSubclass(Activity.class), new Intent(Host.app(), cls));
        }
        // Seconds become milliseconds; the default of 10 gives 10000 ms per follow.
        long follow = Long.parseLong(System.getProperty("seconds", "10")) * 1000;
        // Each follow waits up to the whole window again, so a chain of three screens can take up
        // to three windows; the loop ends at the first window in which no activity starts.
        for (Activity next; (next = Host.follow(follow)) != null; ) {
            activity = next;
        }
        // The condition is always false, so this only runs the main looper for about one second
        // and lets late callbacks draw.
        Host.waitFor(1000, () -> false);
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        System.out.print(Host.dump(root, "  "));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            System.out.print(Host.dump(dialog.getWindow().getDecorView(), "  "));
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        // The bitmap takes the decor view's laid-out size; Bitmap.createBitmap throws when either
        // size is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
        // This stops only a server that Host started in this process; a server that was already
        // running is left alone.
        Host.stopServer();
    }
}
