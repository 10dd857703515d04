/*
 * Keeps the list of filters that a picture feeds and leaves the drawing to subclasses. reset is
 * passed on to every target so that their GL objects are forgotten as well.
 */
package image.gl.pipeline.source;

import image.gl.pipeline.filter.ImageFilter;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A picture in a texture, drawn into each of its target filters.
 */
public abstract class ImageSource {
    /**
     * Copy-on-write, so targets can be added or removed while draw or reset walks over a snapshot
     * of the list.
     */
    protected final CopyOnWriteArrayList<ImageFilter> targets = new CopyOnWriteArrayList<>();

    public void addTarget(ImageFilter filter) {
        // Adding the same filter a second time keeps a single entry, so the filter is drawn only
        // once per frame.
        targets.addIfAbsent(filter);
    }

    public void removeTarget(ImageFilter filter) {
        targets.remove(filter);
    }

    /**
     * Draws the picture into every target. Runs on the GL thread.
     */
    public abstract void draw();

    /**
     * Forgets the GL objects of a context that is gone, its own and its targets'.
     */
    public void reset() {
        for (ImageFilter target : targets) {
            target.reset();
        }
    }
}
