/*
 * Renders MainActivity's decor view into a bitmap by forcing an exact 1080 by 2340 measure and
 * layout before drawing, so the picture has a fixed size.
 */
package online.zenberix.remote;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app: MainActivity created, started and resumed in Robolectric, its first screen drawn
 * to target/start-screen.png. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs work posted during setup, so the drawing includes it.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        int width = 1080;
        int height = 2340;
        // EXACTLY specs force the root to 1080 by 2340 pixels whatever its layout params ask;
        // layout then places it at the origin.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        // ARGB_8888 keeps an alpha channel and 8 bits per colour; for the lossless PNG format the
        // quality value 100 is ignored.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path resolves against the working directory of the run, and the stream throws
        // if target/ does not exist there.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start screen drawn to " + file.getAbsolutePath());
    }
}
