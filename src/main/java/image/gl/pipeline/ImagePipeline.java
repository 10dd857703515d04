/*
 * Runs on the GLSurfaceView's GL thread. Each frame first releases filters queued from other
 * threads, then draws the source if the pipeline is running, then clears the view. Volatile fields
 * and a concurrent queue carry requests made off that thread.
 */
package image.gl.pipeline;

import image.gl.pipeline.filter.ImageFilter;
import image.gl.pipeline.source.ImageSource;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The renderer of a GLImageView. Each frame draws the source's picture through its target
 * filters, whose result holders receive the rendered pictures. It draws nothing until resume() and
 * after pause(). The other methods may be called from any thread.
 */
public class ImagePipeline implements GLSurfaceView.Renderer {
    /**
     * Volatile because it is set off the GL thread and read on it.
     */
    private volatile ImageSource source;
    private volatile boolean paused = true;
    private final ConcurrentLinkedQueue<ImageFilter> removedFilters = new ConcurrentLinkedQueue<>();
    private int surfaceWidth;
    private int surfaceHeight;

    public void setSource(ImageSource source) {
        this.source = source;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * The filter's GL objects are deleted on the GL thread at the start of the next frame.
     */
    public void removeFilter(ImageFilter filter) {
        removedFilters.add(filter);
    }

    /**
     * A new context: GL objects made in an earlier one are gone.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (source != null) {
            source.reset();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        ImageFilter removed;
        // The queue is drained before drawing, so a removed filter's objects are deleted while
        // this context is current.
        while ((removed = removedFilters.poll()) != null) {
            removed.release();
        }
        if (!paused && source != null) {
            source.draw();
        }
        // Filters leave their own framebuffer bound and the viewport at the picture's size, so
        // framebuffer 0 and the surface size are restored first; without this, the clear would
        // wipe the last pass's texture.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
