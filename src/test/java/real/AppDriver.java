/*
 * Helpers that drive the app under Robolectric the way a user would. start and loadIntoEditor
 * build the start activity, hand it a picture file, play through the crop screen and return the
 * editor. drag, tap and touch turn picture or screen coordinates into touch events on a view.
 * waitFor and the short sleeps give background work time to finish while the main looper is idled.
 * renderFrame calls the pipeline's GL callbacks by hand, and exits detects calls to System.exit.
 */
package real;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import image.gl.pipeline.ImagePipeline;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;


/** Drives the app the way its user does: start, pick a picture, crop it, edit. */
class AppDriver {
    static AllInOneActivity start() {
        // setup() takes the activity through create, start and resume. Idling the looper then runs
        // anything posted during that, such as the fragment commit.
        AllInOneActivity activity = Robolectric.buildActivity(AllInOneActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** A PNG of the given size: left half red, right half blue. */
    static File picture(int width, int height) throws Exception {
        // Integer division sets the split. With a width of 7, width / 2 is 3, so columns 0-2 are
        // red and columns 3-6 are blue.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                bitmap.setPixel(x, y, x < width / 2 ? Color.RED : Color.BLUE);
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Starts the crop screen the editor asked for and waits until its picture has loaded. */
    static AdjustBackgroundActivity openCropScreen(Intent request) throws Exception {
        AdjustBackgroundActivity crop = Robolectric.buildActivity(AdjustBackgroundActivity.class, request).setup().get();
        // Polls every 25 ms, up to 200 times (about 5 s), while the crop screen's bitmap is still
        // 10 wide. It returns the screen even if the width never changes.
        for (int i = 0; i < 200 && crop.bitmap.getWidth() == 10; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        return crop;
    }

    /** Picks the picture on the start screen, takes it whole through the crop screen into the editor. */
    static EditorFragment loadIntoEditor(AllInOneActivity activity, File picture) throws Exception {
        activity.selectedImageUri = Uri.fromFile(picture);
        activity.loadImage(null);
        // The intent the editor started for a result is the one the crop screen is then built
        // with.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        AdjustBackgroundActivity crop = openCropScreen(request);
        crop.doneLayout.performClick();
        // Robolectric does not deliver a started activity's result back on its own, so RESULT_OK
        // is handed to the start activity for the same request.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();
        return activity.editorFragment;
    }

    /** Idles the main looper until the condition holds, as the app's background work ends. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 checks, 20 ms apart, about 10 s in total. The condition is checked once more
        // after the loop, so a success on the last step still passes.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Draws one frame of the view, as the device does after invalidate(). */
    static Bitmap frame(View view) {
        // Math.max keeps the bitmap at least 1×1, because createBitmap rejects a zero size, for
        // example before the view is laid out.
        Bitmap screen = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return screen;
    }

    /** Where a picture pixel of the editor shows in the view. */
    static float[] onScreen(DrawingView view, float x, float y) {
        float[] point = {x, y};
        // viewMatrix takes picture coordinates to view coordinates. mapPoints writes the result
        // back into the same array.
        view.viewMatrix.mapPoints(point);
        return point;
    }

    /** One touch event in screen coordinates, one point a pointer. */
    static void touch(View view, long down, long time, int action, float... xy) {
        // Coordinates arrive as x, y pairs. An odd trailing value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow the argument order, so the first pair is pointer 0 in every
            // event.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The zeros and ones are meta state, button state, x and y precision, device id and edge
        // flags, followed by the touchscreen source and no flags.
        MotionEvent event = MotionEvent.obtain(down, time, action, count, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A one-finger drag through the picture points, drawing a frame after each event. */
    static void drag(DrawingView view, float[]... picturePoints) {
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i < picturePoints.length; i++) {
            float[] p = onScreen(view, picturePoints[i][0], picturePoints[i][1]);
            // The first point is a down, the last is an up, and every point between is a move.
            // With exactly two points there is no move.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == picturePoints.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Events are 20 ms apart and share the first event's down time, so together they form
            // a single gesture.
            MotionEvent event = MotionEvent.obtain(start, start + 20L * i, action, p[0], p[1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            // A frame is drawn after each event, as a device would draw between touch events.
            frame(view);
        }
    }

    /** A tap on a picture point of the editor, and the 100 ms the select step waits before it fills. */
    static void tap(DrawingView view, float x, float y) {
        // Two equal points make a down followed by an up at the same spot.
        drag(view, new float[]{x, y}, new float[]{x, y});
        // Advances the main looper's clock by 150 ms, so work posted with a 100 ms delay runs.
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
    }

    /** Draws a line across a picture at least 50 wide in the draw step and selects the part above it. */
    static void selectTopHalf(EditorFragment editor) {
        DrawingView view = editor.editView;
        editor.setEditMode(2);
        editor.drawShapeIcon.performClick();
        // The points run along picture row 15 from x -5 to 55. They start and end outside any
        // picture narrower than 55, so the line crosses it completely. The last point repeats the
        // one before it, so the up comes where the last move ended.
        drag(view, new float[]{-5, 15}, new float[]{5, 15}, new float[]{15, 15}, new float[]{25, 15},
                new float[]{35, 15}, new float[]{45, 15}, new float[]{55, 15}, new float[]{55, 15});
        editor.selectIcon.performClick();
        // Both taps land at picture point (5, 5), above the line.
        tap(view, 5, 5);
        tap(view, 5, 5);
    }

    /** Plays the device's GL thread for one frame of the editor's pipeline. */
    static void renderFrame(EditorFragment editor) throws Exception {
        // The pipeline field is private, so it is read through reflection.
        Field field = EditorFragment.class.getDeclaredField("pipeline");
        field.setAccessible(true);
        ImagePipeline pipeline = (ImagePipeline) field.get(editor);
        // Calls the renderer callbacks in the order GLSurfaceView does: surface created, surface
        // changed to 1×1, then one frame.
        pipeline.onSurfaceCreated(null, null);
        pipeline.onSurfaceChanged(null, 1, 1);
        pipeline.onDrawFrame(null);
        ShadowLooper.idleMainLooper();
    }

    /** Presses a dialog button; its listener runs on the main looper. */
    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Runs the action and reports whether it asked the JVM to exit (which is refused). */
    static boolean exits(Runnable action) {
        SecurityManager old = System.getSecurityManager();
        // This manager refuses only exit, which turns System.exit into a SecurityException. Every
        // other permission check passes.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
            @Override public void checkPermission(Permission perm) { }
        });
        try {
            action.run();
            return false;
        } catch (SecurityException e) {
            // Any SecurityException from the action counts as an exit.
            return true;
        } finally {
            // The previous manager is restored even when the action throws a different exception.
            System.setSecurityManager(old);
        }
    }
}
