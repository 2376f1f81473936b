/*
 * Shows the image just saved by SetSuitActivity and animates a progress bar to 100 before
 * announcing the save. It offers sharing through a chooser or through one of four fixed app
 * packages. A banner ad goes into ll_Adview, and a rate prompt is scheduled from counters kept in
 * AppSettings. The image and its path come from SetSuitActivity's static capturedImage and
 * savedPath, so a save must have run first. Home and Back both return RESULT_OK, which makes
 * SetSuitActivity finish as well.
 */
package dalnotro.twinsphotofinder;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;

import dalnotro.twinsphotofinder.util.AppSettings;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView saveText;
    private ProgressBar progressBar;
    /**
     * Written by the worker thread in startProgress and read by the main-thread runnables that the
     * thread posts.
     */
    private int progress = 0;
    /**
     * Created during construction on the main thread, so posted runnables run on the UI thread,
     * where progressBar and saveText may be touched.
     */
    private Handler handler = new Handler();
    private ImageView shareImage;
    private ImageView homeButton, moreButton;
    private ImageView facebookButton, twitterButton, instaButton, whatsappButton;

    private LinearLayout adContainer;

    /**
     * Loaded from the dialog_count preference in checkRateDialog and written back after each
     * increment or reset. The rate button continues from this in-memory value.
     */
    int dialogCount;

    /**
     * Must run after setContentView. Every button routes to onClick, which branches on view id,
     * and the method also starts the preview and the progress animation.
     */
    private void bindViews() {
        homeButton = (ImageView) findViewById(R.id.icHome);
        homeButton.setOnClickListener(this);
        shareImage = (ImageView) findViewById(R.id.main_share_image);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        saveText = (TextView) findViewById(R.id.txt_save);
        moreButton = (ImageView) findViewById(R.id.ivMore);
        moreButton.setOnClickListener(this);
        facebookButton = (ImageView) findViewById(R.id.ivFacebook);
        facebookButton.setOnClickListener(this);
        twitterButton = (ImageView) findViewById(R.id.ivTwitter);
        twitterButton.setOnClickListener(this);
        instaButton = (ImageView) findViewById(R.id.ivInsta);
        instaButton.setOnClickListener(this);
        whatsappButton = (ImageView) findViewById(R.id.ivWhatsapp);
        whatsappButton.setOnClickListener(this);

        showSharedImage();
        startProgress();
    }

    /**
     * When no capture exists in this process, the image the layout already has stays in place.
     */
    private void showSharedImage() {
        if (SetSuitActivity.capturedImage != null) {
            shareImage.setImageBitmap(SetSuitActivity.capturedImage);
        }
    }

    /**
     * The file is already written before this screen opens. The bar only animates over 100 steps
     * of 30 ms, about 3 seconds, then swaps in the saved message. An interrupted sleep only skips
     * that step's delay; the loop still stops at 100.
     */
    private void startProgress() {
        new Thread(new Runnable() {
            public void run() {
                while (progress < 100) {
                    progress += 1;
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    handler.post(new Runnable() {
                        public void run() {
                            progressBar.setProgress(progress);
                            // Each posted update checks the counter when it runs, so the message
                            // appears on an update that finds progress at 100.
                            if (progress == 100) {
                                saveText.setText(null);
                                saveText.setText("Image Has Been Saved.");
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Schedules the rate dialog when dialog_count is 1, then advances the counter with wraparound
     * if the user has rated. Trace after rating: visits read 1,2,3,4,5 and store 2,3,4,5,1, so the
     * dialog is scheduled on every fifth visit. When isRated is false the counter is left
     * unchanged, so a stored 1 schedules the dialog on every visit.
     */
    private void checkRateDialog() {
        dialogCount = AppSettings.getInt(this, "dialog_count");
        if (dialogCount == 1 && !isFinishing()) {
            Handler handler = new Handler();
            // isFinishing is checked again because the activity may close during the 3000 ms wait,
            // and no dialog should then appear.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing())
                        showRateDialog();
                }
            }, 3000);
        }
        if (AppSettings.getBoolean(this, "isRated")) {

            dialogCount++;
            if (dialogCount == 6) {
                dialogCount = 1;
            }
            AppSettings.putInt(this, "dialog_count", dialogCount);
        }
    }

    /**
     * Builds a new 360x250 AdMob AdView from the admob_native string and starts its request before
     * attaching it. The container is emptied first, so repeated calls leave a single ad view.
     */
    public void loadAd(Context context, LinearLayout adContainer) {
        final AdView adView = new AdView(context);
        adView.setAdSize(new AdSize(360, 250));
        adView.setAdUnitId(context.getString(R.string.admob_native));
        AdRequest.Builder builder = new AdRequest.Builder();
        adView.loadAd(builder.build());

        if (adContainer != null) {
            adContainer.removeAllViews();
        }

        adContainer.addView(adView);
    }

    /**
     * Builds a full-screen, translucent, non-cancelable dialog, so only its three buttons close
     * it. Rate opens the store and sets isRated true, so later checkRateDialog calls cycle the
     * counter. Remind later and No thanks both reset dialog_count to 1 with isRated false, and
     * Remind later also clears the static canShowRate. The dialog is shown only while canShowRate
     * is true, so after Remind later it is still built but not displayed while that flag stays
     * false.
     */
    public void showRateDialog() {

        final Dialog dialog = new Dialog(ShareActivity.this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // The dialog window spans the full display.
        dialog.getWindow().setLayout(dm.widthPixels, dm.heightPixels);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.setContentView(R.layout.rate_dialog);
        TextView rate = (TextView) dialog.findViewById(R.id.rate);
        TextView remindlater = (TextView) dialog.findViewById(R.id.remindlater);
        TextView nothanks = (TextView) dialog.findViewById(R.id.nothanks);

        ImageView imgAppPic = (ImageView) dialog.findViewById(R.id.img);
        Animation pulse = AnimationUtils.loadAnimation(this, R.anim.blink_splash);
        imgAppPic.setAnimation(pulse);

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlayStore();
                // dialogCount holds the value checkRateDialog last stored, so rating advances the
                // counter one more step.
                dialogCount++;
                AppSettings.putInt(ShareActivity.this, "dialog_count", dialogCount);
                AppSettings.putBoolean(ShareActivity.this, "isRated", true);
                dialog.dismiss();

            }
        });

        remindlater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppSettings.canShowRate = false;
                AppSettings.putBoolean(ShareActivity.this, "isRated", false);
                AppSettings.putInt(ShareActivity.this, "dialog_count", 1);
                dialog.cancel();
            }
        });
        nothanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppSettings.putBoolean(ShareActivity.this, "isRated", false);
                AppSettings.putInt(ShareActivity.this, "dialog_count", 1);
                dialog.cancel();
            }
        });
        if (AppSettings.canShowRate) {
            dialog.show();
        }
    }

    /**
     * The market: URI opens this package's store page in any app that handles it. If none does,
     * startActivity throws ActivityNotFoundException and only a toast appears.
     */
    public void openPlayStore() {

        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK for request code 1000 makes SetSuitActivity finish too, so Back returns past
        // the editing screen.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View view) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        sharingIntent.putExtra(Intent.EXTRA_TEXT,
                AppSettings.appName + " Created By : "
                        + "https://play.google.com/store/apps/details?id="
                        + getPackageName());
        sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(SetSuitActivity.savedPath)));

        switch (view.getId()) {
            case R.id.icHome:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.ivMore:
                startActivity(Intent.createChooser(sharingIntent, "Share Image using"));
                break;
            // Each named-app case limits the intent with setPackage. If that package is missing,
            // startActivity throws ActivityNotFoundException and a toast appears instead of the
            // share.
            case R.id.ivFacebook:
                try {
                    sharingIntent.setPackage("com.facebook.katana");
                    startActivity(sharingIntent);
                } catch (Exception e) {
                    Toast.makeText(ShareActivity.this, "Facebook doesn't installed",
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ivTwitter:
                try {
                    sharingIntent.setPackage("com.twitter.android");
                    startActivity(sharingIntent);
                } catch (Exception e) {
                    Toast.makeText(ShareActivity.this, "Twitter doesn't installed",
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ivInsta:
                try {
                    sharingIntent.setPackage("com.instagram.android");
                    startActivity(sharingIntent);
                } catch (Exception e) {
                    Toast.makeText(ShareActivity.this, "Instagram doesn't installed",
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ivWhatsapp:
                try {
                    sharingIntent.setPackage("com.whatsapp");
                    startActivity(sharingIntent);
                } catch (Exception e) {
                    Toast.makeText(ShareActivity.this, "WhatsApp doesn't installed",
                            Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        adContainer = (LinearLayout) findViewById(R.id.ll_Adview);
        // adContainer must be found first, because loadAd adds the AdView into it.
        loadAd(this, adContainer);

        bindViews();

        // Runs last, after the views and progress animation have started; the dialog, if
        // scheduled, appears 3000 ms later.
        checkRateDialog();
    }
}
