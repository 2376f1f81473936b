/*
 * Test helpers that drive the real screens under Robolectric the way a user would. Each helper
 * builds a screen, clicks a button, reads the started intent back from the shadow and builds the
 * next screen from it. Gallery and camera answers go back through the start screen's shadow, so
 * the code under test receives them as it would on a device. Saved pictures and the My Creation
 * list are static and outlive a test, which is why clearSaved exists.
 */
package dalnotro.twinsphotofinder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.graphics.Color;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import dalnotro.twinsphotofinder.util.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Walks the app from its start screen the way a user does, one screen at a time. */
final class AppFlow {
    private AppFlow() {
    }

    /** The activity that from started last, brought up with the intent it was given. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // This takes the oldest started intent not yet read, so each call consumes one start; a
        // second call for the same start gets null, and getComponent then throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup runs create, start, resume and visible, so the screen's views and click handlers
        // are ready to use.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** A picture the gallery hands back: the test resource face.jpg, or a drawn bitmap. */
    static Uri galleryImage(String name, Bitmap drawn) throws Exception {
        // The file is written to the app's cache folder under name and replaced if it is already
        // there, so tests can reuse a name.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        if (drawn == null) {
            try (InputStream in = AppFlow.class.getResourceAsStream("/face.jpg")) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } else {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless at any quality, so the drawn pixels reach the app unchanged.
                drawn.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return Uri.fromFile(file);
    }

    /** Start screen, Gallery, the picked image: the face scan screen. */
    static MainActivity scan(Uri picked) {
        return scan(R.id.btnGallery, new Intent().setData(picked));
    }

    /** Start screen, Camera, the photo taken: the face scan screen. */
    static MainActivity scan(Bitmap photo) {
        return scan(R.id.btnCamera, new Intent().putExtra("data", photo));
    }

    private static MainActivity scan(int button, Intent result) {
        SplashActivity start = Robolectric.buildActivity(SplashActivity.class).setup().get();
        click(start, button);
        // This is the picker or camera request that the click started; answering it with RESULT_OK
        // and result runs SplashActivity.onActivityResult.
        Intent request = shadowOf(start).getNextStartedActivity();
        shadowOf(start).receiveResult(request, Activity.RESULT_OK, result);
        return next(start, MainActivity.class);
    }

    /** From the start screen with face.jpg to the costume of the first pin shown. */
    static SetSuitActivity costume() throws Exception {
        MainActivity scan = scan(galleryImage("picked.jpg", null));
        click(scan, R.id.btnFindTwin);
        SelectRegion map = next(scan, SelectRegion.class);
        map.locationViews.get(0).performClick();
        return next(map, SetSuitActivity.class);
    }

    /** The costume picture that the costume screen's frame number names. */
    static int costumeId(SetSuitActivity suit) {
        // frame_no counts from 0 while the costume pictures are named from d1: frame 0 names d1
        // and frame 5 names d6. A name with no picture yields 0.
        int frame = suit.getIntent().getIntExtra("frame_no", -1);
        return suit.getResources().getIdentifier("d" + (frame + 1), "mipmap", suit.getPackageName());
    }

    /** Empties the folder that saved pictures go to, and the list My Creation shows. */
    static void clearSaved() {
        // Only files directly in the folder are deleted; listFiles returns null while the folder
        // doesn't exist yet.
        File[] files = AppSettings.saveDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        AppSettings.savedImages.clear();
    }

    /** Colours alike but for JPEG's loss. */
    static boolean near(int a, int b) {
        // Each channel may differ by at most 7, so red 200 against 207 is near and 200 against 208
        // is not. Alpha is not compared.
        return Math.abs(Color.red(a) - Color.red(b)) < 8 && Math.abs(Color.green(a) - Color.green(b)) < 8
                && Math.abs(Color.blue(a) - Color.blue(b)) < 8;
    }
}
