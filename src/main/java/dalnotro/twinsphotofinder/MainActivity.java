/*
 * Takes a photo, either a bitmap left by SplashActivity for camera shots or an image URI decoded
 * at reduced size, and runs a Play Services face detector on it. For every detected face it draws
 * an outline on a copy shown on screen, crops the face from the untouched source, feathers it with
 * a blurred oval mask and writes it to face.jpg in the private Temp directory, so the last face
 * found is the one left on disk. The find-twin button passes that directory's path to SelectRegion
 * under request code 1000, and an OK result from there closes this screen with OK too. An
 * interstitial ad is loaded in onCreate, reloaded after each close, and shown when the user moves
 * on if one is ready.
 */
package dalnotro.twinsphotofinder;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.gms.vision.face.Landmark;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends AppCompatActivity {

    ImageView faceImage;
    private Button findTwinButton, tryAgainButton;
    private TextView resultsText;
    private ImageView scannedResultsView;
    /**
     * Blank copy of sourceBitmap with the same size and config that receives the source pixels and
     * then the face outlines; the detector scans it and scannedResultsView shows it.
     */
    Bitmap annotatedBitmap;
    /**
     * Photo being analysed; stays null when decoding the URI throws, which sends scanFaces to its
     * failure branch.
     */
    private Bitmap sourceBitmap;
    /**
     * Masked crop of the most recent face; each detected face overwrites it.
     */
    private Bitmap faceCrop;
    private Uri imageUri;
    /**
     * Directory returned by saveFaceToTemp for the last face saved; still null if no face was
     * cropped, and sent as the "path" extra to SelectRegion.
     */
    private String path;
    /**
     * Built in onCreate before scanFaces runs and released in onDestroy.
     */
    private FaceDetector faceDetector;
    private InterstitialAd interstitialAd;
    private int mode = 1;


    /**
     * Reads the image twice through the content resolver, once for its bounds only and once for
     * pixels with a subsampling factor taken from whichever side divides by 600 fewer times, so
     * the factor never shrinks either side below about 600 pixels. An IOException from opening a
     * stream reaches the caller, which leaves sourceBitmap null.
     */
    private Bitmap decodeScaledBitmap(Context context, Uri imageUri) throws IOException {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream boundsStream = context.getContentResolver().openInputStream(imageUri);
        // With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and returns
        // no bitmap; this stream is used up, so a second one is opened for the real decode.
        BitmapFactory.decodeStream(boundsStream, null, options);
        boundsStream.close();

        // Calculate inSampleSize
        int optimalImageSizeWidth = 600;
        int optimalImageSizeHeight = 600;
        int inSampleSizeW = options.outWidth / optimalImageSizeWidth;
        int inSampleSizeH = options.outHeight / optimalImageSizeHeight;
        // Example: a 2400x1800 image gives 4 and 3, so 3; the decoder rounds this down to a power
        // of two and applies 2, yielding 1200x900. An image under 600 on either side gives 0,
        // which the decoder treats like 1, meaning no subsampling.
        int inSampleSize = Math.min(inSampleSizeW, inSampleSizeH);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;

        InputStream imageStream = context.getContentResolver().openInputStream(imageUri);
        Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, options);
        imageStream.close();
        return bitmap;

    }

    /**
     * Writes the bitmap as PNG to face.jpg inside the app's private Temp directory and returns the
     * directory's path, not the file's. PNG is lossless, so the quality of 100 doesn't change the
     * output. Each call replaces the same file. An exception while compressing is only printed,
     * and the path is still returned.
     */
    private String saveFaceToTemp(Bitmap finalBitmap) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // private app directory "Temp"
        File directory = cw.getDir("Temp", Context.MODE_PRIVATE);
        // file inside that directory
        File mypath = new File(directory, "face.jpg");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return directory.getAbsolutePath();
    }

    private String logTag = "loglog";

    /**
     * Needs sourceBitmap, faceDetector and the views bound in onCreate. Detects faces on a copy of
     * the photo, saves a masked crop of each face and outlines it on the copy, then shows either
     * find-twin with the outlined image or try-again. A crop rectangle outside the photo throws
     * out of this method to the catch in onCreate.
     */
    private void scanFaces() {
        if (faceDetector.isOperational() && sourceBitmap != null) {
            // Outlines go onto this copy so that the source stays unmarked for cropping faces.
            annotatedBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());

            // Text size scales with screen density, e.g. 14 at density 3 gives 42 px; the stroke
            // style makes face shapes outlines rather than filled areas.
            float scale = getResources().getDisplayMetrics().density;
            Paint faceLimitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            faceLimitPaint.setColor(Color.rgb(255, 61, 61));
            faceLimitPaint.setTextSize((int) (14 * scale));
            faceLimitPaint.setShadowLayer(1f, 0f, 1f, Color.WHITE);
            faceLimitPaint.setStyle(Paint.Style.STROKE);
            faceLimitPaint.setStrokeWidth(4.0f);
            Canvas canvas = new Canvas(annotatedBitmap);
            // Copies the photo into the blank bitmap before detection, so the detector sees the
            // picture and not an empty canvas.
            canvas.drawBitmap(sourceBitmap, 0, 0, faceLimitPaint);

            // Detection runs before any outline is drawn, so the frame still matches the source
            // pixels.
            Frame frame = new Frame.Builder().setBitmap(annotatedBitmap).build();
            SparseArray<Face> faces = faceDetector.detect(frame);
            // Clears any result text restored from saved state.
            resultsText.setText(null);

            for (int index = 0; index < faces.size(); ++index) {
                Face face = faces.valueAt(index);

                // crop the face with a 30px inset from its top-left corner
                int scanX = (int) (face.getPosition().x);
                int scanY = (int) (face.getPosition().y);
                // Example: position (100, 80) with width 200 and height 220 gives a crop at
                // (130, 110) sized 170 by 190. If that rectangle leaves the source bounds,
                // createBitmap throws and the catch in onCreate shows the failure toast.
                int insetTop = 30;
                int insetLeft = 30;
                int outWidth = (int) face.getWidth() - insetLeft;
                int outHeight = (int) face.getHeight() - insetTop;
                // Crops come from sourceBitmap, not the annotated copy, so outlines drawn for
                // earlier faces never appear in them.
                faceCrop = Bitmap.createBitmap(sourceBitmap, scanX + insetLeft, scanY + insetTop, outWidth, outHeight);
                faceCrop = applyOvalBlurMask(faceCrop);
                // Every face writes the same face.jpg, so after the loop the file holds the last
                // face in the detector's order.
                path = saveFaceToTemp(faceCrop);

                // The float-coordinate drawOval overload exists only from API 21; older devices
                // get a rectangle over the same bounds.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    canvas.drawOval(face.getPosition().x, face.getPosition().y, face.getPosition().x + face.getWidth(), face.getPosition().y + face.getHeight(), faceLimitPaint);
                } else {
                    canvas.drawRect(face.getPosition().x, face.getPosition().y, face.getPosition().x + face.getWidth(), face.getPosition().y + face.getHeight(), faceLimitPaint);
                }

                for (Landmark landmark : face.getLandmarks()) {
                    int cx = (int) (landmark.getPosition().x);
                    int cy = (int) (landmark.getPosition().y);
                }
            }

            // With zero faces the on-screen image is left unchanged and try-again is offered
            // instead of find-twin.
            if (faces.size() == 0) {
                Log.d(logTag, "scanFaces: no face found");
                tryAgainButton.setVisibility(View.VISIBLE);
                findTwinButton.setVisibility(View.GONE);
            } else {
                tryAgainButton.setVisibility(View.GONE);
                findTwinButton.setVisibility(View.VISIBLE);
                scannedResultsView.setImageBitmap(annotatedBitmap);
            }

        } else {
            // Reached when the detector reports it isn't operational or sourceBitmap is null, e.g.
            // after a failed decode.
            Log.d(logTag, "scanFaces: could not set up detector");
            tryAgainButton.setVisibility(View.VISIBLE);
            findTwinButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds an ad with the unit id from R.string.admob_inter; the listener reloads after each
     * close so the next showInterstitial can find one ready. The caller must store the result in
     * interstitialAd before loadInterstitial runs.
     */
    private InterstitialAd createInterstitial() {
        InterstitialAd interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.admob_inter));
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {
                // Load the next ad
                loadInterstitial();
            }
        });
        return interstitial;
    }

    /**
     * Needs interstitialAd to be set already; onCreate assigns it on the line before the first
     * call.
     */
    private void loadInterstitial(){
        // Load the ad.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * If no ad has finished loading, nothing is shown and the request is not kept for later.
     */
    private void showInterstitial(){
        // Show the ad if it's ready
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size where the picture shows only inside a filled
     * oval whose edge is blurred with a 30px radius, so the face fades into transparency. Only the
     * gray fill's alpha matters: under SRC_IN the bitmap's pixels are kept where the oval is
     * opaque and scaled by its alpha at the soft edge.
     */
    public Bitmap applyOvalBlurMask(Bitmap bmp) {
        Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        paint.setAntiAlias(true);

        paint.setMaskFilter(new BlurMaskFilter(30, BlurMaskFilter.Blur.NORMAL));

        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawOval(0, 0, bmp.getWidth(), bmp.getHeight(), paint);
        } else {
            // Before API 21 a blurred rectangle is used instead, so only the border fades.
            canvas.drawRect(0, 0, bmp.getWidth(), bmp.getHeight(), paint);
        }

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The full source rect is drawn into a destination rect of the same size, so no scaling
        // happens.
        canvas.drawBitmap(bmp, rect, rect, paint);

        return output;
    }


    /**
     * Request 1000 is the SelectRegion launch from the find-twin button. When it returns OK this
     * activity also returns OK and closes, passing the result up, and any other result leaves this
     * screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handle the returning requests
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
        setContentView(R.layout.activity_main);

        interstitialAd = createInterstitial();
        loadInterstitial();

        findTwinButton = (Button) findViewById(R.id.btnFindTwin);
        tryAgainButton = (Button) findViewById(R.id.btnTryAgain);
        resultsText = (TextView) findViewById(R.id.results);
        scannedResultsView = (ImageView) findViewById(R.id.scannedResults);
        faceImage = (ImageView) findViewById(R.id.face);

        findViewById(R.id.icBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.finish();
            }
        });

        // Find image uri or image bitmap
        Intent intent = getIntent();
        // UriImage is read even for camera shots but is only used when fromCam is false.
        Uri uriImage = intent.getParcelableExtra("UriImage");
        boolean fromCam = intent.getBooleanExtra("fromCam", false);
        try {
            // Camera shots arrive through a static field on SplashActivity rather than through the
            // intent.
            if (fromCam) sourceBitmap = SplashActivity.cameraBitmap;
            else sourceBitmap = decodeScaledBitmap(this, uriImage);

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Restores the outlined image and the text after recreation; scanFaces below still runs on
        // the freshly loaded photo and may overwrite them.
        if (savedInstanceState != null) {
            annotatedBitmap = savedInstanceState.getParcelable("bitmap");
            if (savedInstanceState.getString("uri") != null) {
                imageUri = Uri.parse(savedInstanceState.getString("uri"));
            }
            scannedResultsView.setImageBitmap(annotatedBitmap);
            resultsText.setText(savedInstanceState.getString("result"));
        }

        // Tracking is off because each call scans one still bitmap; landmarks and classifications
        // are requested for every face.
        faceDetector = new FaceDetector.Builder(getApplicationContext())
                .setTrackingEnabled(false)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                .build();

        try {
            // The buttons start as if a face was found, and scanFaces or the catch below switches
            // them when it wasn't.
            tryAgainButton.setVisibility(View.GONE);
            findTwinButton.setVisibility(View.VISIBLE);
            scanFaces();
        } catch (Exception e) {
            // Any exception from scanFaces lands here, such as a crop rectangle that falls outside
            // the photo.
            tryAgainButton.setVisibility(View.VISIBLE);
            findTwinButton.setVisibility(View.GONE);
            Toast.makeText(this, "Failed to load Image", Toast.LENGTH_SHORT)
                    .show();
            Log.e("FACE API", e.toString());
        }

        findTwinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SelectRegion passes this path on to SetSuitActivity unchanged.
                Intent intent = new Intent(MainActivity.this, SelectRegion.class);
                intent.putExtra("path", path);
                // Code 1000 is what onActivityResult matches to close this screen on OK.
                startActivityForResult(intent, 1000);
                // The ad is shown only if loaded, and a missing ad doesn't hold back the
                // navigation.
                showInterstitial();
            }
        });

        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Try again simply closes this screen.
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the detector's native resources; it must not be used after this.
        faceDetector.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // State is saved only when imageUri is set, and the keys match those restored in onCreate.
        if (imageUri != null) {
            outState.putParcelable("bitmap", annotatedBitmap);
            outState.putString("uri", imageUri.toString());
            outState.putString("result", resultsText.getText().toString());
        }

        super.onSaveInstanceState(outState);
    }
}
