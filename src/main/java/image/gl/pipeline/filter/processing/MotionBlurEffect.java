/*
 * Blurs along one direction in a single pass. uploadUniforms turns size and angle into one
 * texture-space step, and the shader averages 17 equally weighted samples taken at -8 to 8 steps.
 */
package image.gl.pipeline.filter.processing;

import image.gl.pipeline.filter.ImageFilter;

import android.opengl.GLES20;

/**
 * Smears the picture along a line at angle degrees (counterclockwise from the x axis, y up),
 * averaging 17 samples that reach size pixels to either side.
 */
public class MotionBlurEffect extends ImageFilter {
    private float size;
    private float angle;

    public MotionBlurEffect(float size, float angle) {
        this.size = size;
        this.angle = angle;
    }

    private int stepLocation;

    @Override
    protected void initLocations() {
        super.initLocations();
        stepLocation = GLES20.glGetUniformLocation(program, "u_Step");
    }

    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        double radians = Math.toRadians(angle);
        // One eighth of size, in pixels, turned into texture units.
        float step = size / 8f;
        // Dividing each component by its own dimension keeps the angle true in pixels. Example:
        // size 16 at angle 90 gives a step of (0, 2 / height), so samples reach 16 pixels above
        // and below. Size 0 samples the same pixel 17 times and leaves it unchanged.
        GLES20.glUniform2f(stepLocation, (float) Math.cos(radians) * step / getWidth(),
                (float) Math.sin(radians) * step / getHeight());
    }

    @Override
    protected String getFragmentShader() {
        return "precision mediump float;\n" +
                "uniform sampler2D u_Texture0;\n" +
                "varying vec2 v_TexCoord;\n" +
                "uniform vec2 u_Step;\n" +
                "void main(){\n" +
                "   vec4 sum = vec4(0.0);\n" +
                "   for (int i = -8; i <= 8; i++) {\n" +
                "       sum += texture2D(u_Texture0, v_TexCoord + u_Step * float(i));\n" +
                "   }\n" +
                "   gl_FragColor = sum / 17.0;\n" +
                "}\n";
    }
}
