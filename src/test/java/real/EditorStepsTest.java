/*
 * Drives the editor end to end under Robolectric. Each test starts the activity, loads a 40 by 30
 * picture through AppDriver, then clicks step icons and feeds synthetic touches to the
 * DrawingView, checking its bitmaps, matrix and flags. load() must run first in every test,
 * because it fills the activity, editor and view fields that touch() and the assertions read.
 * Dialogs are answered through the latest shadow alert dialog, and toasts are read back from
 * ShadowToast. A test that expects a fresh dialog or toast resets those shadows first.
 */
package real;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import imageeffect.EffectPrefs;
import imageeffect.colorpicker.ColorPickerDialog;
import real.dialog.TutorialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

import vila.android.pro.photo.R;

@RunWith(RobolectricTestRunner.class)
public class EditorStepsTest {
    /**
     * Colour the assertions expect in fillMask for a selected pixel; an unselected pixel reads 0.
     */
    static final int SELECTED = Color.argb(100, 0, 0, 0);
    AllInOneActivity activity;
    EditorFragment editor;
    DrawingView view;

    /**
     * Starts the activity and loads the picture, then waits for the loading dialog to close and
     * runs 200 ms of main-looper work, so the view is ready before any touch arrives. The fields
     * are reassigned on each call, so a second call inside one test replaces them.
     */
    void load() throws Exception {
        activity = AppDriver.start();
        editor = AppDriver.loadIntoEditor(activity, AppDriver.picture(40, 30));
        view = editor.editView;
        AppDriver.waitFor(() -> !editor.progressDialog.isShowing());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /**
     * Sends one event to the view; down is the gesture's down time, shared by every event of that
     * gesture.
     */
    void touch(long down, long time, int action, float... xy) {
        AppDriver.touch(view, down, time, action, xy);
    }

    /**
     * Drags along y through seven points: four equal steps from fromX to toX, one step beyond, and
     * that point repeated. For fromX 5 and toX 25 the step is 5, so x runs 5, 10, 15, 20, 25, 30,
     * 30.
     */
    static void stroke(DrawingView view, float y, float fromX, float toX) {
        float step = (toX - fromX) / 4;
        AppDriver.drag(view, new float[]{fromX, y}, new float[]{fromX + step, y}, new float[]{fromX + 2 * step, y},
                new float[]{fromX + 3 * step, y}, new float[]{toX, y}, new float[]{toX + step, y}, new float[]{toX + step, y});
    }

    /**
     * Reads one of the nine matrix cells, indexed by the Matrix.M* constants.
     */
    static float value(Matrix matrix, int index) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[index];
    }

