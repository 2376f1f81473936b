/*
 * Drives SplashActivity through create, start, resume and into view, then draws its whole decor
 * view into an ARGB bitmap and saves that bitmap as a PNG.
 */
package dalnotro.twinsphotofinder;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * Starts the app on Robolectric, the Android host here, the way a launcher does, and writes a
 * PNG of the start screen to target/start-screen.png. Run as the README says; mvn test skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // visible() attaches the window so that the decor view is laid out and has the non-zero
        // width and height that the bitmap needs.
        SplashActivity start = Robolectric.buildActivity(SplashActivity.class).setup().visible().get();
        View screen = start.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // The quality argument of 100 has no effect for PNG, which is always lossless.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start screen written to target/start-screen.png");
    }
}
