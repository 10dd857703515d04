/*
 * Refracts the picture through a ball in a single pass. The constructor keeps the centre, radius,
 * aspect ratio and index; initLocations looks up their uniforms; and uploadUniforms sends them on
 * each draw. The GLSL in SPHERE is a set of globals plus refracted(), which subclasses prepend to
 * their own main and must call before reading those globals.
 */
package image.gl.pipeline.filter.effect;

import image.gl.pipeline.filter.ImageFilter;

import android.graphics.PointF;
import android.opengl.GLES20;

/**
 * The picture seen through a clear ball lying on it: inside the circle the picture is refracted,
 * shrunk and turned over; outside it stays as it is. Centre and radius are in texture
 * coordinates (y up, radius as a fraction of the width); aspectRatio squeezes the vertical axis
 * so the ball stays round on a picture of that height-to-width ratio. A refractive index below 1
 * bends the light toward the centre.
 */
public class SphereRefractionEffect extends ImageFilter {
    /**
     * The fields are protected and re-sent on every upload, so changes to them show on the next
     * draw. The PointF given is kept rather than copied, so moving it moves the ball.
     */
    protected PointF center;
    protected float radius;
    protected float aspectRatio;
    protected float refractiveIndex;

    public SphereRefractionEffect(PointF center, float radius, float aspectRatio, float refractiveIndex) {
        this.center = center;
        this.radius = radius;
        this.aspectRatio = aspectRatio;
        this.refractiveIndex = refractiveIndex;
    }

    private int centerLocation;
    private int radiusLocation;
    private int aspectRatioLocation;
    private int refractiveIndexLocation;

    @Override
    protected void initLocations() {
        super.initLocations();
        centerLocation = GLES20.glGetUniformLocation(program, "u_Center");
        radiusLocation = GLES20.glGetUniformLocation(program, "u_Radius");
        aspectRatioLocation = GLES20.glGetUniformLocation(program, "u_AspectRatio");
        refractiveIndexLocation = GLES20.glGetUniformLocation(program, "u_RefractiveIndex");
    }

    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        GLES20.glUniform2f(centerLocation, center.x, center.y);
        GLES20.glUniform1f(radiusLocation, radius);
        GLES20.glUniform1f(aspectRatioLocation, aspectRatio);
        GLES20.glUniform1f(refractiveIndexLocation, refractiveIndex);
    }

    /**
     * GLSL shared with GlassSphereEffect: sets offset (from the centre in radii), normal (the
     * ball's surface normal) and inside (1 within the ball), and the picture refracted by it.
     */
    protected static final String SPHERE =
            "precision mediump float;\n" +
            "uniform sampler2D u_Texture0;\n" +
            "varying vec2 v_TexCoord;\n" +
            "uniform vec2 u_Center;\n" +
            "uniform float u_Radius;\n" +
            "uniform float u_AspectRatio;\n" +
            "uniform float u_RefractiveIndex;\n" +
            "vec2 offset;\n" +
            "vec3 normal;\n" +
            "float inside;\n" +
            "vec4 refracted(){\n" +
            "   offset = vec2(v_TexCoord.x - u_Center.x, (v_TexCoord.y - u_Center.y) * u_AspectRatio) / u_Radius;\n" +
            "   float distanceSquared = dot(offset, offset);\n" +
            "   inside = 1.0 - step(1.0, distanceSquared);\n" +
            "   normal = vec3(offset, sqrt(max(1.0 - distanceSquared, 0.0)));\n" +
            "   vec3 ray = refract(vec3(0.0, 0.0, -1.0), normal, u_RefractiveIndex);\n" +
            "   vec2 through = u_Center + vec2(ray.x, ray.y / u_AspectRatio) * u_Radius;\n" +
            "   return texture2D(u_Texture0, mix(v_TexCoord, through, inside));\n" +
            "}\n";

    @Override
    protected String getFragmentShader() {
        // In refracted(), offset has length 1 at the rim, and the normal's z makes it a unit
        // hemisphere normal inside; the ray pointing straight down is then bent by refract.
        // Example: index 0.71 and offset (0.6, 0) give z 0.8, and the bent ray's x is about -0.2,
        // so that pixel shows the picture 0.2 radius left of the centre, shrunk and mirrored.
        // Outside the ball, inside is 0 and v_TexCoord is sampled unchanged.
        return SPHERE +
                "void main(){\n" +
                "   gl_FragColor = refracted();\n" +
                "}\n";
    }
}