    /**
     * Decodes a saved picture; the stream is closed even if decoding throws.
     */
    static Bitmap decode(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * Most recent alert dialog shown, which the tests answer or inspect.
     */
    static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void zoomStepPansPinchesAndDoubleTapReturns() throws Exception {
        load();
        activity.findViewById(R.id.work_step_im_zoom).performClick();
        assertTrue(view.panEnabled);
        // Translation before the drag; the pan is checked as a change from these values.
        float x0 = value(view.viewMatrix, Matrix.MTRANS_X), y0 = value(view.viewMatrix, Matrix.MTRANS_Y);

        long t = SystemClock.uptimeMillis();
        // Pan drag from (100, 200) in three moves of 20 in x and 40/3 in y to (160, 240), so the
        // matrix must move by exactly 60 and 40.
        touch(t, t, MotionEvent.ACTION_DOWN, 100, 200);
        for (int i = 1; i <= 3; i++)
            touch(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100 + 20 * i, 200 + 40 * i / 3f);
        touch(t, t + 80, MotionEvent.ACTION_UP, 160, 240);
        assertEquals(x0 + 60, value(view.viewMatrix, Matrix.MTRANS_X), 0.01f);
        assertEquals(y0 + 40, value(view.viewMatrix, Matrix.MTRANS_Y), 0.01f);
        // Advances the main looper's clock 500 ms so delayed gesture messages from the drag settle
        // before the pinch begins.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        t = SystemClock.uptimeMillis();
        int pointerShift = MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Pinch about the midpoint (160, 235). The pointers start 70 from it on each axis, and the
        // moves then spread them to 90, 110 and 130.
        touch(t, t, MotionEvent.ACTION_DOWN, 90, 165);
        touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << pointerShift), 90, 165, 230, 305);
        float[] spreads = {90, 110, 130};
        for (int i = 0; i < spreads.length; i++) {
            float d = spreads[i];
            touch(t, t + 20 + 20 * i, MotionEvent.ACTION_MOVE, 160 - d, 235 - d, 160 + d, 235 + d);
        }
        touch(t, t + 100, MotionEvent.ACTION_POINTER_UP | (1 << pointerShift), 30, 105, 290, 365);
        touch(t, t + 110, MotionEvent.ACTION_UP, 30, 105);
        // The expected scale counts only the moves, 110/90 times 130/110. The jump from the
        // pointer-down spread of 70 to the first move is left out.
        assertEquals(130f / 90f, value(view.viewMatrix, Matrix.MSCALE_X), 0.01f);
        assertEquals(130f / 90f, value(view.viewMatrix, Matrix.MSCALE_Y), 0.01f);
        // The pinch leaves the editor on step 1.
        assertEquals(1, editor.currentStep);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        t = SystemClock.uptimeMillis();
        // Two taps at the same point, 150 ms apart, form a double tap; 150 ms more idle time lets
        // it be delivered.
        touch(t, t, MotionEvent.ACTION_DOWN, 150, 200);
        touch(t, t + 50, MotionEvent.ACTION_UP, 150, 200);
        touch(t + 150, t + 150, MotionEvent.ACTION_DOWN, 150, 200);
        touch(t + 150, t + 200, MotionEvent.ACTION_UP, 150, 200);
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        // After the double tap the editor is on step 4 and panning is off.
        assertEquals(4, editor.currentStep);
        assertFalse(view.panEnabled);
    }

    @Test
    public void drawStepStrokesErasesTakesWidthAndResets() throws Exception {
        load();
        // Mode 2 shows the draw-shape icon used here.
        editor.setEditMode(2);
        editor.drawShapeIcon.performClick();
        // A stroke at the default width along y 5 turns the centre pixel black, but the pixel
        // three below stays clear.
        stroke(view, 5, 5, 25);
        assertEquals(Color.BLACK, view.pathBitmap.getPixel(15, 5));
        assertEquals(0, view.pathBitmap.getPixel(15, 8));

        // Width is read from the seek bar only when onValueChanged runs, so the test calls it
        // after setting the progress.
        editor.valueSeekBar.setProgress(45);
        editor.onValueChanged();
        // With the wider stroke along y 20 the pixel four below the line is painted, and the first
        // stroke is kept.
        stroke(view, 20, 5, 25);
        assertEquals(Color.BLACK, view.pathBitmap.getPixel(15, 24));
        assertEquals(Color.BLACK, view.pathBitmap.getPixel(15, 5));

        editor.eraserIcon.performClick();
        // A vertical eraser drag at x 15 from y 0 to 40 clears both strokes where it crosses them.
        // It leaves (25, 20) on the second stroke.
        AppDriver.drag(view, new float[]{15, 0}, new float[]{15, 8}, new float[]{15, 16}, new float[]{15, 24},
                new float[]{15, 32}, new float[]{15, 40}, new float[]{15, 40});
        assertEquals(0, view.pathBitmap.getPixel(15, 5));
        assertEquals(0, view.pathBitmap.getPixel(15, 20));
        assertEquals(Color.BLACK, view.pathBitmap.getPixel(25, 20));

        // Cancelling the reset dialog keeps the drawing; confirming it clears every stroke.
        editor.resetButton.performClick();
        AppDriver.click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Color.BLACK, view.pathBitmap.getPixel(25, 20));
        editor.resetButton.performClick();
        AppDriver.click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, view.pathBitmap.getPixel(25, 20));
        assertEquals(0, view.pathBitmap.getPixel(5, 5));
    }

    @Test
    public void selectStepFillsOneSideClearsAndRefusesTapsOffThePicture() throws Exception {
        load();
        // Right after loading, the lower part already reads as selected.
        assertEquals(SELECTED, view.fillMask.getPixel(5, 25));
        AppDriver.selectTopHalf(editor);
        assertEquals(SELECTED, view.fillMask.getPixel(5, 5));
        assertEquals(SELECTED, view.fillMask.getPixel(35, 10));
        assertEquals(0, view.fillMask.getPixel(5, 25));
        assertEquals(0, view.fillMask.getPixel(35, 20));

        // A tap inside the selected top half clears that selection instead of adding to it, and no
        // fill is requested.
        AppDriver.tap(view, 30, 3);
        assertFalse(view.fillRequested);
        assertEquals(0, view.fillMask.getPixel(5, 5));

        // A tap left of the picture gives only a toast and leaves the mask as it was.
        AppDriver.tap(view, -10, 5);
        assertEquals("Please touch inside the picture.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, view.fillMask.getPixel(5, 5));
    }

    @Test
    public void effectStepWithoutAreaShowsTheDialogAndGoesToSelect() throws Exception {
        load();
        editor.setEditMode(2);
        editor.selectIcon.performClick();
        // This tap in the select step leaves no area selected, so asking for effects moves to step
        // 3 and opens the warning dialog.
        AppDriver.tap(view, 5, 5);
        // Clears earlier dialogs so the dialog read below is the one the effect icon opened.
        ShadowAlertDialog.reset();
        editor.effectIcon.performClick();
        assertEquals(3, editor.currentStep);
        assertEquals("No area selected", shadowOf(latestDialog()).getTitle().toString());
    }

    @Test
    public void tapOffThePictureSelectsNoArea() throws Exception {
        load();
        editor.setEditMode(2);
        editor.selectIcon.performClick();
        AppDriver.tap(view, 5, 5);
        // The off-picture tap selects nothing either, so the effect step still finds no area.
        AppDriver.tap(view, -10, 5);
        assertEquals("Please touch inside the picture.", ShadowToast.getTextOfLatestToast());
        ShadowAlertDialog.reset();
        editor.effectIcon.performClick();
        assertEquals(3, editor.currentStep);
        assertEquals("No area selected", shadowOf(latestDialog()).getTitle().toString());
    }

    @Test
    public void brushStepPaintsOverUnderPenEraserGradientAndApplies() throws Exception {
        load();
        // Only the top half is selected, so effect 5 greys the top while the bottom keeps the
        // picture's red.
        AppDriver.selectTopHalf(editor);
        editor.effectIcon.performClick();
        editor.effectIcons.get(5).performClick();
        AppDriver.waitFor(() -> !editor.progressDialog.isShowing());
        int grey = view.getResultImage().getPixel(5, 5);
        assertEquals(Color.RED, view.getResultImage().getPixel(5, 25));

        editor.brushIcon.performClick();
        // Brush width 30. Stroked over along y 25 in the unselected bottom, the effect shows two
        // pixels below the line but not four.
        editor.valueSeekBar.setProgress(30);
        editor.onValueChanged();
        editor.overIcon.performClick();
        stroke(view, 25, 5, 25);
        Bitmap result = view.getResultImage();
        assertEquals(grey, result.getPixel(15, 25));
        assertEquals(grey, result.getPixel(15, 27));
        assertEquals(Color.RED, result.getPixel(15, 29));

        // Under mode removes the effect along y 8, while the pixel five above keeps it.
        editor.underIcon.performClick();
        stroke(view, 8, 5, 25);
        result = view.getResultImage();
        assertEquals(Color.RED, result.getPixel(15, 8));
        assertEquals(grey, result.getPixel(15, 3));

        // Only the picker's green bar is set to 255 before confirming; the draw brush then paints
        // Color.GREEN along y 20.
        editor.colorIcon.performClick();
        ColorPickerDialog picker = (ColorPickerDialog) latestDialog();
        ((SeekBar) picker.findViewById(R.id.color_picker_green)).setProgress(255);
        AppDriver.click(picker, DialogInterface.BUTTON_POSITIVE);
        editor.brushDrawIcon.performClick();
        stroke(view, 20, 5, 25);
        assertEquals(Color.GREEN, view.getResultImage().getPixel(15, 20));
        // A brush-eraser drag at x 15 from y 10 to 34 turns (15, 20) back to red, while the green
        // at (25, 20) stays.
        editor.brushEraserIcon.performClick();
        AppDriver.drag(view, new float[]{15, 10}, new float[]{15, 16}, new float[]{15, 22}, new float[]{15, 28},
                new float[]{15, 34}, new float[]{15, 34});
        assertEquals(Color.RED, view.getResultImage().getPixel(15, 20));
        assertEquals(Color.GREEN, view.getResultImage().getPixel(25, 20));

        // Gradient: the first press selects it, later presses cycle linear, inverse circle, circle.
        editor.gradientButton.performClick();
        assertTrue(view.gradientMode);
        // kinds records gradientKind after each of the next three presses.
        int[] kinds = new int[3];
        for (int i = 0; i < 3; i++) {
            editor.gradientButton.performClick();
            kinds[i] = view.gradientKind;
        }
        assertEquals("[3, 2, 1]", java.util.Arrays.toString(kinds));
        // A long press toggles the lock, shown by the button text "L". A short press while locked
        // changes neither the lock nor the text.
        editor.gradientButton.performLongClick();
        assertTrue(view.gradientLocked);
        assertEquals("L", editor.gradientButton.getText().toString());
        editor.gradientButton.performClick();
        assertEquals("L", editor.gradientButton.getText().toString());
        editor.gradientButton.performLongClick();
        assertFalse(view.gradientLocked);
        assertEquals("", editor.gradientButton.getText().toString());
        while (view.gradientKind != 1) editor.gradientButton.performClick();
        // A linear stroke from x 2 to 17 fades the effect in over the area.
        stroke(view, 5, 2, 14);
        // stroke(view, 5, 2, 14) has a step of (14 - 2) / 4 = 3, so x runs 2, 5, 8, 11, 14, 17,
        // 17.
        result = view.getResultImage();
        // x 1 lies before the start and stays red. x 18 lies past the end and matches the grey's
        // red within 3. x 9 falls between with a partial blend, and the green in the bottom is
        // untouched.
        assertEquals(Color.RED, result.getPixel(1, 5));
        assertEquals(Color.red(grey), Color.red(result.getPixel(18, 5)), 3);
        assertTrue(Color.red(result.getPixel(9, 5)) > Color.red(grey) + 30 && Color.red(result.getPixel(9, 5)) < 230);
        assertEquals(Color.GREEN, result.getPixel(25, 20));
        // Locked, the same stroke becomes the effect's new base and shows the same fade, applied once.
        editor.gradientButton.performLongClick();
        stroke(view, 5, 2, 14);
        // Repeating the stroke while locked must leave pixel (9, 5) unchanged, so the fade is not
        // laid over itself a second time.
        assertEquals(result.getPixel(9, 5), view.getResultImage().getPixel(9, 5));

        editor.effectIcon.performClick();
        // The apply button shows in the effect step. Applying writes the result into sourceBitmap,
        // which the checks below read.
        assertEquals(View.VISIBLE, editor.applyButton.getVisibility());
        editor.applyButton.performClick();
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.GREEN, view.sourceBitmap.getPixel(25, 20));
        assertEquals(Color.RED, view.sourceBitmap.getPixel(1, 5));
        assertEquals(Color.red(grey), Color.red(view.sourceBitmap.getPixel(18, 5)), 3);
    }

    @Test
    public void doneStepKeepsSavesAndShares() throws Exception {
        load();
        // With no area chosen, effect 5 is applied to the whole picture.
        editor.effectIcons.get(5).performClick();
        AppDriver.waitFor(() -> !editor.progressDialog.isShowing());
        editor.doneIcon.performClick();
        // Saving the temporary result and confirming writes it into sourceBitmap. The pixel read
        // next is grey, with equal red and blue, and no longer red.
        editor.saveTempButton.performClick();
        AppDriver.click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        int grey = view.sourceBitmap.getPixel(5, 5);
        assertTrue(grey != Color.RED && Color.red(grey) == Color.blue(grey));

        // The final save writes to external storage, so the permission is granted first.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/easy photoshop");
        for (String type : new String[]{"png", "jpg"}) {
            // Each pass sets the save type that the final save reads, so the new file's extension
            // follows it.
            EffectPrefs.saveType(activity, type.toUpperCase());
            // Rounded down to a whole second because the file name only holds seconds: 12345678 ms
            // gives 12345000.
            long before = System.currentTimeMillis() / 1000 * 1000;
            ShadowToast.reset();
            editor.saveFinalButton.performClick();
            AppDriver.click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
            // The save finishes later than the click, so the test waits for the toast.
            AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Picture saved.", ShadowToast.getTextOfLatestToast());
            // Only names of eight digits, an underscore, six digits and this extension match, so
            // the other pass's file and the share file are not counted.
            File[] saved = dir.listFiles((d, name) -> name.matches("\\d{8}_\\d{6}\\." + type));
            assertEquals(1, saved.length);
            long time = new SimpleDateFormat("yyyyMMdd_HHmmss").parse(saved[0].getName()).getTime();
            assertTrue(time >= before && time <= System.currentTimeMillis());
            Bitmap file = decode(saved[0]);
            assertEquals(40, file.getWidth());
            // JPEG is lossy, so the red channel is compared within 3.
            assertEquals(Color.red(grey), Color.red(file.getPixel(5, 5)), 3);
        }

        // Drops activities started earlier, so the next one read is the share chooser.
        shadowOf(activity).clearNextStartedActivities();
        editor.shareButton.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared picture is written as share_photo.jpg in the same folder and sent as a file
        // Uri.
        File shared = new File(dir, "share_photo.jpg");
        assertEquals(Uri.fromFile(shared), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(Color.red(grey), Color.red(decode(shared).getPixel(5, 5)), 3);

        // Folders in the way of the file names around now: nothing is written, and the toast says so.
        for (File file : dir.listFiles()) file.delete();
        // Makes a directory under every name for the two minutes around now. The type is still JPG
        // from the loop's last pass, so every name the save could pick is taken, and the save must
        // report the unknown-error string.
        for (int second = -60; second < 60; second++)
            new File(dir, new SimpleDateFormat("yyyyMMdd_HHmmss").format(System.currentTimeMillis() + 1000L * second) + ".jpg").mkdir();
        ShadowToast.reset();
        editor.saveFinalButton.performClick();
        AppDriver.click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.unknow_err), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void modeSwitchTutorialVideosAndDontShowAgain() throws Exception {
        load();
        // On first use, loading shows the tutorial dialog. It stays open while the other dialogs
        // below come and go.
        TutorialDialog tutorial = (TutorialDialog) latestDialog();
        assertTrue(tutorial.isShowing());
        int[] buttons = {R.id.notice_bt_guide, R.id.notice_bt_guide_blur, R.id.notice_bt_guide_gray};
        java.util.Set<Uri> videos = new java.util.HashSet<>();
        // Each guide button starts a view intent; the set holds three Uris only if each button
        // opens a different video.
        for (int button : buttons) {
            editor.guideButton.performClick();
            latestDialog().findViewById(button).performClick();
            Intent video = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, video.getAction());
            videos.add(video.getData());
        }
        assertEquals(3, videos.size());

        // Mode 1 hides the select icon. Switching modes asks for confirmation, and mode 2 shows
        // the select, draw-shape and gradient controls.
        assertEquals(View.GONE, editor.selectIcon.getVisibility());
        editor.switchModeButton.performClick();
        AppDriver.click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, editor.editMode);
        assertEquals(View.VISIBLE, editor.selectIcon.getVisibility());
        assertEquals(View.VISIBLE, editor.drawShapeIcon.getVisibility());
        assertEquals(View.VISIBLE, editor.gradientButton.getVisibility());
        editor.switchModeButton.performClick();
        AppDriver.click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, editor.editMode);
        assertEquals(View.GONE, editor.drawShapeIcon.getVisibility());
        assertEquals(View.GONE, editor.gradientButton.getVisibility());

        assertTrue(EffectPrefs.isFirstUse(activity));
        // The tutorial's negative button records that it was seen, so the second load shows no
        // tutorial.
        AppDriver.click(tutorial, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(EffectPrefs.isFirstUse(activity));
        // Reset so the check below sees only dialogs from the second load.
        ShadowAlertDialog.reset();
        load();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() instanceof TutorialDialog);
    }
}
