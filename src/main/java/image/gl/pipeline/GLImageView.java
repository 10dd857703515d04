/*
 * Connects an ImagePipeline to a surface view, whose GL thread then runs its frames.
 */
package image.gl.pipeline;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * A GLES 2.0 surface that draws its pipeline only when a render is requested.
 */
public class GLImageView extends GLSurfaceView {

    public GLImageView(Context context) {
        super(context);
        // Must come before setRenderer, which setPipeline calls.
        setEGLContextClientVersion(2);
    }

    /**
     * The pipeline becomes this view's renderer; a view takes only one.
     */
    public void setPipeline(ImagePipeline pipeline) {
        setRenderer(pipeline);
        // Valid only after setRenderer, so these two calls must stay in this order.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }
}
