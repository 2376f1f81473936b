/*
 * Lets the user place a face image, read from face.jpg, over one of twelve mipmap images, then
 * save the result. onCreate reads the face directory and frame index from the launching intent,
 * shows the chosen image with a circle-masked face, and wires an edit toggle that attaches
 * FaceTouchListener to the face view. Saving renders mainFramelout to a bitmap and writes it as a
 * JPEG. It then publishes the bitmap and path through the static capturedImage and savedPath for
 * ShareActivity, which is started for result with request code 1000. An interstitial ad is shown
 * over it if one has loaded.
 */
package dalnotro.twinsphotofinder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import dalnotro.twinsphotofinder.listener.FaceTouchListener;
import dalnotro.twinsphotofinder.util.AppSettings;

public class SetSuitActivity extends AppCompatActivity {

    /**
     * Shared with ShareActivity, which reads both statics to show the preview and build the share
     * intent; each save click assigns them before ShareActivity starts.
     */
    public static Bitmap capturedImage;
    public static String savedPath;
    /**
     * Filled by loadSuitIds with twelve ids, d1 at index 0 through d12 at index 11; frameNo
     * indexes it directly.
     */
    ArrayList<Integer> suitResIds = new ArrayList<>();
    ImageView suitView, faceView, editView, saveView;
    private String imagePath;
    private Bitmap faceBitmap;
    /**
     * Comes from the frame_no extra and defaults to 1, which selects the second id (d2); a value
     * outside 0..11 makes suitResIds.get throw.
     */
    private int frameNo;
    /**
     * Starts false; editView clicks toggle it, and it decides whether faceView has a
     * FaceTouchListener attached.
     */
    private boolean editing;
    private InterstitialAd interstitialAd;

    /**
     * Renders v at its current size into a new ARGB_8888 bitmap, so v must already be measured,
     * because Bitmap.createBitmap rejects a zero width or height. Layout is re-run at the view's
     * unchanged bounds before it draws onto the canvas.
     */
    public static Bitmap captureView(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        v.draw(canvas);
        return bitmap;
    }

    /**
     * Decodes face.jpg inside the directory path. Returns null when the file cannot be opened or
     * read, or when BitmapFactory cannot decode it.
     */
    private Bitmap loadFace(String path) {
        Bitmap face = null;
        try {
            File srcFile = new File(path, "face.jpg");
            FileInputStream faceStream = new FileInputStream(srcFile);
            face = BitmapFactory.decodeStream(faceStream);
            faceStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return face;
    }

    /**
     * The file name has one-second resolution, so two saves in the same second write to the same
     * file. Returns null when compressing or writing failed.
     */
    private String saveBitmap(Bitmap bitmap) {
        FileOutputStream fOutputStream = null;

        // Creates the save directory and its parents on first use. If it still does not exist,
        // opening the stream throws, the catch handles it, and the method returns null.
        if (!AppSettings.saveDir.exists()) {
            AppSettings.saveDir.mkdirs();
        }
        String fileName = "Img_" + new SimpleDateFormat("yyyyMMdd_HH_mm_ss").format(new Date()) + ".jpg";
        File file = new File(AppSettings.saveDir, fileName);
        boolean written = false;

        try {
            fOutputStream = new FileOutputStream(file);

            // 100 is the highest JPEG quality. compress returns false when encoding fails, and
            // that also makes the method return null.
            written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fOutputStream != null) {
                    fOutputStream.close();
                }
            } catch (IOException e) {
                // A failed close counts as a failed save, so the caller never gets a path for a
                // stream that did not close.
                written = false;
                e.printStackTrace();
            }
        }

