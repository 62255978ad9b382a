/*
 * Starts the app under Robolectric with native graphics and prints the opening screen's class name
 * and view tree. It then lays the window out at a fixed size, draws it into a bitmap and saves
 * that as a PNG named after the screen.
 */
package com.solberix.retailerpos;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs the stand-in server, starts the launcher, lets the splash hand over to Login, prints what
 * Login shows and saves target/screens/login.png. Run it with {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.server();
        Activity screen = AppHost.launch();
        View window = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.print(AppHost.describe(window));
        // Measuring and laying out at exactly 1280 by 752 gives the decor view a size before it is
        // drawn. The bitmap has the same size, so the window fills the picture.
        window.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(752, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1280, 752);
        Bitmap picture = Bitmap.createBitmap(1280, 752, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The file name is the lower-cased class name, so Login gives target/screens/login.png.
        // mkdirs creates the folder when it is missing.
        File file = new File("target/screens/" + screen.getClass().getSimpleName().toLowerCase() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
