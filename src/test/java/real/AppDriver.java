package real;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;


/** Drives the app the way its user does: start, pick a picture, crop it, edit. */
class AppDriver {
    static AllInOneActivity start() {
        AllInOneActivity activity = Robolectric.buildActivity(AllInOneActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** A PNG of the given size: left half red, right half blue. */
    static File picture(int width, int height) throws Exception {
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
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        AdjustBackgroundActivity crop = openCropScreen(request);
        crop.doneLayout.performClick();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();
        return activity.editorFragment;
    }

    /** Presses a dialog button; its listener runs on the main looper. */
    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Runs the action and reports whether it asked the JVM to exit (which is refused). */
    static boolean exits(Runnable action) {
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
            @Override public void checkPermission(Permission perm) { }
        });
        try {
            action.run();
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            System.setSecurityManager(old);
        }
    }
}
