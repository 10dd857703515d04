/*
 * Rotates hue on the GPU and adds a saturation step. The constructor turns the integer hue and
 * saturation inputs into radians and a factor, records both in the caller's list, and attaches a
 * SaturationFilter as the single sub-filter at both ends of the chain. The fragment shader
 * converts each pixel to YIQ, turns the I/Q chroma angle by the uniform and converts back, keeping
 * the sampled alpha. copy and createFilter produce a HueFilterCopy with the same angle and factor.
 */
package image.filter;

import image.editor.gl.filter.BaseFilter;
import image.gl.pipeline.filter.ImageFilter;
import image.gl.pipeline.filter.colour.SaturationFilter;

import android.opengl.GLES20;
import android.util.Log;

import java.util.ArrayList;

public class HueFilter extends BaseFilter {
    float hueAngle;
    float saturation;
    /**
     * uploadUniforms and copy read this value. hueAngle is only set next to it in the constructor,
     * so later writes to hueAngle reach neither the shader nor copies.
     */
    private float hueAngleValue;

    public HueFilter(ArrayList stackFilter, int valueHue, int valueSaturation) {
        super(1);
        Log.d("FILTER", "HSV " + valueHue + " " + valueSaturation);
        // 0..100 mapped to roughly 0..2π radians
        hueAngle = valueHue * 6.28F / 100.0F;
        hueAngleValue = hueAngle;
        // The 2f makes this float arithmetic: 50 gives 1.0, 100 gives 2.0 and 0 gives 0.
        saturation = 2f * valueSaturation / 100;
        // There is no null check here, so stackFilter must be non-null; the values are appended as
        // boxed Floats, hue before saturation.
        stackFilter.add(hueAngle);
        stackFilter.add(saturation);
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
        GLES20.glUniform1f(hueLocation, hueAngleValue);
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
        return new HueFilterCopy(hueAngleValue, saturation);
    }

}
