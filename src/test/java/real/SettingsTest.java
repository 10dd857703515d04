/*
 * Robolectric tests for the settings, manual and open-source screens of the premium build.
 * openSettings reaches settings the way a user does, from the start screen's button. button finds
 * controls by their visible label, and tap sends raw touches to seek bars. nextStarted reduces
 * each started intent to "action target" so a link can be checked with one string. The tests cover
 * stored colour, export type and size, the dialogs, link intents online and toasts offline, and
 * the back key.
 */
package real;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import imageeffect.EffectPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import vila.android.pro.photo.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /** Opens the settings screen the way the start screen's Settings button does. */
    private static SettingActivity openSettings() {
        AllInOneActivity start = AppDriver.start();
        // On the start screen, the view with id choose_image_camera is the Settings button.
        start.findViewById(R.id.choose_image_camera).performClick();
        // The settings activity is built from the intent the start screen actually sent, and the
        // helper also checks its class.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, opened(start, SettingActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        return settings;
    }

    /** The layout's button with the given label. */
    private static View button(View view, int label) {
        // The search is depth-first: a Button whose text equals the label's string wins, then
        // children are tried in order. It returns the first match, or null when no button carries
        // that label.
        if (view instanceof Button && ((Button) view).getText().toString().equals(view.getContext().getString(label)))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        return null;
    }

    private static View button(Activity activity, int label) {
        // Searching from the decor view covers the whole window, including views that have no id.
        return button(activity.getWindow().getDecorView(), label);
    }

    private static void tap(View view, float x) {
        // Down and up share one timestamp, so the pair reads as a tap, not a long press.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The touch lands at the view's vertical middle and at the given x, which for a seek
            // bar chooses the progress.
            MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
            view.dispatchTouchEvent(event);
            // Recycling returns each obtained event to the pool once it has been dispatched.
            event.recycle();
        }
        ShadowLooper.idleMainLooper();
    }

    private static Intent opened(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A share goes through a chooser, so the real intent is unwrapped from EXTRA_INTENT.
        if (Intent.ACTION_CHOOSER.equals(intent.getAction()))
            intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The result is "action data" for view and mail intents, and "action text" for send
        // intents, which carry no data.
        return intent.getAction() + " " + (intent.getData() != null ? intent.getData()
                : intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void colourExportTypeAndSizeAreSaved() {
        SettingActivity settings = openSettings();
        Button colour = settings.findViewById(R.id.setting_bt_color);
        colour.performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) picker.findViewById(R.id.color_picker_red)).setProgress(200);
        ((SeekBar) picker.findViewById(R.id.color_picker_green)).setProgress(100);
        ((SeekBar) picker.findViewById(R.id.color_picker_blue)).setProgress(50);
        // The expected colour follows from the three seek bars: red 200, green 100, blue 50.
        int chosen = Color.rgb(200, 100, 50);
        // The swatch updates while the bars move, before the dialog is confirmed.
        assertEquals(chosen, ((ColorDrawable) picker.findViewById(R.id.color_picker_swatch).getBackground()).getColor());
        AppDriver.click(picker, DialogInterface.BUTTON_POSITIVE);
        assertFalse(picker.isShowing());
        assertEquals(chosen, EffectPrefs.getColor(settings));
        // AppDriver.frame yields a drawn picture of the button; its centre pixel shows the chosen
        // colour is painted on it.
        assertEquals(chosen, AppDriver.frame(colour).getPixel(colour.getWidth() / 2, colour.getHeight() / 2));

        Spinner export = settings.findViewById(R.id.setting_file_export_spinner);
        // Position 1 stores "JPG" and position 0 stores "PNG". Idling lets the spinner's selection
        // callback run first.
        export.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals("JPG", EffectPrefs.getType(settings));
        export.setSelection(0);
        ShadowLooper.idleMainLooper();
        assertEquals("PNG", EffectPrefs.getType(settings));

        SeekBar size = settings.findViewById(R.id.setting_seek_size);
        TextView sizeText = settings.findViewById(R.id.setting_size_text);
        // With nothing stored, the size text reads 1024x1024.
        assertEquals("1024x1024", sizeText.getText().toString());
        tap(size, size.getWidth() / 2f);
        int middle = size.getProgress();
        // A tap at mid-width gives a size strictly between 1024 and 4096. The label and the stored
        // size both follow the same value.
        assertTrue(middle > 1024 && middle < 4096);
        assertEquals(middle + "x" + middle, sizeText.getText().toString());
        assertEquals(middle, EffectPrefs.getSize(settings));
        // A tap at x 0 gives size 1. A toast warns, yet 1x1 is still shown and stored.
        tap(size, 0);
        assertEquals(settings.getString(R.string.toast_do_not_change_too_small), ShadowToast.getTextOfLatestToast());
        assertEquals("1x1", sizeText.getText().toString());
        assertEquals(1, EffectPrefs.getSize(settings));
    }

    @Test
    public void storedTypeAndSizeShowOnTheNextVisit() {
        SettingActivity first = openSettings();
        ((Spinner) first.findViewById(R.id.setting_file_export_spinner)).setSelection(1);
        // The size is stored directly rather than through the seek bar, to show the screen reads
        // whatever is stored.
        EffectPrefs.saveSize(first, 300);
        ShadowLooper.idleMainLooper();
        // A fresh activity built without an intent must restore both the spinner position and the
        // size from storage alone.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((Spinner) again.findViewById(R.id.setting_file_export_spinner)).getSelectedItemPosition());
        assertEquals("JPG", EffectPrefs.getType(again));
        assertEquals("300x300", ((TextView) again.findViewById(R.id.setting_size_text)).getText().toString());
        assertEquals(300, ((SeekBar) again.findViewById(R.id.setting_seek_size)).getProgress());
    }

    @Test
    public void sizeAboutPrivacyAndBuyProDialogsOpen() {
        SettingActivity settings = openSettings();
        // Each case pairs a control with the title its dialog must show. The first control is an
        // id; the other two are labels.
        int[][] cases = {{R.id.setting_bt_size, R.string.auto_dialog_title},
                {R.string.setting_about, R.string.about_title}, {R.string.setting_privacy, R.string.privacy_title}};
        for (int[] c : cases) {
            View b = settings.findViewById(c[0]);
            (b != null ? b : button(settings, c[0])).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals(settings.getString(c[1]), shadowOf(dialog).getTitle().toString());
            if (c[1] == R.string.about_title)
                assertTrue(shadowOf(dialog).getMessage().toString().contains("premium version, without ads"));
            AppDriver.click(dialog, DialogInterface.BUTTON_POSITIVE);
            assertFalse(dialog.isShowing());
        }

        View removeAds = settings.findViewById(R.id.setting_bt_remove_add);
        // The remove-ads row is hidden in this build, but performClick still reaches the button
        // and opens the buy dialog.
        assertEquals(View.GONE, ((View) removeAds.getParent()).getVisibility());
        removeAds.performClick();
        AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.buy_dialog_title), shadowOf(buy).getTitle().toString());
        AppDriver.click(buy, DialogInterface.BUTTON_POSITIVE);
        assertFalse(buy.isShowing());
        // Confirming a purchase views the app's own market page.
        assertEquals(Intent.ACTION_VIEW + " market://details?id=vila.android.pro.photo", nextStarted(settings));
    }

    @Test
    public void linksStartTheirIntentsOnlineAndToastOffline() {
        SettingActivity settings = openSettings();
        button(settings, R.string.setting_fan_page).performClick();
        assertEquals(Intent.ACTION_VIEW + " " + settings.getString(R.string.fan_page_url), nextStarted(settings));
        button(settings, R.string.setting_feedback).performClick();
        assertEquals(Intent.ACTION_SENDTO + " mailto:feedback@app.example", nextStarted(settings));
        button(settings, R.string.setting_more_apps).performClick();
        assertEquals(Intent.ACTION_VIEW + " " + settings.getString(R.string.more_apps_link), nextStarted(settings));
        button(settings, R.string.setting_share).performClick();
        assertEquals(Intent.ACTION_SEND + " https://play.google.com/store/apps/details?id=vila.android.pro.photo",
                nextStarted(settings));
        button(settings, R.string.setting_vote).performClick();
        // Voting starts nothing at once; the intent appears only after the main looper advances
        // 100 ms.
        assertNull(shadowOf(settings).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(Intent.ACTION_VIEW + " market://details?id=vila.android.pro.photo", nextStarted(settings));

        // A null active network makes every link below behave as offline.
        shadowOf(settings.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        for (int label : new int[]{R.string.setting_fan_page, R.string.setting_feedback,
                R.string.setting_more_apps, R.string.setting_vote}) {
            ShadowToast.reset();
            button(settings, label).performClick();
            // Idling 200 ms also covers the vote's delay, so a late start would show up before the
            // null check.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            assertEquals(settings.getString(R.string.connection_err), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(settings).getNextStartedActivity());
        }
    }

    @Test
    public void backFinishesWithoutStoringACountInThePremiumBuild() {
        SettingActivity settings = openSettings();
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        // Backing out finishes the screen and leaves no "count" key in preferences.
        assertFalse(EffectPrefs.getPrefs(settings).contains("count"));
    }

    @Test
    public void manualButtonsOpenTheirVideosOrToastOffline() {
        SettingActivity settings = openSettings();
        button(settings, R.string.setting_manual).performClick();
        ManualActivity manual = Robolectric.buildActivity(ManualActivity.class,
                opened(settings, ManualActivity.class)).setup().get();
        int[] labels = {R.string.guide_hsv, R.string.guide_blur, R.string.guide_gray};
        // The video ids line up by index with the labels above; the order of both arrays must
        // match.
        String[] links = {"u1d7pE7gcxM&feature=youtu.be", "WacW3TetQsU", "IZ1XvHaFzu4&feature=youtu.be"};
        for (int i = 0; i < 3; i++) {
            button(manual, labels[i]).performClick();
            assertEquals(Intent.ACTION_VIEW + " https://www.youtube.com/watch?v=" + links[i], nextStarted(manual));
        }
        // Offline, a manual button only toasts and starts nothing.
        shadowOf(manual.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        button(manual, R.string.guide_blur).performClick();
        assertEquals(manual.getString(R.string.connection_err), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(manual).getNextStartedActivity());
    }

    @Test
    public void openSourceScreenShowsTheNotices() {
        SettingActivity settings = openSettings();
        button(settings, R.string.setting_open_source).performClick();
        OpensourceAcitivty notices = Robolectric.buildActivity(OpensourceAcitivty.class,
                opened(settings, OpensourceAcitivty.class)).setup().get();
        TextView text = notices.findViewById(R.id.opensource_text);
        assertTrue(text.isShown());
        assertEquals(notices.getString(R.string.opensource_notices), text.getText().toString());
        // The open-source text must mention one of the listed libraries by name.
        assertTrue(text.getText().toString().contains("Universal Image Loader"));
    }
}
