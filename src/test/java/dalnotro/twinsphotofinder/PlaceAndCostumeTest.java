/*
 * Follows a face from the scan through the place picker into the costume screen. The picker must
 * show six animated pins, and a tap must open the costume screen with that pin's frame number and
 * the cropped face's folder. On the costume screen the face is half see-through and fixed until
 * Edit is tapped, then opaque and draggable until Edit is tapped again. Saving writes one JPEG of
 * the frame as shown and opens the share screen.
 */
package dalnotro.twinsphotofinder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import dalnotro.twinsphotofinder.util.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaceAndCostumeTest {

    @Test
    public void sixPinsBounceAndATapOpensThatPlacesCostume() throws Exception {
        MainActivity scan = AppFlow.scan(AppFlow.galleryImage("picked.jpg", null));
        AppFlow.click(scan, R.id.btnFindTwin);
        SelectRegion map = AppFlow.next(scan, SelectRegion.class);

        View shown = null;
        int shownCount = 0;
        for (View pin : map.locationViews) {
            // Only visible pins are counted, and the last one seen is kept for the tap below.
            if (pin.getVisibility() == View.VISIBLE) {
                // Every visible pin must have an animation attached.
                assertNotNull(pin.getAnimation());
                shown = pin;
                shownCount++;
            }
        }
        assertEquals(6, shownCount);

        shown.performClick();
        Intent costume = shadowOf(map).getNextStartedActivity();
        assertEquals(SetSuitActivity.class.getName(), costume.getComponent().getClassName());
        String pinName = map.getResources().getResourceEntryName(shown.getId());
        // Pins are named from ivLoc1 while frame_no counts from 0, so tapping ivLoc4 must send
        // frame 3.
        assertEquals(Integer.parseInt(pinName.substring("ivLoc".length())) - 1, costume.getIntExtra("frame_no", -1));
        assertEquals(scan.getDir("Temp", 0).getAbsolutePath(), costume.getStringExtra("path"));
    }

    private static boolean shows(ImageView view, int resId) {
        Bitmap expected = BitmapFactory.decodeResource(view.getResources(), resId);
        // sameAs compares size, config and every pixel, so the view must show exactly the decoded
        // resource.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(expected);
    }

    private static void drag(View view, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        // Both events are handled alike, so only their difference matters and the view should
        // shift by exactly dx and dy.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
    }

    @Test
    public void faceMovesOnlyWhileEditing() throws Exception {
        SetSuitActivity suit = AppFlow.costume();
        assertTrue(shows(suit.suitView, AppFlow.costumeId(suit)));
        ImageView face = suit.faceView;
        // Half alpha marks the face as fixed in place, with the costume showing through it.
        assertEquals(0.5f, face.getAlpha(), 0f);

        AppFlow.click(suit, R.id.ivEdit);
        assertTrue(shows(suit.editView, R.mipmap.edit_done));
        assertEquals(1f, face.getAlpha(), 0f);
        float x = face.getX();
        float y = face.getY();
        drag(face, 40, 30);
        // The 0.5 px tolerance allows for float rounding in the moved position.
        assertEquals(x + 40, face.getX(), 0.5f);
        assertEquals(y + 30, face.getY(), 0.5f);

        AppFlow.click(suit, R.id.ivEdit);
        assertTrue(shows(suit.editView, R.mipmap.edit));
        assertEquals(0.5f, face.getAlpha(), 0f);
        // Once editing is done the face no longer follows the finger and stays where the first
        // drag left it.
        drag(face, 40, 30);
        assertEquals(x + 40, face.getX(), 0.5f);

        AppFlow.click(suit, R.id.ivBack);
        assertTrue(suit.isFinishing());
    }

    @Test
    public void saveWritesTheFrameAsShownAndOpensShare() throws Exception {
        // The test counts the files in the save folder, so the folder must start empty.
        AppFlow.clearSaved();
        SetSuitActivity suit = AppFlow.costume();
        View frame = suit.findViewById(R.id.mainFramelout);
        AppFlow.click(suit, R.id.ivSave);

        File[] saved = AppSettings.saveDir.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("Img_\\d{8}_\\d\\d_\\d\\d_\\d\\d\\.jpg"));
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        // The saved picture is exactly the frame view's size, not the costume's or the face's.
        assertEquals(frame.getWidth(), picture.getWidth());
        assertEquals(frame.getHeight(), picture.getHeight());
        // The costume fills the frame; the half see-through face shows over it.
        int suitColour = BitmapFactory.decodeResource(suit.getResources(), AppFlow.costumeId(suit)).getPixel(120, 280);
        assertTrue(AppFlow.near(suitColour, picture.getPixel(frame.getWidth() / 2, frame.getHeight() - 20)));
        ImageView face = suit.faceView;
        int faceDetail = 0;
        // Scans the face view's rectangle in frame coordinates and counts the pixels that don't
        // match the costume colour as face showing through.
        for (int y = (int) face.getY(); y < face.getY() + face.getHeight(); y++) {
            for (int x = (int) face.getX(); x < face.getX() + face.getWidth(); x++) {
                faceDetail += AppFlow.near(suitColour, picture.getPixel(x, y)) ? 0 : 1;
            }
        }
        // At least a tenth of the rectangle must differ, so a 200 by 200 face needs more than 4000
        // such pixels.
        assertTrue(faceDetail > face.getWidth() * face.getHeight() / 10);

        assertEquals(ShareActivity.class.getName(),
                shadowOf(suit).getNextStartedActivity().getComponent().getClassName());
    }
}
