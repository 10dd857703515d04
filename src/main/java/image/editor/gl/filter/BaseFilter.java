/*
 * Groups several shader passes under one filter. The group's own pass feeds the initial filter
 * through the target list inherited from ImageFilter, and result holders read from the output
 * filter instead of the group. Sub-filters are kept only so that release and reset reach every
 * member.
 */
package image.editor.gl.filter;

import image.editor.gl.output.TextureOutput;
import image.gl.pipeline.filter.ImageFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A filter made of its own pass and a chain of sub-filters. Its own pass runs first, the initial
 * filter and any sub-filter attached to this group take that pass's output, and the output
 * filter's framebuffer holds the group's result.
 */
public abstract class BaseFilter extends ImageFilter {
    /**
     * Copy-on-write, so the GL thread can walk the list in release or reset while another thread
     * adds to it.
     */
    private final List<ImageFilter> subFilters = new CopyOnWriteArrayList<>();
    private TextureOutput outputFilter;

    /**
     * inputs: how many input textures the group's own pass takes; the groups here take one,
     * u_Texture0.
     */
    public BaseFilter(int inputs) {
    }

    /**
     * The group owns the filter's GL objects and releases them with its own.
     */
    public void addSubFilter(ImageFilter filter) {
        subFilters.add(filter);
    }

    /**
     * The first filter of the chain; it takes the output of the group's own pass.
     */
    public void setInitialFilter(ImageFilter filter) {
        filter.attachTo(this);
    }

    public void setOutputFilter(TextureOutput filter) {
        outputFilter = filter;
    }

    @Override
    protected TextureOutput getResultOutput() {
        // With no output filter set, holders read the group's own pass.
        return outputFilter != null ? outputFilter : this;
    }

    @Override
    public void release() {
        super.release();
        for (ImageFilter filter : subFilters) {
            filter.release();
        }
    }

    @Override
    public void reset() {
        super.reset();
        for (ImageFilter filter : subFilters) {
            filter.reset();
        }
    }
}
