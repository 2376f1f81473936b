/*
 * The start screen sends the user one of three ways. Gallery and Camera each start a system picker
 * for a result. onActivityResult turns an OK result into an intent for MainActivity: a gallery
 * pick travels as the "UriImage" extra, and a camera photo travels through the static cameraBitmap
 * together with the "fromCam" flag. My Creation opens MyCreationActivity directly and expects no
 * result.
 */
package dalnotro.twinsphotofinder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The start screen: a picture from the gallery or the camera goes to MainActivity for the face
 * scan; My Creation lists the saved pictures.
 */
public class SplashActivity extends AppCompatActivity implements View.OnClickListener {

    /** The camera's photo, which MainActivity reads when started with "fromCam". */
    public static Bitmap cameraBitmap;

    /**
     * Request codes that let onActivityResult tell a gallery pick from a camera photo; they only
     * need to differ from each other.
     */
    private static final int PICK_IMAGE = 1;
    private static final int TAKE_PHOTO = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        findViewById(R.id.btnGallery).setOnClickListener(this);
        findViewById(R.id.btnCamera).setOnClickListener(this);
        findViewById(R.id.btnMyCreation).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnGallery:
                // ACTION_PICK over the external images table returns the chosen picture's content
                // URI as the result's data.
                Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pick, PICK_IMAGE);
                break;
            case R.id.btnCamera:
                // With no output URI given, ACTION_IMAGE_CAPTURE returns its photo as a small
                // bitmap under the "data" extra, which is the extra onActivityResult reads.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
                break;
            case R.id.btnMyCreation:
                startActivity(new Intent(this, MyCreationActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or photo leaves this screen as it was.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Intent scan = new Intent(this, MainActivity.class);
        // A request code it doesn't expect, or an OK result without its URI or extras, falls to
        // the last branch and starts nothing.
        if (requestCode == PICK_IMAGE && data.getData() != null) {
            scan.putExtra("UriImage", data.getData());
        } else if (requestCode == TAKE_PHOTO && data.getExtras() != null) {
            // This is set before startActivity so the photo is already in place when MainActivity
            // starts; each later photo replaces the one before.
            cameraBitmap = (Bitmap) data.getExtras().get("data");
            scan.putExtra("fromCam", true);
        } else {
            return;
        }
        startActivity(scan);
    }
}
