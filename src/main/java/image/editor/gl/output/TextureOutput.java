/*
 * Lets result holders read a rendered pass by its framebuffer id and pixel size alone.
 */
package image.editor.gl.output;

/**
 * A pass that renders into a framebuffer of its own. A group filter reads its result from the
 * TextureOutput set as its output filter.
 */
public interface TextureOutput {
    int getFramebuffer();

    int getWidth();

    int getHeight();
}
