/*
 * Presents a map with twelve location markers, of which a random six are shown with an endless
 * bounce. Tapping a marker sends the face image path received from MainActivity, together with the
 * marker's fixed index from 0 to 11, to SetSuitActivity under request code 1000, then shows an
 * interstitial ad if one is loaded. When SetSuitActivity returns OK, this screen finishes with OK
 * as well, so the result travels back to MainActivity. Ads are created and loaded in onCreate and
 * reloaded after each close.
 */
package dalnotro.twinsphotofinder;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;

public class SelectRegion extends AppCompatActivity implements View.OnClickListener{

    ImageView mapImage;
    ImageView locationView1;
    ImageView locationView2;
    ImageView locationView3;
    ImageView locationView4;
    ImageView locationView5;
    ImageView locationView6;
    ImageView locationView7;
    ImageView locationView8;
    ImageView locationView9;
    ImageView locationView10;
    ImageView locationView11;
    ImageView locationView12;

    ConstraintLayout mainLayout;
    /**
     * Holds the twelve markers in order ivLoc1 to ivLoc12 until onCreate shuffles them; its first
     * six entries are the ones shown.
     */
    ArrayList<View> locationViews = new ArrayList<>();

    private String logTag = "loglog";
    /**
     * Path extra from MainActivity, forwarded unchanged to SetSuitActivity; null if the extra is
     * absent.
     */
    private String imagePath;
    private InterstitialAd interstitialAd;

    /**
     * Looks up the map, the layout and all twelve markers and routes every marker tap to this
     * activity's onClick. Must run after setContentView and before collectLocationViews, which
     * reads the fields set here.
     */
    private void bindViews() {
        mapImage = (ImageView) findViewById(R.id.ivMap);
        mainLayout = (ConstraintLayout) findViewById(R.id.loutMain);

        locationView1 = (ImageView) findViewById(R.id.ivLoc1);
        locationView2 = (ImageView) findViewById(R.id.ivLoc2);
        locationView3 = (ImageView) findViewById(R.id.ivLoc3);
        locationView4 = (ImageView) findViewById(R.id.ivLoc4);
        locationView5 = (ImageView) findViewById(R.id.ivLoc5);
        locationView6 = (ImageView) findViewById(R.id.ivLoc6);
        locationView7 = (ImageView) findViewById(R.id.ivLoc7);
        locationView8 = (ImageView) findViewById(R.id.ivLoc8);
        locationView9 = (ImageView) findViewById(R.id.ivLoc9);
        locationView10 = (ImageView) findViewById(R.id.ivLoc10);
        locationView11 = (ImageView) findViewById(R.id.ivLoc11);
        locationView12 = (ImageView) findViewById(R.id.ivLoc12);

        locationView1.setOnClickListener(this);
        locationView2.setOnClickListener(this);
        locationView3.setOnClickListener(this);
        locationView4.setOnClickListener(this);
        locationView5.setOnClickListener(this);
        locationView6.setOnClickListener(this);
        locationView7.setOnClickListener(this);
        locationView8.setOnClickListener(this);
        locationView9.setOnClickListener(this);
        locationView10.setOnClickListener(this);
        locationView11.setOnClickListener(this);
        locationView12.setOnClickListener(this);
    }

    /**
     * Adds the markers once per onCreate; calling it before bindViews would fill the list with
     * nulls and break the loop that shows markers.
     */
    private void collectLocationViews() {
        locationViews.add(locationView1);
        locationViews.add(locationView2);
        locationViews.add(locationView3);
        locationViews.add(locationView4);
        locationViews.add(locationView5);
        locationViews.add(locationView6);
        locationViews.add(locationView7);
        locationViews.add(locationView8);
        locationViews.add(locationView9);
        locationViews.add(locationView10);
        locationViews.add(locationView11);
        locationViews.add(locationView12);
    }

    /**
     * The onAdClosed callback requests another ad through loadInterstitial, so one is ready for
     * the next display.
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
     * This only requests an ad load; showInterstitial does the displaying.
     */
    private void loadInterstitial(){
        // Load the ad.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Does nothing when no ad is loaded yet, and there is no retry.
     */
    private void showInterstitial(){
        // Show the ad if it's ready
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Request 1000 is the SetSuitActivity launch from onClick. An OK result finishes this screen
     * with OK, and MainActivity's own handler for 1000 then finishes it too, closing both.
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
    public void onClick(View view) {
        // Starts at 0, so ivLoc1 and any unlisted id map to frame 0. The index comes from the
        // tapped view's id, not its shuffled position; for example, tapping ivLoc7 always sends
        // frame_no 6.
        int selected = 0;
        switch (view.getId()) {
            case R.id.ivLoc1:
                break;
            case R.id.ivLoc2:
                selected = 1;
                break;
            case R.id.ivLoc3:
                selected = 2;
                break;
            case R.id.ivLoc4:
                selected = 3;
                break;
            case R.id.ivLoc5:
                selected = 4;
                break;
            case R.id.ivLoc6:
                selected = 5;
                break;
            case R.id.ivLoc7:
                selected = 6;
                break;
            case R.id.ivLoc8:
                selected = 7;
                break;
            case R.id.ivLoc9:
                selected = 8;
                break;
            case R.id.ivLoc10:
                selected = 9;
                break;
            case R.id.ivLoc11:
                selected = 10;
                break;
            case R.id.ivLoc12:
                selected = 11;
                break;
        }

        Intent intent = new Intent(this, SetSuitActivity.class);
        intent.putExtra("path", imagePath);
        intent.putExtra("frame_no", selected);
        // Using 1000 lets onActivityResult close this screen when SetSuitActivity reports OK.
        startActivityForResult(intent, 1000);
        showInterstitial();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_region);

        imagePath = getIntent().getStringExtra("path");

        // The ad must be assigned before loadInterstitial uses it.
        interstitialAd = createInterstitial();
        loadInterstitial();

        bindViews();
        // Order matters: bindViews fills the fields that collectLocationViews adds to the list.
        collectLocationViews();
        // Shuffling before the loop means a random six markers are shown each time the activity is
        // created.
        Collections.shuffle(locationViews);
        Log.d(logTag, "onCreate: size " + locationViews.size());

        // show and animate six random locations
        for (int i = 0; i < 6; i++) {
            View locationView = locationViews.get(i);
            locationView.setVisibility(View.VISIBLE);

            // Each marker gets its own Animation instance loaded from R.anim.bounce.
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.bounce);

            // Infinite repeats in REVERSE mode play the bounce forward and then backward for as
            // long as the view is animated.
            anim.setRepeatCount(Animation.INFINITE);
            anim.setRepeatMode(Animation.REVERSE);

            locationView.startAnimation(anim);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
