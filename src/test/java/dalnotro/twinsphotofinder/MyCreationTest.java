package dalnotro.twinsphotofinder;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import dalnotro.twinsphotofinder.util.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyCreationTest {

    @Before
    public void setUp() {
        AppFlow.clearSaved();
    }

    private static MyCreationActivity open() {
        SplashActivity start = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppFlow.click(start, R.id.btnMyCreation);
        return AppFlow.next(start, MyCreationActivity.class);
    }

    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Two pictures saved a second apart; the newer one's name sorts last. */
    private static String[] saveTwo() throws Exception {
        SetSuitActivity suit = AppFlow.costume();
        AppFlow.click(suit, R.id.ivSave);
        String older = SetSuitActivity.savedPath;
        Thread.sleep(1100);
        AppFlow.click(suit, R.id.ivSave);
        return new String[]{SetSuitActivity.savedPath, older};
    }

    private static void assertShows(MyCreationActivity list, String... paths) {
        GridView grid = list.findViewById(R.id.photosGridView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.novideoimage).getVisibility());
        ListAdapter cells = grid.getAdapter();
        assertEquals(paths.length, cells.getCount());
        for (int n = 0; n < paths.length; n++) {
            assertEquals(new File(paths[n]).getAbsolutePath(), cells.getItem(n));
            assertNotNull(((ImageView) cells.getView(n, null, grid)).getDrawable());
        }
    }

    @Test
    public void listsTheSavedPicturesNewestFirst() throws Exception {
        String[] saved = saveTwo();
        grant();
        MyCreationActivity list = open();
        assertShows(list, saved);

        AppFlow.click(list, R.id.icBack);
        assertTrue(list.isFinishing());
    }

    @Test
    public void withNoPictureShowsTheEmptyState() {
        grant();
        MyCreationActivity list = open();
        assertEquals(View.VISIBLE, list.findViewById(R.id.novideoimage).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.photosGridView).getVisibility());
    }

    @Test
    public void asksForStorageAndShowsThePicturesOnceGranted() throws Exception {
        String[] saved = saveTwo();
        MyCreationActivity list = open();
        assertEquals(View.VISIBLE, list.findViewById(R.id.novideoimage).getVisibility());

        int requestCode = shadowOf(list).getLastRequestedPermission().requestCode;
        grant();
        list.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertShows(list, saved);
    }
}
