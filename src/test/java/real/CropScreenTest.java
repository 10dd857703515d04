/*
 * Tests the crop screen by building it straight from the intent the editor would send, with the
 * file's URI under the url extra. open waits for the picture to load, then advances the clock past
 * a delayed refit. drag sends a four-event, one-finger gesture, and onScreen maps picture pixels
 * through the view's image matrix. The tests cover shrinking to the saved size, the crop and
 * rotation results left in ImageUtils.thumbnail, pinch zoom, and the toasts for a missing or
 * unreadable file.
 */
package real;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import imageeffect.EffectPrefs;
import imageeffect.ImageUtils;
import vila.android.pro.photo.R;

@RunWith(RobolectricTestRunner.class)
public class CropScreenTest {
    private static Intent request(File file) {
        return new Intent(RuntimeEnvironment.getApplication(), AdjustBackgroundActivity.class)
                .putExtra("url", Uri.fromFile(file).toString());
    }

    /** The crop screen as the editor starts it for the file, laid out and past its 200 ms refit. */
    private static AdjustBackgroundActivity open(File file) throws Exception {
        AdjustBackgroundActivity crop = AppDriver.openCropScreen(request(file));
        // 300 ms is past the 200 ms refit, so the view's matrices are settled before any points
        // are mapped.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return crop;
    }

    /** Drags the finger on the crop view from one view point to another. */
    private static void drag(CropView view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // A down, a move halfway, a move to the end point, then an up at that same point.
        float[][] points = {{x0, y0}, {(x0 + x1) / 2, (y0 + y1) / 2}, {x1, y1}, {x1, y1}};
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + 20L * i, action, points[i][0], points[i][1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Where a picture pixel shows on the crop view. */
    private static float[] onScreen(CropView view, float x, float y) {
        float[] p = {x, y};
        view.imageMatrix.mapPoints(p);
        return p;
    }

    @Test
    public void pictureLoadsShrunkToTheSizeSettingAndDoneLeavesTheDraggedCrop() throws Exception {
        // A size setting of 80 halves a 160×120 picture to 80×60, keeping its 4:3 shape.
        EffectPrefs.saveSize(RuntimeEnvironment.getApplication(), 80);
        AdjustBackgroundActivity crop = open(AppDriver.picture(160, 120));
        assertEquals(80, crop.bitmap.getWidth());
        assertEquals(60, crop.bitmap.getHeight());

        CropView view = crop.cropView;
        // One click turns the crop frame on. The second test clicks twice to turn it off again.
        crop.cropLayout.performClick();
        // Picture pixel (40, 30) is the centre of the 80×60 picture.
        float[] centre = onScreen(view, 40, 30);
        // Dragging the bottom-right corner to the centre leaves the top-left quarter, 40×30.
        drag(view, view.bottomRight.x, view.bottomRight.y, centre[0], centre[1]);
        crop.doneLayout.performClick();
        Bitmap result = ImageUtils.thumbnail;
        assertEquals(40, result.getWidth());
        assertEquals(30, result.getHeight());
        // The quarter's bottom-right pixel (39, 29) lies in columns 0-39 of 80, which form the red
        // half.
        assertEquals(Color.RED, result.getPixel(39, 29));
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertTrue(crop.isFinishing());
    }

    @Test
    public void withTheCropOffOrAfterRotationsDoneLeavesTheWholePicture() throws Exception {
        AdjustBackgroundActivity crop = open(AppDriver.picture(80, 60));
        crop.cropLayout.performClick();
        // The second click turns the crop off again, so Done keeps the whole 80×60 picture.
        crop.cropLayout.performClick();
        crop.doneLayout.performClick();
        assertEquals(80, ImageUtils.thumbnail.getWidth());
        assertEquals(60, ImageUtils.thumbnail.getHeight());

        crop = open(AppDriver.picture(80, 60));
        crop.cropLayout.performClick();
        // After one right turn, the 80×60 picture is 60×80 with the red left half on top, so (30,
        // 0) is red.
        crop.rotateRightLayout.performClick();
        assertEquals(Color.RED, crop.cropView.sourceBitmap.getPixel(30, 0));
        // Two left turns after one right turn leave the picture a quarter turn left: 60 wide and
        // 80 high, with blue on top and red at the bottom.
        crop.rotateLeftLayout.performClick();
        crop.rotateLeftLayout.performClick();
        crop.doneLayout.performClick();
        Bitmap result = ImageUtils.thumbnail;
        assertEquals(60, result.getWidth());
        assertEquals(80, result.getHeight());
        assertEquals(Color.BLUE, result.getPixel(30, 0));
        assertEquals(Color.RED, result.getPixel(30, 79));
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
    }

    @Test
    public void aPinchWithTheFingersLevelZoomsByTheOtherAxis() throws Exception {
        CropView view = open(AppDriver.picture(80, 60)).cropView;
        long t = SystemClock.uptimeMillis();
        // The first finger goes down at (300, 500), then the second at (700, 500) as pointer index
        // 1. Both are level on y 500, so the vertical gap is zero.
        AppDriver.touch(view, t, t, MotionEvent.ACTION_DOWN, 300, 500);
        AppDriver.touch(view, t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                300, 500, 700, 500);
        // Each move spreads the fingers 100 further apart, so the gap grows from 400 to 800. That
        // doubles it, and the scale should land near 2.
        for (int i = 1; i <= 4; i++)
            AppDriver.touch(view, t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, 300 - 50 * i, 500, 700 + 50 * i, 500);
        float[] values = new float[9];
        view.userMatrix.getValues(values);
        // The zoom is read from the x scale of the user matrix.
        assertTrue(values[Matrix.MSCALE_X] > 1.5f && values[Matrix.MSCALE_X] < 2.5f);
    }

    @Test
    public void aMissingOrUnreadableFileToastsItsReasonAndDoneStaysOff() throws Exception {
        // Built directly, without open, because no picture will ever load from this path.
        AdjustBackgroundActivity crop = Robolectric.buildActivity(AdjustBackgroundActivity.class, request(new File("/nonexistent.png"))).setup().get();
        String ioError = crop.getString(R.string.network_err);
        // The load fails in the background, so the test waits until the latest toast shows the I/O
        // error text.
        AppDriver.waitFor(() -> ioError.equals(ShadowToast.getTextOfLatestToast()));
        crop.doneLayout.performClick();
        // Done does nothing while no picture has loaded, so the screen stays open.
        assertFalse(crop.isFinishing());

        File garbage = File.createTempFile("garbage", ".png");
        try (FileOutputStream out = new FileOutputStream(garbage)) {
            // The file has a .png name and readable bytes, but decoding them as a picture fails.
            out.write("not a picture".getBytes());
        }
        crop = Robolectric.buildActivity(AdjustBackgroundActivity.class, request(garbage)).setup().get();
        String decodeError = crop.getString(R.string.decode_err);
        AppDriver.waitFor(() -> decodeError.equals(ShadowToast.getTextOfLatestToast()));
    }
}
