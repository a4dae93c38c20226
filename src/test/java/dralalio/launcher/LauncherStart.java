package dralalio.launcher;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import dralalio.launcher.ui.HomeActivity;

/**
 * Starts the launcher on an emulated device (the host's part only): a few sample apps, the
 * manifest's Application and HOME activity; prints the texts on screen and saves target/start.png.
 * Run with the README's start command; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart {

    @Test
    public void start() throws Exception {
        TestDevice.addApp("Alpha", "com.example.alpha");
        TestDevice.addApp("Bravo", "com.example.bravo");
        TestDevice.addApp("Charlie", "com.example.charlie");
        TestDevice.addApp("Zulu", "com.example.zulu");

        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestDevice.settle();

        View window = home.getWindow().getDecorView();
        System.out.println("== On screen:");
        for (String text : TestDevice.texts(window)) {
            System.out.println(text);
        }
        int width = window.getWidth() > 0 ? window.getWidth() : 480;
        int height = window.getHeight() > 0 ? window.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Saved " + png.getAbsolutePath());
    }
}
