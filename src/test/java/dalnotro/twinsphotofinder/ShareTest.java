/*
 * Checks the share screen reached by saving a costume picture. It shows that picture above an ad
 * view, runs its progress bar to 100 and then confirms the save. It shares the saved file through
 * a chooser or one named app, and shows a toast when that app is absent. Home and back return
 * RESULT_OK, and each earlier screen finishes on receiving it. The rest follows the rate dialog,
 * which rests on the persisted dialog_count and isRated values and on the static canShowRate flag.
 */
package dalnotro.twinsphotofinder;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import dalnotro.twinsphotofinder.util.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Before
    public void setUp() {
        // canShowRate is static and outlives a test, so a Remind later in one test would otherwise
        // hide the dialog in the next.
        AppSettings.canShowRate = true;
    }

    /** Start screen to the share screen of a freshly saved picture. */
    private ShareActivity share() throws Exception {
        SetSuitActivity suit = AppFlow.costume();
        AppFlow.click(suit, R.id.ivSave);
        return AppFlow.next(suit, ShareActivity.class);
    }

    @Test
    public void showsTheSavedPictureAndSaysSoWhenTheBarIsFull() throws Exception {
        ShareActivity share = share();
        ImageView shown = share.findViewById(R.id.main_share_image);
        // assertSame requires the very bitmap the costume screen captured, not one decoded again
        // from the saved file.
        assertSame(SetSuitActivity.capturedImage, ((BitmapDrawable) shown.getDrawable()).getBitmap());
        LinearLayout adSlot = share.findViewById(R.id.ll_Adview);
        assertTrue(adSlot.getChildAt(0) instanceof AdView);

        ProgressBar bar = share.findViewById(R.id.progressBar);
        // The wait is capped at 15 s of real time; each pass sleeps 50 ms and then runs the
        // main-looper tasks that have come due, which is where the bar advances.
        long end = System.currentTimeMillis() + 15000;
        while (bar.getProgress() < 100 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(100, bar.getProgress());
        assertEquals("Image Has Been Saved.", ((TextView) share.findViewById(R.id.txt_save)).getText().toString());
    }

    @Test
    public void sharesTheFileThroughAChooserOrTheNamedApp() throws Exception {
        ShareActivity share = share();
        AppFlow.click(share, R.id.ivMore);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // This must be a file URI of the path that savedPath holds after the Save click.
        assertEquals(Uri.fromFile(new File(SetSuitActivity.savedPath)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Created By"));

        // As on a device: an app that isn't there can't be started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AppFlow.click(share, R.id.ivFacebook);
        assertEquals("Facebook doesn't installed", ShadowToast.getTextOfLatestToast());

        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        // Registering the app with a filter for image sends makes the send resolvable, so the
        // screen starts it instead of showing the toast.
        shadowOf(share.getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(share.getPackageManager()).addIntentFilterForActivity(whatsapp, filter);
        AppFlow.click(share, R.id.ivWhatsapp);
        // The package set on the started intent shows the send went straight to that app rather
        // than through a chooser.
        assertEquals("com.whatsapp", shadowOf(share).getNextStartedActivity().getPackage());
    }

    @Test
    public void homeAndBackCloseEveryScreenBackToTheStart() throws Exception {
        MainActivity scan = AppFlow.scan(AppFlow.galleryImage("picked.jpg", null));
        AppFlow.click(scan, R.id.btnFindTwin);
        SelectRegion map = AppFlow.next(scan, SelectRegion.class);
        map.locationViews.get(0).performClick();
        SetSuitActivity suit = AppFlow.next(map, SetSuitActivity.class);
        AppFlow.click(suit, R.id.ivSave);
        ShareActivity share = AppFlow.next(suit, ShareActivity.class);

        AppFlow.click(share, R.id.icHome);
        // Home sets RESULT_OK and finishes, and each screen below must do the same on receiving
        // that result, so the chain unwinds one screen at a time.
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        assertTrue(share.isFinishing());
        Activity[] screens = {suit, map, scan};
        // Each screen is answered on the intent it used to start the screen above it: suit started
        // share, map started suit and scan started map.
        Intent[] requests = {share.getIntent(), suit.getIntent(), map.getIntent()};
        for (int n = 0; n < screens.length; n++) {
            shadowOf(screens[n]).receiveResult(requests[n], Activity.RESULT_OK, null);
            assertTrue(screens[n].isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(screens[n]).getResultCode());
        }

        // A share screen built with no intent at all must still set RESULT_OK and finish on back.
        ShareActivity again = Robolectric.buildActivity(ShareActivity.class).setup().get();
        again.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());
    }

    /** A later visit to the share screen, and the rate dialog if it came within 3 s. */
    private Dialog visitAndWait() {
        Robolectric.buildActivity(ShareActivity.class).setup();
        // Three seconds of looper time let any delayed dialog appear. The latest dialog is global
        // and may be one already dismissed on an earlier visit, hence the isShowing check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void newUserMeetsTheRateDialogAndRateIsRecorded() throws Exception {
        share();
        // On the very first visit no dialog appears, even after 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(ShadowDialog.getLatestDialog());
        Dialog dialog = visitAndWait();

        dialog.findViewById(R.id.rate).performClick();
        assertFalse(dialog.isShowing());
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Rate opens the store listing for the app's own package id.
        assertEquals(Uri.parse("market://details?id=dalnotro.twinsphotofinder"), market.getData());
        assertTrue(AppSettings.getBoolean(RuntimeEnvironment.getApplication(), "isRated"));
        // After Rate, isRated reads true and the count has moved past 1.
        assertTrue(AppSettings.getInt(RuntimeEnvironment.getApplication(), "dialog_count") > 1);
        // The dialog comes back on every fifth visit.
        int visits = 0;
        // Counts the visits that bring no dialog; each pass is a new share screen, and more than
        // four in a row fails the test.
        while ((dialog = visitAndWait()) == null) {
            visits++;
            assertTrue(visits < 5);
        }
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        dialog.findViewById(R.id.rate).performClick();
        // With activity checks on and no store app able to open the link, Rate shows this toast
        // instead.
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void remindLaterAndNoThanksRecordTheirChoice() {
        // Starting the count at 1 makes the next visit the one that shows the dialog, without a
        // first visit before it.
        AppSettings.putInt(RuntimeEnvironment.getApplication(), "dialog_count", 1);
        Dialog dialog = visitAndWait();
        dialog.findViewById(R.id.remindlater).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(AppSettings.canShowRate);
        assertFalse(AppSettings.getBoolean(RuntimeEnvironment.getApplication(), "isRated"));
        // After Remind later the count stays at 1 and isRated reads false.
        assertEquals(1, AppSettings.getInt(RuntimeEnvironment.getApplication(), "dialog_count"));
        // Not again while the app runs.
        assertNull(visitAndWait());

        // The flag is reset by hand, as it would be at the start of a new run, since its initial
        // value is true.
        AppSettings.canShowRate = true;
        dialog = visitAndWait();
        // isRated is set true first, so reading false afterwards shows that the No Thanks click
        // itself wrote false.
        AppSettings.putBoolean(RuntimeEnvironment.getApplication(), "isRated", true);
        dialog.findViewById(R.id.nothanks).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(AppSettings.getBoolean(RuntimeEnvironment.getApplication(), "isRated"));
        assertEquals(1, AppSettings.getInt(RuntimeEnvironment.getApplication(), "dialog_count"));
    }
}
