/*
 * A single Robolectric test with native graphics, so that drawing yields real pixels. It launches
 * the app through AppHost, prints the activity's simple name and every text the host reports, then
 * draws the decor view into a window-sized bitmap and writes it out as a PNG.
 */
package com.altalor.shiyike;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): starts the app from its launcher activity against the stand-in
 * server, lets it settle, prints the texts that the screen shows and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        Activity screen = host.launch();
        System.out.println("== screen: " + screen.getClass().getSimpleName());
        for (String text : host.texts()) {
            System.out.println(text);
        }
        if (host.texts().isEmpty()) {
            System.out.println("(no text on this screen)");
        }
        View root = screen.getWindow().getDecorView();
        // Bitmap.createBitmap throws for a zero width or height, so the decor view must already be
        // laid out by launch().
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream throws FileNotFoundException when the target folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/screen.png");
        host.stop();
    }
}
