/*
 * Rebuilds a hue filter from the radian angle and saturation factor HueFilter already computed,
 * without touching any list. The constructor attaches one SaturationFilter as the only sub-filter
 * at both ends of the chain. initLocations looks up u_HueAdjust in the compiled program, and
 * uploadUniforms sends hueAngle after the base uniforms, so the location must be fetched first.
 * copy passes the current fields back through this constructor.
 */
package image.filter;

import image.editor.gl.filter.BaseFilter;
import image.gl.pipeline.filter.ImageFilter;
import image.gl.pipeline.filter.colour.SaturationFilter;

import android.opengl.GLES20;

/**
 * Runs the hue rotation and then, as HueFilter does, a saturation sub-filter.
 */
public class HueFilterCopy extends BaseFilter {
    /**
     * This field is public and read on every upload, so changing it alters the next draw and any
     * later copy. saturation, by contrast, reaches the SaturationFilter only at construction.
     */
    public float hueAngle;
    private float saturation;

    /**
     * valueHsv is an angle in radians, as HueFilter computes it. For example, 3.14 turns hue by
     * about half a circle. saturation is HueFilter's saturation factor.
     */
    public HueFilterCopy(float valueHsv, float saturation) {
        super(1);
        hueAngle = valueHsv;
        this.saturation = saturation;
        SaturationFilter saturationFilter = new SaturationFilter(saturation);
        saturationFilter.attachTo(this);
        addSubFilter(saturationFilter);
        setInitialFilter(saturationFilter);
        setOutputFilter(saturationFilter);
    }

    private int hueLocation;

    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        GLES20.glUniform1f(hueLocation, hueAngle);
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    protected void initLocations() {
        super.initLocations();
        hueLocation = GLES20.glGetUniformLocation(program, "u_HueAdjust");
    }

    @Override
    protected String getFragmentShader() {
        // The kRGB vectors end in 0.0, so alpha drops out of the dot products. The chroma length
        // sqrt(I²+Q²) is kept, and only its angle moves, by minus u_HueAdjust. The two statements
        // whose strings lack a newline share one GLSL line, which works because each ends in a
        // semicolon.
        return "precision mediump float;\n" +
                "uniform sampler2D u_Texture0;\n" +
                "varying vec2 v_TexCoord;\n" +
                "uniform float u_HueAdjust;\n" +
                "const vec4  kRGBToYPrime = vec4 (0.299, 0.587, 0.114, 0.0);\n" +
                "const vec4  kRGBToI = vec4 (0.595716, -0.274453, -0.321263, 0.0);\n" +
                "const vec4  kRGBToQ = vec4 (0.211456, -0.522591, 0.31135, 0.0);\n" +
                "const vec4  kYIQToR = vec4 (1.0, 0.9563, 0.6210, 0.0);\n" +
                "const vec4  kYIQToG = vec4 (1.0, -0.2721, -0.6474, 0.0);\n" +
                "const vec4  kYIQToB = vec4 (1.0, -1.1070, 1.7046, 0.0);\n" +
                "void main() {\n" +
                "   vec4 color = texture2D(u_Texture0,v_TexCoord);\n" +
                "   float YPrime = dot(color, kRGBToYPrime);\n" +
                "   float I = dot(color, kRGBToI);\n" +
                "   float Q = dot(color, kRGBToQ);\n" +
                "   float hue = atan(Q, I);\n" +
                "   float chroma = sqrt(I * I + Q * Q);\n" +
                "   hue += (-u_HueAdjust);\n" +
                "   Q = chroma * sin(hue);" +
                "   I = chroma * cos(hue);" +
                "   vec4 yIQ = vec4(YPrime, I, Q, 0.0);\n" +
                "   color.r = dot(yIQ, kYIQToR);\n" +
                "   color.g = dot(yIQ, kYIQToG);\n" +
                "   color.b = dot(yIQ, kYIQToB);\n" +
                "   gl_FragColor = color;\n" +
                "}\n";
    }

    @Override
    public ImageFilter createFilter() {
        return copy();
    }


    public HueFilterCopy copy() {
        return new HueFilterCopy(hueAngle, saturation);
    }
}
