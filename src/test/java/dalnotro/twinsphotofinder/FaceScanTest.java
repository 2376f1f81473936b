/*
 * Checks the face scan screen through the start screen's gallery and camera paths. A picture with
 * faces must come back with a red outline over each face and offer Find Twin. A picture with no
 * face, or one that can't be decoded, must offer only Try Again, and leaving must finish the
 * screen. The first test also follows the cropped face written to the private Temp folder on to
 * the place picker.
 */
package dalnotro.twinsphotofinder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaceScanTest {

    /**
     * This decodes the same resource that the gallery pick copies, so its pixels are the original
     * to compare against.
     */
    private static Bitmap portrait() {
        return BitmapFactory.decodeStream(FaceScanTest.class.getResourceAsStream("/face.jpg"));
    }

    /** Pixels between x from and to that the scan turned into its red outline colour. */
    private static int outlinePixels(MainActivity scan, Bitmap source, int from, int to) {
        // The loop below reads source at the same x and y, so the test relies on the shown bitmap
        // keeping the source's size.
        Bitmap shown = ((BitmapDrawable) ((ImageView) scan.findViewById(R.id.scannedResults)).getDrawable()).getBitmap();
        int count = 0;
        for (int y = 0; y < shown.getHeight(); y++) {
            for (int x = from; x < to; x++) {
                int p = shown.getPixel(x, y);
                // Strongly red means high red and little green or blue; pixels already like that
                // in the source are skipped, so red skin or clothing alone can't pass.
                boolean red = Color.red(p) > 200 && Color.green(p) < 110 && Color.blue(p) < 110;
                if (red && p != source.getPixel(x, y)) {
                    count++;
                }
            }
        }
        return count;
    }

    private static void assertOffers(MainActivity scan, int findTwin, int tryAgain) {
        assertEquals(findTwin, scan.findViewById(R.id.btnFindTwin).getVisibility());
        assertEquals(tryAgain, scan.findViewById(R.id.btnTryAgain).getVisibility());
    }

    @Test
    public void faceIsOutlinedCroppedAndHandedToThePlacePicker() throws Exception {
        MainActivity scan = AppFlow.scan(AppFlow.galleryImage("picked.jpg", null));
        assertOffers(scan, View.VISIBLE, View.GONE);
        // More than 100 new red pixels must appear within the first 400 columns.
        assertTrue(outlinePixels(scan, portrait(), 0, 400) > 100);

        // getDir creates the private Temp folder if needed; the scan is expected to have written
        // face.jpg into it.
        File temp = scan.getDir("Temp", Context.MODE_PRIVATE);
        Bitmap crop = BitmapFactory.decodeFile(new File(temp, "face.jpg").getPath());
        // The oval's blurred edge leaves the corners far more see-through than the middle.
        int corner = Color.alpha(crop.getPixel(0, 0));
        assertTrue(corner < 100);
        // The middle must be more than 50 above the corner, so with a corner alpha of 40 it needs
        // over 90.
        assertTrue(Color.alpha(crop.getPixel(crop.getWidth() / 2, crop.getHeight() / 2)) > corner + 50);

        AppFlow.click(scan, R.id.btnFindTwin);
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(SelectRegion.class.getName(), next.getComponent().getClassName());
        // The place picker receives the folder, not the file, as "path".
        assertEquals(temp.getAbsolutePath(), next.getStringExtra("path"));
    }

    @Test
    public void everyFaceInACameraPhotoIsOutlined() {
        Bitmap face = portrait();
        // Two copies sit side by side, one in each 400-column half, so the scan must outline both
        // rather than stop at the first.
        Bitmap two = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(two);
        canvas.drawBitmap(face, 0, 0, null);
        canvas.drawBitmap(face, 400, 0, null);

        MainActivity scan = AppFlow.scan(two);
        assertOffers(scan, View.VISIBLE, View.GONE);
        assertTrue(outlinePixels(scan, two, 0, 400) > 100);
        assertTrue(outlinePixels(scan, two, 400, 800) > 100);
    }

    @Test
    public void pictureWithoutAFaceOffersOnlyTryAgain() throws Exception {
        // An even grey square contains no face to detect.
        Bitmap plain = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.GRAY);
        MainActivity scan = AppFlow.scan(AppFlow.galleryImage("plain.png", plain));
        assertOffers(scan, View.GONE, View.VISIBLE);
        AppFlow.click(scan, R.id.btnTryAgain);
        assertTrue(scan.isFinishing());
    }

    @Test
    public void unreadableImageOffersOnlyTryAgain() throws Exception {
        // galleryImage is used only to get a cache file, which is then overwritten with text bytes
        // that no image decoder accepts.
        File broken = new File(AppFlow.galleryImage("broken.jpg", null).getPath());
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not an image".getBytes());
        }
        MainActivity scan = AppFlow.scan(Uri.fromFile(broken));
        assertOffers(scan, View.GONE, View.VISIBLE);
        AppFlow.click(scan, R.id.icBack);
        assertTrue(scan.isFinishing());
    }
}
