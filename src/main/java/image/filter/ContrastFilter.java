/*
 * Builds a contrast filter from integer inputs. The shader scales each channel's distance from
 * mid-grey by the contrast factor. A BrightnessFilter is attached as the only sub-filter and
 * registered as both the first and last of the chain. When a list is given, both derived values
 * are appended to it, and copy and createFilter return a ContrastFilterCopy holding the same
 * factors.
 */
package image.filter;

import image.editor.gl.filter.BaseFilter;
import image.gl.pipeline.filter.ImageFilter;

import android.opengl.GLES20;
import android.util.Log;

import java.util.ArrayList;

public class ContrastFilter extends BaseFilter {
    private float brightness;
    private float contrast;

    public ContrastFilter(ArrayList stackFilter, int valueBrightness, int valueContrast) {
        super(1);
        // An input of 100 maps to 0, which gives no shift; 150 maps to 0.5 and 0 maps to −1.
        brightness = valueBrightness / 100f - 1f;
        // The integer product comes first, then float division: 25 gives 1.0, 50 gives 2.0, and 0
        // flattens every pixel to 0.5 grey.
        contrast = valueContrast * 4 / 100f;
        if (stackFilter != null) {
            // The values are appended as boxed Floats, brightness before contrast.
            stackFilter.add(brightness);
            stackFilter.add(contrast);
        }

        BrightnessFilter brightnessFilter = new BrightnessFilter(brightness);
        brightnessFilter.attachTo(this);
        addSubFilter(brightnessFilter);
        setInitialFilter(brightnessFilter);
        setOutputFilter(brightnessFilter);


    }

    private int contrastLocation;

    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        GLES20.glUniform1f(contrastLocation, contrast);
    }

    @Override
    public Object clone() {
       return copy();
    }

    @Override
    protected void initLocations() {
        super.initLocations();

        contrastLocation = GLES20.glGetUniformLocation(program, "u_Contrast");
    }

    @Override
    protected String getFragmentShader() {
        Log.d("FILTER", "getFragmentShader " + contrast);
        return "precision mediump float;\n" +
                "uniform sampler2D u_Texture0;\n" +
                "varying vec2 v_TexCoord;\n" +
                "uniform float u_Contrast;\n" +
                "void main(){\n" +
                "   vec4 color = texture2D(u_Texture0,v_TexCoord);\n" +
                "   gl_FragColor = vec4(((color.rgb - vec3(0.5)) * u_Contrast + vec3(0.5)), color.a);\n" +
                "}\n";
    }
    @Override
    public ImageFilter createFilter() {
        return copy();
    }
    public ContrastFilterCopy copy() {
        return new ContrastFilterCopy(contrast, brightness);
    }
}
