/*
 * Shades the ball of SphereRefractionEffect as lit glass by adding lighting to the shared sphere
 * shader. The constructor only passes its values up, so the uniforms and their upload are the
 * parent's.
 */
package image.gl.pipeline.filter.effect;

import android.graphics.PointF;

/**
 * SphereRefractionEffect with the ball shaded as glass: lit from the top left, with a bright
 * highlight and a darker rim.
 */
public class GlassSphereEffect extends SphereRefractionEffect {

    public GlassSphereEffect(PointF center, float radius, float aspectRatio, float refractiveIndex) {
        super(center, radius, aspectRatio, refractiveIndex);
    }

    @Override
    protected String getFragmentShader() {
        // refracted() must run before the lighting lines, because it fills the offset, normal and
        // inside globals that they read. The final mix by inside leaves pixels outside the ball as
        // the plain picture.
        return SPHERE +
                "const vec3 lightDirection = vec3(-0.5, 0.5, 1.0);\n" +
                "void main(){\n" +
                "   vec4 color = refracted();\n" +
                "   vec3 light = normalize(lightDirection);\n" +
                "   float diffuse = max(dot(normal, light), 0.0);\n" +
                "   float highlight = pow(max(dot(reflect(-light, normal), vec3(0.0, 0.0, 1.0)), 0.0), 24.0);\n" +
                "   float rim = smoothstep(0.6, 1.0, length(offset));\n" +
                "   vec3 glass = color.rgb * (0.75 + 0.25 * diffuse) * (1.0 - 0.35 * rim) + vec3(highlight * 0.8);\n" +
                "   gl_FragColor = vec4(mix(color.rgb, clamp(glass, 0.0, 1.0), inside), color.a);\n" +
                "}\n";
    }
}
