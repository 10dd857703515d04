/*
 * Runs each GPU effect through the editor and checks the filter it produces, the values it stores
 * in ImageUtils.effectParams, its dialogs and its drag gestures. Every test starts from a 40 by 30
 * picture loaded in @Before, and an effect is started by clicking its icon. awaitRender then waits
 * until the editor's currentFilter changes and frames have been rendered, and returns the new
 * filter. Because the filter must change, each check captures currentFilter before the action that
 * should replace it.
 */
package real;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.View;
import android.widget.SeekBar;

import image.filter.ColourBlendFilter;
import image.filter.ContrastFilter;
import image.filter.HueFilter;
import image.filter.RgbScaleFilter;
import image.gl.pipeline.filter.ImageFilter;
import image.gl.pipeline.filter.colour.LevelsFilter;
import image.gl.pipeline.filter.colour.LookupFilter;
import image.gl.pipeline.filter.colour.SepiaFilter;
import image.gl.pipeline.filter.effect.CrossHatchEffect;
import image.gl.pipeline.filter.effect.EmbossEffect;
import image.gl.pipeline.filter.effect.GlassSphereEffect;
import image.gl.pipeline.filter.effect.PokaDotEffect;
import image.gl.pipeline.filter.effect.SphereRefractionEffect;
import image.gl.pipeline.filter.effect.VignetteEffect;
import image.gl.pipeline.filter.processing.ArtEffect1;
import image.gl.pipeline.filter.processing.ArtEffect2;
import image.gl.pipeline.filter.processing.ArtEffect3;
import image.gl.pipeline.filter.processing.ArtEffect4;
import image.gl.pipeline.filter.processing.MotionBlurEffect;
import image.gl.pipeline.filter.processing.SharpenEffect;
import image.gl.pipeline.filter.processing.SoftEffect;
import image.gl.pipeline.filter.processing.ZoomBlurEffect;
import image.gl.pipeline.filter.stylize.CartoonEffect;
import image.gl.pipeline.filter.stylize.SketchEffect;
import imageeffect.ImageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import vila.android.pro.photo.R;

@RunWith(RobolectricTestRunner.class)
public class GpuEffectsTest {
    private EditorFragment editor;

