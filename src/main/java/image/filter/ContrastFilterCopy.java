/*
 * Rebuilds a contrast filter straight from the float factors ContrastFilter computed, so it skips
 * the integer mapping and the list. The constructor attaches one BrightnessFilter as both the
 * first and last sub-filter. initLocations fetches u_Contrast from the compiled program, and
 * uploadUniforms sends the contrast field after the base uniforms. copy feeds its own fields back
 * through this constructor.
 */
package image.filter;

import image.editor.gl.filter.BaseFilter;
import image.gl.pipeline.filter.ImageFilter;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Runs the contrast pass and then, as ContrastFilter does, a brightness sub-filter.
 */
public class ContrastFilterCopy extends BaseFilter {
   /**
    * This is the multiplier around mid-grey: 2.0 sends 0.75 to 1.0 and 0.25 to 0.0.
    */
   private float contrast;
   private float brightness;

   /**
    * Takes contrast first and brightness second, the order in which ContrastFilter.copy passes
    * them.
    */
   public ContrastFilterCopy(float valueContrast, float valueBrightness) {
        super(1);
        contrast = valueContrast;
        brightness = valueBrightness;
        BrightnessFilter brightnessFilter = new BrightnessFilter(valueBrightness);
        brightnessFilter.attachTo(this);
        addSubFilter(brightnessFilter);
        setInitialFilter(brightnessFilter);
        setOutputFilter(brightnessFilter);
    }

    private int contrastLocation;

    @Override
    protected void uploadUniforms() {
        // The base uniforms go first, then the contrast value is set on the program in use.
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
        // Same shader as ContrastFilter. Keep the two identical so a copy renders like its source.
        // A contrast of 1.0 leaves colours unchanged.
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
        return new ContrastFilterCopy( contrast, brightness);
    }
}