        return written ? file.getAbsolutePath() : null;
    }

    private void setupViews() {
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        suitView = (ImageView) findViewById(R.id.ivSuit);
        faceView = (ImageView) findViewById(R.id.ivFace);
        editView = (ImageView) findViewById(R.id.ivEdit);
        saveView = (ImageView) findViewById(R.id.ivSave);
    }

    private void loadSuitIds() {
        suitResIds.add(R.mipmap.d1);
        suitResIds.add(R.mipmap.d2);
        suitResIds.add(R.mipmap.d3);
        suitResIds.add(R.mipmap.d4);
        suitResIds.add(R.mipmap.d5);
        suitResIds.add(R.mipmap.d6);
        suitResIds.add(R.mipmap.d7);
        suitResIds.add(R.mipmap.d8);
        suitResIds.add(R.mipmap.d9);
        suitResIds.add(R.mipmap.d10);
        suitResIds.add(R.mipmap.d11);
        suitResIds.add(R.mipmap.d12);
    }

    /**
     * Creates the interstitial from the fb_interstitial string and starts loading it at once, so
     * one may be ready by the first save. Only the dismiss callback does anything; the other
     * callbacks are empty.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError error) {
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // reload the ad for the next save
                interstitialAd.loadAd();
            }
        });
        interstitialAd.loadAd();
    }

    private void showInterstitial() {
        // Does nothing before loadInterstitialAd has run, or while isAdLoaded() returns false.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Returns a copy of original clipped to the oval inscribed in its bounds, with transparent
     * corners. An opaque oval is drawn on a transparent canvas, then SRC_IN draws original only
     * where that oval has alpha, so the paint colour's RGB never shows. For a 200x100 input, the
     * visible area is a 200x100 ellipse. Below Lollipop a full rectangle is drawn instead of the
     * oval, so the copy is unmasked.
     */
    public Bitmap applyCircleMask(Bitmap original) {

        Bitmap result = Bitmap.createBitmap(original.getWidth(), original
                .getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, original.getWidth(), original.getHeight());
        int color = 0xff424242;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawOval(0, 0, original.getWidth(), original.getHeight(), paint);
        } else {
            canvas.drawRect(0, 0, original.getWidth(), original.getHeight(), paint);
        }
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(original, rect, rect, paint);

        return result;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_suit);

        Intent intent = getIntent();
        imagePath = intent.getStringExtra("path");
        frameNo = intent.getIntExtra("frame_no", 1);

        loadInterstitialAd();

        setupViews();
        loadSuitIds();

        suitView.setImageResource(suitResIds.get(frameNo));
        faceBitmap = loadFace(imagePath);
        // If loadFace returned null, applyCircleMask throws, and the empty catch leaves faceView
        // without the face bitmap while faceBitmap stays null.
        try {
            faceBitmap = applyCircleMask(faceBitmap);
            faceView.setImageBitmap(faceBitmap);
        } catch (Exception e) {

        }

        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering edit mode attaches FaceTouchListener and shows the face fully opaque.
                // Leaving it removes the listener and drops the face to half opacity, so touches
                // reach the listener only in edit mode.
                if (!editing) {
                    editing = true;
                    editView.setImageResource(R.mipmap.edit_done);
                    faceView.setOnTouchListener(new FaceTouchListener());
                    faceView.setImageBitmap(faceBitmap);
                    faceView.setAlpha(1f);
                } else {
                    editing = false;
                    editView.setImageResource(R.mipmap.edit);
                    faceView.setOnTouchListener(null);
                    faceView.setImageBitmap(faceBitmap);
                    faceView.setAlpha(0.5f);
                }
            }
        });
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The capture holds whatever mainFramelout shows at click time, including the face
                // at its current position and alpha.
                capturedImage = captureView(findViewById(R.id.mainFramelout));
                savedPath = saveBitmap(capturedImage);
                // A null path means compressing or file I/O failed. ShareActivity is then not
                // started, so it never reads a null savedPath.
                if (savedPath == null) {
                    Toast.makeText(SetSuitActivity.this, "Failed to save Image", Toast.LENGTH_SHORT).show();
                    return;
                }
                // showInterstitial runs after this start and shows nothing unless an ad has
                // finished loading.
                Intent intent = new Intent(SetSuitActivity.this, ShareActivity.class);
                startActivityForResult(intent, 1000);
                showInterstitial();
            }
        });
    }
}
