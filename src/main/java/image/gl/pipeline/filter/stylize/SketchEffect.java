/*
 * Makes a pencil-style drawing on the GPU. For each pixel, the fragment shader reads the
 * brightness of its eight neighbours one texel away and runs the two Sobel kernels over them.
 * initLocations looks up the strength and texel-size uniforms after the base class's own, and
 * uploadUniforms sends both on every draw, so the sampling step follows the current size. Strong
 * edges come out dark and flat areas white, and the alpha of the centre pixel is kept.
 */
package image.gl.pipeline.filter.stylize;

import image.gl.pipeline.filter.ImageFilter;

import android.opengl.GLES20;

/**
 * Pencil sketch: the Sobel edge strength of the brightness, times edgeStrength, drawn dark on
 * white.
 */
public class SketchEffect extends ImageFilter {
    /**
     * The gradient is multiplied by this before clamping. A brightness step of 0.25 across a
     * vertical edge gives gx = 0.25 × (1 + 2 + 1) = 1.0, so with strength 1.0 that edge is already
     * drawn pure black; values below 1 need stronger edges to reach black.
     */
    private float edgeStrength;

    public SketchEffect(float edgeStrength) {
        this.edgeStrength = edgeStrength;
    }

    private int edgeStrengthLocation;
    private int texelLocation;

    @Override
    protected void initLocations() {
        super.initLocations();
        // By the GL rules, a uniform name the linked shader does not use gives -1, and glUniform
        // calls on -1 are silently ignored.
        edgeStrengthLocation = GLES20.glGetUniformLocation(program, "u_EdgeStrength");
        texelLocation = GLES20.glGetUniformLocation(program, "u_TexelSize");
    }

    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        GLES20.glUniform1f(edgeStrengthLocation, edgeStrength);
        // One texel in texture coordinates, so the ±1 offsets in luminanceAt land on the
        // neighbouring pixels. For example, a width of 400 gives a step of 0.0025.
        GLES20.glUniform2f(texelLocation, 1f / getWidth(), 1f / getHeight());
    }

    @Override
    protected String getFragmentShader() {
        // gx grows toward the right and gy upward. The edge value is the length of (gx, gy) times
        // the strength, clamped to 0..1 and subtracted from 1, so an edge of 0 stays white.
        return "precision mediump float;\n" +
                "uniform sampler2D u_Texture0;\n" +
                "varying vec2 v_TexCoord;\n" +
                "uniform float u_EdgeStrength;\n" +
                "uniform vec2 u_TexelSize;\n" +
                "const vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
                "float luminanceAt(float x, float y){\n" +
                "   return dot(texture2D(u_Texture0, v_TexCoord + u_TexelSize * vec2(x, y)).rgb, luminanceWeighting);\n" +
                "}\n" +
                "void main(){\n" +
                "   float topLeft = luminanceAt(-1.0, 1.0);\n" +
                "   float top = luminanceAt(0.0, 1.0);\n" +
                "   float topRight = luminanceAt(1.0, 1.0);\n" +
                "   float left = luminanceAt(-1.0, 0.0);\n" +
                "   float right = luminanceAt(1.0, 0.0);\n" +
                "   float bottomLeft = luminanceAt(-1.0, -1.0);\n" +
                "   float bottom = luminanceAt(0.0, -1.0);\n" +
                "   float bottomRight = luminanceAt(1.0, -1.0);\n" +
                "   float gx = topRight + 2.0 * right + bottomRight - topLeft - 2.0 * left - bottomLeft;\n" +
                "   float gy = topLeft + 2.0 * top + topRight - bottomLeft - 2.0 * bottom - bottomRight;\n" +
                "   float edge = length(vec2(gx, gy)) * u_EdgeStrength;\n" +
                "   gl_FragColor = vec4(vec3(1.0 - clamp(edge, 0.0, 1.0)), texture2D(u_Texture0,v_TexCoord).a);\n" +
                "}\n";
    }
}