    @Before
    public void loadPicture() throws Exception {
        // Fresh activity and editor for each test; 200 ms of idle time lets loading finish.
        editor = AppDriver.loadIntoEditor(AppDriver.start(), AppDriver.picture(40, 30));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    @Test
    public void everyGpuEffectRendersIntoTheEditorAndStoresWhatItsControlsReadBack() throws Exception {
        // effect, filter class, seek-bar factor of presentEffectStep (0: dialog or nothing stored)
        Object[][] effects = {{1, ContrastFilter.class, 0}, {2, HueFilter.class, 0}, {3, RgbScaleFilter.class, 0},
                {9, SepiaFilter.class, 0}, {10, CartoonEffect.class, 0}, {13, EmbossEffect.class, 25},
                {14, SketchEffect.class, 0}, {15, CrossHatchEffect.class, 0}, {16, ArtEffect1.class, 10},
                {17, ArtEffect2.class, 10}, {18, ArtEffect3.class, 10}, {19, ArtEffect4.class, 10},
                {20, SharpenEffect.class, 20}, {21, SoftEffect.class, 100}, {22, LevelsFilter.class, 0},
                {23, PokaDotEffect.class, 1000}, {24, VignetteEffect.class, 0}, {27, ColourBlendFilter.class, 0},
                {31, LookupFilter.class, 0}, {32, LookupFilter.class, 0}, {33, LookupFilter.class, 0},
                {34, LookupFilter.class, 0}, {35, LookupFilter.class, 0}};
        // The stored values are copied before the click. A factor of 0 means they must stay
        // unchanged. Otherwise the value seek bar must sit at the first stored value times the
        // factor, rounded: 0.3 with 25 gives 8.
        for (Object[] row : effects) {
            int effect = (Integer) row[0];
            List<?> stored = new ArrayList<>(ImageUtils.effectParams[effect]);
            // Reset so any dialog found belongs to this effect; if one opened, OK starts the
            // effect.
            ShadowAlertDialog.reset();
            ImageFilter before = editor.currentFilter;
            editor.effectIcons.get(effect).performClick();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            if (dialog != null) AppDriver.click(dialog, DialogInterface.BUTTON_POSITIVE);
            // The message names the effect so a failing row can be told apart.
            assertEquals("effect " + effect, row[1], awaitRender(before).getClass());
            int factor = (Integer) row[2];
            if (factor > 0) {
                assertEquals("effect " + effect, editor.valueSeekBar.getProgress(),
                        Math.round((Float) ImageUtils.effectParams[effect].get(0) * factor));
            } else {
                assertValues("effect " + effect, floats(stored), ImageUtils.effectParams[effect]);
            }
        }
    }

    @Test
    public void effectDialogsOpenWithStoredValuesResetToDefaultsAndOnlyOkStartsTheEffect() throws Exception {
        // effect, stored values, seek bars, their positions, default buttons, defaults, stored after OK
        Object[][] dialogs = {
                {1, f(.5f, 2f), i(R.id.brightness_seek, R.id.contrast_seek), i(150, 50),
                        i(R.id.brightness_default, R.id.contrast_default), i(100, 25), f(0f, 1f)},
                {2, f(1.6f, 1.5f), i(R.id.hue_seek, R.id.saturation_seek), i(25, 75),
                        i(R.id.hue_default, R.id.saturation_default), i(0, 50), f(0f, 1f)},
                {3, f(.5f, 1.5f, .2f), i(R.id.red_seek, R.id.green_seek, R.id.blue_seek), i(25, 75, 10),
                        i(R.id.r_default, R.id.g_default, R.id.b_default), i(50, 50, 50), f(1f, 1f, 1f)},
                {10, f(.5f, .25f, .75f), i(R.id.hue_seek, R.id.saturation_seek, R.id.intensity_seek), i(50, 25, 75),
                        i(R.id.hue_default, R.id.saturation_default, R.id.intensity_default), i(80, 40, 30), f(.8f, .4f, .3f)},
                {15, f(.002f, .006f), i(R.id.brightness_seek, R.id.contrast_seek), i(20, 60),
                        i(R.id.brightness_default, R.id.contrast_default), i(10, 25), f(.001f, .0025f)},
                {22, f(.25f, .75f, 2f, .5f, .125f),
                        i(R.id.brightness_seek, R.id.contrast_seek, R.id.brightness_seek_3, R.id.brightness_seek_1, R.id.contrast_seek_1),
                        i(25, 75, 66, 50, 13),
                        i(R.id.brightness_default, R.id.contrast_default, R.id.brightness_default_3, R.id.brightness_default_1, R.id.contrast_default_1),
                        i(20, 80, 33, 0, 100), f(.2f, .8f, 1f, 0f, 1f)},
                {24, f(.5f, .25f), i(R.id.brightness_seek, R.id.contrast_seek), i(50, 25),
                        i(R.id.brightness_default, R.id.contrast_default), i(30, 80), f(.3f, .8f)},
                {27, f(.5f, .25f, 1f, .5f), i(R.id.color_picker_red, R.id.color_picker_green, R.id.color_picker_blue),
                        i(127, 63, 255), i(), i(), f(127 / 255f, 63 / 255f, 1f, .5f)}};
        // Each row stores its values first, so the dialog must open with the seek bars at the
        // listed positions. The default buttons move the bars to the default positions, and OK
        // stores the last column.
        for (Object[] row : dialogs) {
            int effect = (Integer) row[0];
            int[] seeks = (int[]) row[2], buttons = (int[]) row[4];
            ArrayList<Object> stored = new ArrayList<>();
            for (float value : (float[]) row[1]) stored.add(value);
            // Writes the row's values straight into the shared parameter list that the dialog
            // reads when it opens.
            ImageUtils.effectParams[effect] = stored;
            editor.effectIcons.get(effect).performClick();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            for (int k = 0; k < seeks.length; k++)
                assertEquals("effect " + effect, ((int[]) row[3])[k], ((SeekBar) dialog.findViewById(seeks[k])).getProgress());
            for (int button : buttons) dialog.findViewById(button).performClick();
            // Default buttons pair with seek bars by index. Effect 27 has none, so its bars stay
            // at 127, 63 and 255, and OK stores them over 255 with the intensity 0.5 kept.
            for (int k = 0; k < buttons.length; k++)
                assertEquals("effect " + effect, ((int[]) row[5])[k], ((SeekBar) dialog.findViewById(seeks[k])).getProgress());
            ImageFilter before = editor.currentFilter;
            AppDriver.click(dialog, DialogInterface.BUTTON_POSITIVE);
            ImageFilter filter = awaitRender(before);
            assertValues("effect " + effect, (float[]) row[6], ImageUtils.effectParams[effect]);

            // Opening the dialog again and cancelling must keep the same filter and show no
            // progress dialog.
            editor.effectIcons.get(effect).performClick();
            AppDriver.click((AlertDialog) ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
            assertSame(filter, editor.currentFilter);
            assertFalse(editor.progressDialog.isShowing());
        }
    }

    @Test
    public void gesturesBuildMotionZoomGlassAndSphereFromTheDrag() throws Exception {
        // Effect 11 takes its values from a drag. This drag spans 20 by 10 pixels, so size is √500
        // / 10 ≈ 2.236, using the untruncated offset.
        editor.effectIcons.get(11).performClick();
        ImageFilter before = editor.currentFilter;
        AppDriver.drag(editor.editView, p(5.5f, 5.5f), p(25.5f, 15.5f), p(25.5f, 15.5f));
        ImageFilter motion = awaitRender(before);
        assertEquals(MotionBlurEffect.class, motion.getClass());
        assertEquals(Math.hypot(20, 10) / 10, (Float) field(motion, "size"), 0.01);
        // getMotionAngle: the end point is truncated to whole pixels, the start keeps its fraction
        assertEquals(180 - Math.toDegrees(Math.atan(9.5 / 19.5)), (Float) field(motion, "angle"), 0.1);

        // For these effects the drag's length sets the value. A 10-pixel drag gives 10/100 for
        // zoom blur, and 10/40 (a quarter of the 40-pixel width) as the sphere radius.
        Object[][] circles = {{12, ZoomBlurEffect.class, "size", 10 / 100f},
                {29, GlassSphereEffect.class, "radius", 10 / 40f}, {30, SphereRefractionEffect.class, "radius", 10 / 40f}};
        for (Object[] row : circles) {
            editor.effectIcons.get((Integer) row[0]).performClick();
            before = editor.currentFilter;
            // A tap with no drag must not start the effect.
            AppDriver.tap(editor.editView, 20.5f, 10.5f);
            assertSame(before, editor.currentFilter);
            assertFalse(editor.progressDialog.isShowing());

            AppDriver.drag(editor.editView, p(20.5f, 10.5f), p(30.5f, 10.5f), p(30.5f, 10.5f));
            ImageFilter filter = awaitRender(before);
            assertEquals(row[1], filter.getClass());
            assertEquals((Float) row[3], (Float) field(filter, (String) row[2]), 0.001f);
            // The centre is the drag start in 0 to 1 coordinates with y flipped: 20.5/40 = 0.5125
            // and 1 - 10.5/30 = 0.65.
            PointF center = (PointF) field(filter, "center");
            assertEquals(20.5f / 40, center.x, 0.001f);
            assertEquals(1 - 10.5f / 30, center.y, 0.001f);
        }
    }

    @Test
    public void releasingTheValueSeekBarRerunsTheEffectAndMonoKeepsItsColour() throws Exception {
        ImageFilter before = editor.currentFilter;
        editor.effectIcons.get(13).performClick();
        // Emboss shows the value seek bar. Releasing it at 75 reruns the effect with intensity 3,
        // which is also stored.
        assertEquals(View.VISIBLE, editor.valueContent.getVisibility());
        awaitRender(before);
        ImageFilter emboss = release(75);
        assertEquals(3f, (Float) field(emboss, "intensity"), 0f);
        assertValues("emboss", f(3f), ImageUtils.effectParams[13]);

        before = editor.currentFilter;
        // Effect 27 opens its colour dialog. After OK, releasing the bar at 51 must change only
        // the intensity, to 0.2, keep the colour, and store the colour plus the intensity.
        editor.effectIcons.get(27).performClick();
        assertEquals(View.VISIBLE, editor.valueContent.getVisibility());
        AppDriver.click((AlertDialog) ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        float[] colour = (float[]) field(awaitRender(before), "colour");
        ImageFilter mono = release(51);
        assertEquals(0.2f, (Float) field(mono, "intensity"), 1e-6f);
        assertArrayEquals(colour, (float[]) field(mono, "colour"), 0f);
        assertValues("mono", f(colour[0], colour[1], colour[2], 0.2f), ImageUtils.effectParams[27]);

        // Effect 22 works through its dialog only, so the value bar is hidden.
        editor.effectIcons.get(22).performClick();
        assertEquals(View.GONE, editor.valueContent.getVisibility());
    }

    /** Moves the editor's value seek bar and lets go of it. */
    private ImageFilter release(int progress) throws Exception {
        // setProgress moves the bar; the listener's onStopTrackingTouch is then called as lifting
        // the finger would.
        ImageFilter before = editor.currentFilter;
        editor.valueSeekBar.setProgress(progress);
        shadowOf(editor.valueSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(editor.valueSeekBar);
        return awaitRender(before);
    }

    /**
     * Waits until the effect's task has put a new filter in place, then plays GL frames until the
     * rendered picture has reached the editor; checks that it did and returns the filter.
     */
    private ImageFilter awaitRender(ImageFilter before) throws Exception {
        // The effect's task swaps currentFilter when it is done, so the first wait is for that
        // change.
        AppDriver.waitFor(() -> editor.currentFilter != before);
        // Renders one frame per poll until the progress dialog closes; a render failure is
        // rethrown as an AssertionError so the test fails with it.
        AppDriver.waitFor(() -> {
            try {
                AppDriver.renderFrame(editor);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return !editor.progressDialog.isShowing();
        });
        DrawingView view = editor.editView;
        // The rendered picture has the source size. The source keeps red at (5, 5), while
        // effectSource reads 0 there.
        assertEquals(40, view.effectSource.getWidth());
        assertEquals(30, view.effectSource.getHeight());
        assertEquals(Color.RED, view.sourceBitmap.getPixel(5, 5));
        assertEquals(0, view.effectSource.getPixel(5, 5));
        return editor.currentFilter;
    }

    /**
     * Checks the length, then each element within 1e-4, reading any boxed number as a float.
     */
    private static void assertValues(String message, float[] expected, List<?> actual) {
        assertEquals(message, expected.length, actual.size());
        for (int k = 0; k < expected.length; k++)
            assertEquals(message, expected[k], ((Number) actual.get(k)).floatValue(), 1e-4f);
    }

    private static float[] floats(List<?> values) {
        float[] result = new float[values.size()];
        for (int k = 0; k < result.length; k++) result[k] = ((Number) values.get(k)).floatValue();
        return result;
    }

    /**
     * Looks for the field on the object's class and then each superclass in turn.
     * NoSuchFieldException is rethrown only when no superclass is left to try.
     */
    private static Object field(Object object, String name) throws Exception {
        for (Class<?> c = object.getClass(); ; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    /**
     * Short builders for the test tables: a point, a float array and an int array.
     */
    private static float[] p(float x, float y) { return new float[]{x, y}; }
    private static float[] f(float... values) { return values; }
    private static int[] i(int... values) { return values; }
}
