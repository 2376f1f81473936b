/*
 * Checks the start screen's three buttons by clicking each one with AppFlow.click and then
 * reading, from the Robolectric shadow, the intents that SplashActivity fires. The gallery and
 * camera cases then feed a result back with receiveResult, which delivers it to the activity as
 * the system would after startActivityForResult. They then check the follow-on intent to
 * MainActivity and its extras. A cancelled result must start nothing further.
 */
package dalnotro.twinsphotofinder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    /**
     * setup() runs create, start and resume, so the buttons exist and can be clicked; each test
     * builds its own fresh activity.
     */
    private SplashActivity start() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void galleryPickOpensTheScanWithTheUri() {
        SplashActivity start = start();
        AppFlow.click(start, R.id.btnGallery);
        ShadowActivity shadow = shadowOf(start);
        // getNextStartedActivity removes intents from a queue in the order they were started, so
        // the first call gives the pick and the next call gives the scan.
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        Uri picked = Uri.parse("file:///sdcard/picked.jpg");
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent scan = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(picked, scan.getParcelableExtra("UriImage"));
    }

    @Test
    public void cameraPhotoFillsCameraBitmapAndOpensTheScan() {
        SplashActivity start = start();
        AppFlow.click(start, R.id.btnCamera);
        ShadowActivity shadow = shadowOf(start);
        Intent capture = shadow.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shadow.receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        Intent scan = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), scan.getComponent().getClassName());
        assertTrue(scan.getBooleanExtra("fromCam", false));
        // assertSame compares identity, so the very bitmap from the camera result must be stored
        // in the static field, not a copy of it.
        assertSame(photo, SplashActivity.cameraBitmap);
    }

    @Test
    public void cancelledPickOpensNothing() {
        SplashActivity start = start();
        AppFlow.click(start, R.id.btnGallery);
        ShadowActivity shadow = shadowOf(start);
        // The cancel is sent with no data intent; the pick was already taken off the queue, so an
        // empty queue means nothing was started after it.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void myCreationOpensTheList() {
        SplashActivity start = start();
        AppFlow.click(start, R.id.btnMyCreation);
        assertEquals(MyCreationActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
