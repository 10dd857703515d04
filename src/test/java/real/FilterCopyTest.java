/*
 * Checks that the two copy paths of the filters, createFilter() and clone(), carry over each
 * filter's values while leaving the original's shared list and result holders as they were.
 * Private fields are read through reflection, naming the class that declares each one.
 */
package real;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import image.editor.gl.filter.BaseFilter;
import image.filter.BrightnessFilter;
import image.filter.ColourBlendFilter;
import image.filter.ContrastFilter;
import image.filter.ContrastFilterCopy;
import image.filter.HueFilter;
import image.filter.HueFilterCopy;
import image.filter.RgbScaleFilter;
import image.gl.pipeline.filter.ImageFilter;
import image.gl.pipeline.filter.colour.SaturationFilter;
import image.gl.pipeline.result.ResultHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilterCopyTest {
    @Test
    public void copiesKeepTheValuesAndLeaveTheOriginalsStackAndHoldersBehind() throws Exception {
        // Contrast 150 and brightness 50 must appear in every copy as a contrast of 2 and a
        // BrightnessFilter of 0.5 in outputFilter.
        ContrastFilter contrast = new ContrastFilter(null, 150, 50);
        for (Object copy : new Object[]{contrast.createFilter(), contrast.clone()}) {
            assertEquals(2.0f, (Float) field(ContrastFilterCopy.class, copy, "contrast"), 0f);
            assertEquals(0.5f, ((BrightnessFilter) field(BaseFilter.class, copy, "outputFilter")).brightness, 0f);
        }

        // Hue 50 and saturation 80 come out as an angle of 3.14 and a saturation of 1.6; copies of
        // the copy must hold the same values.
        HueFilter hue = new HueFilter(new ArrayList<>(), 50, 80);
        HueFilterCopy hueCopy = (HueFilterCopy) hue.createFilter();
        for (Object copy : new Object[]{hueCopy, hue.clone(), hueCopy.createFilter(), hueCopy.clone()}) {
            assertEquals(3.14f, ((HueFilterCopy) copy).hueAngle, 1e-6f);
            Object saturation = field(BaseFilter.class, copy, "outputFilter");
            assertEquals(1.6f, (Float) field(SaturationFilter.class, saturation, "saturation"), 1e-6f);
        }

        // Each copy is a new object with the same brightness and the same colour matrix.
        BrightnessFilter brightness = new BrightnessFilter(0.3f);
        for (Object copy : new Object[]{brightness.createFilter(), brightness.clone()}) {
            assertNotSame(brightness, copy);
            assertEquals(0.3f, ((BrightnessFilter) copy).brightness, 0f);
            assertArrayEquals(matrix(brightness), matrix(copy), 0f);
        }

        // The assertion after the loop expects three entries on the shared list, one for each
        // filter built: the original and both copies.
        ArrayList<Object> stack = new ArrayList<>();
        RgbScaleFilter rgb = new RgbScaleFilter(stack, 0.5f, 1.5f, 2f);
        for (Object copy : new Object[]{rgb.createFilter(), rgb.clone()}) {
            RgbScaleFilter scale = (RgbScaleFilter) copy;
            assertArrayEquals(new float[]{0.5f, 1.5f, 2f}, new float[]{scale.redScale, scale.greenScale, scale.blueScale}, 0f);
            assertArrayEquals(matrix(rgb), matrix(copy), 0f);
        }
        assertEquals(3, stack.size());

        ColourBlendFilter blend = new ColourBlendFilter(new float[]{0.2f, 0.4f, 0.6f}, 0.7f);
        // The original gets one result holder. Each copy must start with none, and the original
        // must keep its one.
        blend.setResultHolder(new ResultHolder(result -> { }));
        for (Object copy : new Object[]{blend.createFilter(), blend.clone()}) {
            assertTrue(copy instanceof ColourBlendFilter);
            assertNotSame(blend, copy);
            assertEquals(0.7f, (Float) field(ColourBlendFilter.class, copy, "intensity"), 0f);
            assertArrayEquals(new float[]{0.2f, 0.4f, 0.6f}, (float[]) field(ColourBlendFilter.class, copy, "colour"), 0f);
            assertTrue(((List<?>) field(ImageFilter.class, copy, "resultHolders")).isEmpty());
        }
        assertEquals(1, ((List<?>) field(ImageFilter.class, blend, "resultHolders")).size());
    }

    private static float[] matrix(Object filter) throws Exception {
        return (float[]) field(image.filter.ColorMatrixFilter.class, filter, "matrix");
    }

    /**
     * Reads a private field declared on owner itself. getDeclaredField does not search
     * superclasses, so the caller names the declaring class.
     */
    private static Object field(Class<?> owner, Object object, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
