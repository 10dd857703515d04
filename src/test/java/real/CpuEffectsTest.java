/*
 * Checks the editor's CPU effects on a 40×30 picture split into two colours. The test loads the
 * picture, selects the area above a line drawn along row 15, opens the effect panel and applies
 * each listed effect in turn, waiting for the progress dialog to close after each one. Every
 * effect has its own check inside the selection, and all pixels from row 19 down must keep their
 * original colour each time.
 */
package real;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CpuEffectsTest {
    // Left half A, right half B: mid tones, so every effect moves them. A is light and B dark
    // for Black; both sit on one intensity level for Paint.
    static final int A = Color.rgb(220, 120, 60), B = Color.rgb(50, 100, 230);

    @Test
    public void cpuEffectsChangeOnlyTheSelectedArea() throws Exception {
        // Columns 0-19 are A and columns 20-39 are B, so x 19 and x 20 sit on either side of the
        // seam.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 30; y++)
            for (int x = 0; x < 40; x++)
                picture.setPixel(x, y, x < 20 ? A : B);
        File file = File.createTempFile("halves", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AllInOneActivity activity = AppDriver.start();
        EditorFragment editor = AppDriver.loadIntoEditor(activity, file);
        DrawingView view = editor.editView;
        // Loading runs in the background while the progress dialog shows, so the test waits for
        // the dialog to close.
        AppDriver.waitFor(() -> !editor.progressDialog.isShowing());

        AppDriver.selectTopHalf(editor);
        editor.effectIcon.performClick();

        // Indices into the editor's effect icons. Effect 0 comes last, and its check expects the
        // original colours back inside the selection.
        int[] effects = {4, 5, 6, 7, 8, 25, 26, 28, 0};
        for (int effect : effects) {
            editor.effectIcons.get(effect).performClick();
            AppDriver.waitFor(() -> !editor.progressDialog.isShowing());
            Bitmap result = view.getResultImage();
            // (5, 5) and (35, 5) are deep inside each half and above the line. (19, 5) and (20, 5)
            // are the two sides of the seam.
            int inA = result.getPixel(5, 5), inB = result.getPixel(35, 5);
            int edgeA = result.getPixel(19, 5), edgeB = result.getPixel(20, 5);
            String name = editor.effectTitles[effect];
            switch (effect) {
                case 0:
                    assertEquals(name, A, inA);
                    assertEquals(name, A, edgeA);
                    assertEquals(name, B, edgeB);
                    break;
                case 4:
                case 6:
                    // Blur and Paint mix the two colours where they meet.
                    assertEquals(name, A, inA);
                    // A has red 220 and blue 60, so red below 200 and blue above 80 mean some of B
                    // has been mixed in. The edgeB bounds mirror this for B's red 50 and blue 230.
                    assertTrue(name, Color.red(edgeA) < 200 && Color.blue(edgeA) > 80);
                    assertTrue(name, Color.red(edgeB) > 70 && Color.blue(edgeB) < 210);
                    break;
                case 5:
                    // Black must turn both halves grey, with A's half lighter than B's.
                    assertGrey(name, inA);
                    assertGrey(name, inB);
                    assertTrue(name, Color.red(inA) > Color.red(inB));
                    break;
                case 7:
                    assertEquals(name, Color.WHITE, inA);
                    assertEquals(name, Color.BLACK, inB);
                    break;
                case 8:
                    int white = 0;
                    // Rows 0-11 lie inside the selection, above the line at row 15. Of those 480
                    // pixels, more than 10 and fewer than 200 must be pure white.
                    for (int y = 0; y < 12; y++)
                        for (int x = 0; x < 40; x++)
                            if (result.getPixel(x, y) == Color.WHITE) white++;
                    assertTrue(name, white > 10 && white < 200);
                    break;
                case 25:
                    // Relief: flat areas turn mid grey.
                    assertEquals(name, Color.rgb(128, 128, 128), inA);
                    assertEquals(name, Color.rgb(128, 128, 128), inB);
                    break;
                case 26:
                    // Old: a brown tone, red over green over blue.
                    assertTrue(name, inB != B && Color.red(inB) > Color.green(inB) && Color.green(inB) > Color.blue(inB));
                    break;
                case 28:
                    // HDR pushes each side away from its neighbour at the edge.
                    assertEquals(name, A, inA);
                    // Each side must move further from the other colour. A's red rises above 220
                    // and its blue falls below 60, while B's red falls below 50 and its blue rises
                    // above 230.
                    assertTrue(name, Color.red(edgeA) > 220 && Color.blue(edgeA) < 60);
                    assertTrue(name, Color.red(edgeB) < 50 && Color.blue(edgeB) > 230);
                    break;
            }
            // Rows 19-29 lie below the line at row 15; rows 16-18 are not checked. They must match
            // the original exactly after every effect, including the effects applied earlier in
            // the loop.
            for (int y = 19; y < 30; y++)
                for (int x = 0; x < 40; x++)
                    assertEquals(name + " outside at " + x + "," + y, x < 20 ? A : B, result.getPixel(x, y));
        }
    }

    static void assertGrey(String name, int color) {
        // Grey here means all three channels are equal.
        assertTrue(name, Color.red(color) == Color.green(color) && Color.green(color) == Color.blue(color));
    }
}
