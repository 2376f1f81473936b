/*
 * Shows the images found in AppSettings.savedImagesDir as a grid, or a placeholder image when
 * there are none. setupGrid binds the views, reloads the shared static AppSettings.savedImages
 * list when read-storage permission allows, then sorts it in descending natural order and hands it
 * to PhotoGridAdapter. On Android 6 and later without the permission, it asks for it under request
 * code 5 and builds the grid from the list as it stands; a later grant calls setupGrid again to
 * rescan and rebuild.
 */
package dalnotro.twinsphotofinder;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.Collections;

import dalnotro.twinsphotofinder.adapter.PhotoGridAdapter;
import dalnotro.twinsphotofinder.util.AppSettings;

public class MyCreationActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private GridView photosGrid;
    private ImageView backButton;
    ImageView noPhotosImage;



    /**
     * Can run twice, from onCreate and after a permission grant, and each run re-binds the views
     * and replaces the adapter. The empty check uses the size right after loading, and the sort
     * that follows doesn't change the count.
     */
    private void setupGrid() {
        noPhotosImage = (ImageView) findViewById(R.id.novideoimage);
        backButton = (ImageView) findViewById(R.id.icBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        photosGrid = (GridView) findViewById(R.id.photosGridView);
        loadPhotosWithPermission();

        if (AppSettings.savedImages.size() > 0) {
            noPhotosImage.setVisibility(View.GONE);
            photosGrid.setVisibility(View.VISIBLE);
        }
        else {
            noPhotosImage.setVisibility(View.VISIBLE);
            photosGrid.setVisibility(View.GONE);
        }
        // Sorting by the elements' natural order and then reversing leaves the list descending;
        // the adapter receives the same shared list object.
        Collections.sort(AppSettings.savedImages);
        Collections.reverse(AppSettings.savedImages);
        PhotoGridAdapter adapter = new PhotoGridAdapter(this, AppSettings.savedImages);
        photosGrid.setAdapter(adapter);
    }

    /**
     * Loads at once when the permission is already held or the device is below Android 6, where
     * permissions are granted at install. Otherwise it only starts an asynchronous request whose
     * answer arrives in onRequestPermissionsResult, so the caller goes on with the list not yet
     * reloaded.
     */
    private void loadPhotosWithPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // check version is higher then 6 to run permission code
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                //permission granted
                loadPhotos();
            } else {
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    // Request code 5 is the one that onRequestPermissionsResult handles.
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            5);
                    return;
                }
            }
        } else {
            //less than android 6
            loadPhotos();
        }

    }

    /**
     * AppSettings.savedImages is static state shared with the rest of the app, so clearing it
     * first keeps entries from an earlier load from lingering before the folder is scanned again.
     */
    private void loadPhotos() {
        // clear already loaded photos
        AppSettings.savedImages.clear();
        // The folder is built from the string form of AppSettings.savedImagesDir.
        File folder = new File(String.valueOf(AppSettings.savedImagesDir));
        AppSettings.scanFolder(folder);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {


        // Only request code 5 is handled here. A denial triggers another request while the
        // system still offers the dialog; once it is denied for good, no more requests follow.
        switch (requestCode) {
            case 5:
                // A grant reruns setupGrid, which now passes the permission check and scans the
                // folder.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // All Permissions Granted
                    setupGrid();
                } else if (shouldShowRequestPermissionRationale(
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            5);
                    return;
                }
                break;
            default:
                break;


        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupGrid looks up its views.
        setContentView(R.layout.activity_my_creation);

        // get views and fill the grid
        setupGrid();
    }
}
