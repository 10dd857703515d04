/*
 * Renders the start screen once, as a launcher would open it. Setup runs without AppDriver, the
 * screen is saved as a PNG, and then the visible texts are printed depth-first.
 */
package real;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The README's start command: starts AllInOneActivity as the launcher does, writes a screenshot of
 * the first screen to target/start-screen.png and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreenLauncher {
    @Test
    public void start() throws Exception {
        // The activity starts with no intent, as from the launcher, and idling lets posted layout
        // work finish before the capture.
        AllInOneActivity activity = Robolectric.buildActivity(AllInOneActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size, so the capture is full-window.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // FileOutputStream fails if the target directory does not exist; try-with-resources closes
        // the stream even when compress throws.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
        printTexts(root);
    }

    private void printTexts(View view) {
        // A hidden or fully transparent view is skipped together with all of its children.
        if (!view.isShown() || view.getAlpha() == 0) return;
        // Only non-empty texts are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Shown: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
