/*
 * Checks the My Creation screen opened from the start screen. With storage permission it lists the
 * saved pictures newest first; with none saved it shows the empty-state view instead of the grid.
 * Without permission it asks, shows the empty state meanwhile, and fills the grid once a grant
 * comes back. A denial that has a rationale leads to a second request, and a denial without one
 * does not.
 */
package dalnotro.twinsphotofinder;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import dalnotro.twinsphotofinder.util.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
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

    /**
     * This is the one permission these tests grant, deny or expect the screen to request.
     */
    private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

    private static void grant() {
        // The grant is app-wide, so every permission check in the rest of the test reports it as
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    /** Hands the answer to the last storage request back the way the system does. */
    private static void answer(MyCreationActivity list, int result) {
        // Builds the result intent the platform uses to deliver a permission answer; the key
        // constants are hidden, so they are read by reflection. Dispatching it under the
        // permission-request prefix with the last request's code makes the activity's
        // onRequestPermissionsResult run.
        Intent data = new Intent()
                .putExtra(ReflectionHelpers.<String>getStaticField(PackageManager.class,
                        "EXTRA_REQUEST_PERMISSIONS_NAMES"), new String[]{STORAGE})
                .putExtra(ReflectionHelpers.<String>getStaticField(PackageManager.class,
                        "EXTRA_REQUEST_PERMISSIONS_RESULTS"), new int[]{result});
        shadowOf(list).internalCallDispatchActivityResult(
                ReflectionHelpers.<String>getStaticField(Activity.class, "REQUEST_PERMISSIONS_WHO_PREFIX"),
                shadowOf(list).getLastRequestedPermission().requestCode, Activity.RESULT_OK, data);
    }

    /** Two pictures saved a second apart; the newer one's name sorts last. */
    private static String[] saveTwo() throws Exception {
        SetSuitActivity suit = AppFlow.costume();
        AppFlow.click(suit, R.id.ivSave);
        String older = SetSuitActivity.savedPath;
        // Names only differ when the saves fall in different seconds, so waiting 1.1 s keeps the
        // second save from replacing the first.
        Thread.sleep(1100);
        AppFlow.click(suit, R.id.ivSave);
        // The newer path comes first, in the order the grid must show.
        return new String[]{SetSuitActivity.savedPath, older};
    }

    private static void assertShows(MyCreationActivity list, String... paths) {
        GridView grid = list.findViewById(R.id.photosGridView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.novideoimage).getVisibility());
        ListAdapter cells = grid.getAdapter();
        assertEquals(paths.length, cells.getCount());
        for (int n = 0; n < paths.length; n++) {
            // Both sides are compared as absolute path strings, the form the grid's items take.
            assertEquals(new File(paths[n]).getAbsolutePath(), cells.getItem(n));
            // Passing no recycled view makes getView build a fresh cell and decode the file into
            // it.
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
        // Until the answer arrives the screen has nothing to list, so the empty state stays.
        assertEquals(View.VISIBLE, list.findViewById(R.id.novideoimage).getVisibility());

        // The grant comes first so that the screen's own permission check agrees with the answer
        // delivered next.
        grant();
        answer(list, PackageManager.PERMISSION_GRANTED);
        assertShows(list, saved);
    }

    @Test
    public void asksAgainAfterADenialButNotOnceDeniedForGood() {
        MyCreationActivity list = open();
        // The request made on opening is kept so later requests can be compared with it by
        // identity.
        ShadowActivity.PermissionsRequest first = shadowOf(list).getLastRequestedPermission();

        // With a rationale to show, a denial is not final, so the screen must request again and
        // leave a new request object behind.
        shadowOf(list.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        answer(list, PackageManager.PERMISSION_DENIED);
        ShadowActivity.PermissionsRequest again = shadowOf(list).getLastRequestedPermission();
        assertNotSame(first, again);

        // With no rationale the denial counts as permanent, so no new request appears and the
        // empty state remains.
        shadowOf(list.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        answer(list, PackageManager.PERMISSION_DENIED);
        assertSame(again, shadowOf(list).getLastRequestedPermission());
        assertEquals(View.VISIBLE, list.findViewById(R.id.novideoimage).getVisibility());
    }
}
