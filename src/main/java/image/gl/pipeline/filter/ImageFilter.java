/*
 * Holds the one GL program, framebuffer and texture of a pass. All three are built lazily in draw
 * on the GL thread and are identified by ids that are 0 while absent. Filters form a tree through
 * targets: draw renders this pass, recurses into each target with its own texture, then calls the
 * result holders. Subclasses change the pass by overriding getFragmentShader, initLocations and
 * uploadUniforms, calling super in the last two so that u_Texture0 is found and set. release
 * deletes the ids, reset only forgets them after the context is lost, and clone gives a copy that
 * has none.
 */
package image.gl.pipeline.filter;

import image.editor.gl.output.TextureOutput;
import image.gl.pipeline.result.ResultHolder;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One shader pass. It draws its input texture through getFragmentShader() into a framebuffer
 * texture of the input's size, then feeds that texture to the filters attached to it, then hands
 * its result to its ResultHolders. Filters may be built on any thread; the program is compiled on
 * the GL thread at the first draw.
 */
public class ImageFilter implements TextureOutput, Cloneable {

    /**
     * Passes the strip's positions through unchanged and hands the texture coordinates to the
     * fragment shader as v_TexCoord.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 a_Position;\n" +
            "attribute vec2 a_TexCoord;\n" +
            "varying vec2 v_TexCoord;\n" +
            "void main(){\n" +
            "   gl_Position = a_Position;\n" +
            "   v_TexCoord = a_TexCoord;\n" +
            "}\n";

    /**
     * Attribute indices are bound before linking, so the same POSITION and TEX_COORD work with
     * every program.
     */
    private static final int POSITION = 0;
    private static final int TEX_COORD = 1;

    // A full-screen strip; texture y runs up, like GL's own y.
    private static final FloatBuffer POSITIONS = floatBuffer(new float[]{
            -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    /**
     * Matches POSITIONS corner for corner: position (-1,-1) samples (0,0), and (1,1) samples
     * (1,1).
     */
    private static final FloatBuffer TEX_COORDS = floatBuffer(new float[]{
            0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});

    /**
     * 0 until the first draw and again after release or reset; protected so that subclasses can
     * look up uniforms in it.
     */
    protected int program;
    private int texture0Location;
    private int framebuffer;
    private int texture;
    private int width;
    private int height;
    /**
     * Copy-on-write lists, so draw can iterate on the GL thread while other threads attach filters
     * or holders.
     */
    private CopyOnWriteArrayList<ImageFilter> targets = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<ResultHolder> resultHolders = new CopyOnWriteArrayList<>();

    /**
     * Direct and in native order, as glVertexAttribPointer needs; 4 bytes per float, and position
     * reset to 0 so GL reads from the first value.
     */
    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /**
     * The input as it is.
     */
    protected String getFragmentShader() {
        return "precision mediump float;\n" +
                "uniform sampler2D u_Texture0;\n" +
                "varying vec2 v_TexCoord;\n" +
                "void main(){\n" +
                "   gl_FragColor = texture2D(u_Texture0,v_TexCoord);\n" +
                "}\n";
    }

    /**
     * Runs right after the program is linked; subclasses look up their uniforms here.
     */
    protected void initLocations() {
        texture0Location = GLES20.glGetUniformLocation(program, "u_Texture0");
    }

    /**
     * Runs at each draw with the program in use and the input bound to texture unit 0.
     */
    protected void uploadUniforms() {
        GLES20.glUniform1i(texture0Location, 0);
    }

    /**
     * Draws the input texture, of the given size, through this pass, then its targets, then hands
     * the result to the result holders. Runs on the GL thread.
     */
    public void draw(int inputTexture, int width, int height) {
        // Built at the first draw rather than in the constructor, since only the GL thread has a
        // current context.
        if (program == 0) {
            program = createProgram(VERTEX_SHADER, getFragmentShader());
            initLocations();
        }
        // Example: a first 1080 x 720 input creates both objects; later 1080 x 720 draws reuse
        // them, and a 720 x 1080 draw keeps the ids but reallocates the texture's storage.
        if (framebuffer == 0 || width != this.width || height != this.height) {
            createFramebuffer(width, height);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture);
        // Comes after glUseProgram, because glUniform calls set values in the program in use.
        uploadUniforms();
        GLES20.glEnableVertexAttribArray(POSITION);
        GLES20.glVertexAttribPointer(POSITION, 2, GLES20.GL_FLOAT, false, 0, POSITIONS);
        GLES20.glEnableVertexAttribArray(TEX_COORD);
        GLES20.glVertexAttribPointer(TEX_COORD, 2, GLES20.GL_FLOAT, false, 0, TEX_COORDS);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(POSITION);
        GLES20.glDisableVertexAttribArray(TEX_COORD);
        // Each target reads this pass's texture at the same size, and its whole subtree finishes
        // before the next target starts.
        for (ImageFilter target : targets) {
            target.draw(texture, width, height);
        }
        // Called after the targets, so a group's output filter has already rendered when its
        // holders read it.
        TextureOutput output = getResultOutput();
        for (ResultHolder holder : resultHolders) {
            holder.readResult(output);
        }
    }

    /**
     * The pass whose framebuffer holds this filter's result.
     */
    protected TextureOutput getResultOutput() {
        return this;
    }

    private void createFramebuffer(int width, int height) {
        // Ids are made only once; a resize only reallocates the texture's storage below.
        if (framebuffer == 0) {
            int[] ids = new int[1];
            GLES20.glGenFramebuffers(1, ids, 0);
            framebuffer = ids[0];
            GLES20.glGenTextures(1, ids, 0);
            texture = ids[0];
        }
        this.width = width;
        this.height = height;
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Null data allocates the storage without filling it; the pass's full-screen strip then
        // covers every pixel.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        setTextureParameters();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);
    }

    /**
     * Linear filtering and edge clamping, as textures of any size need in GLES 2.0. Applies to the
     * texture bound to GL_TEXTURE_2D.
     */
    public static void setTextureParameters() {
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glBindAttribLocation(program, POSITION, "a_Position");
        GLES20.glBindAttribLocation(program, TEX_COORD, "a_TexCoord");
        GLES20.glLinkProgram(program);
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // glDeleteShader on attached shaders only marks them, so they are freed along with the
        // program; a failed link deletes the program and throws with its log.
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new RuntimeException("Could not link program: " + log);
        }
        return program;
    }

    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A compile error throws out of draw before program is assigned, so program stays 0 and
        // each later draw tries to build it again.
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("Could not compile shader: " + log);
        }
        return shader;
    }

    /**
     * Feeds this filter's own pass output to the given filter as well.
     */
    public void attachTo(ImageFilter filter) {
        // Adds this filter to the other filter's targets, not the reverse. addIfAbsent keeps a
        // second call from drawing it twice, and the links must not form a cycle, since draw
        // recurses through them.
        filter.targets.addIfAbsent(this);
    }

    /**
     * Makes holder the only receiver of this filter's results.
     */
    public void setResultHolder(ResultHolder holder) {
        resultHolders.clear();
        resultHolders.add(holder);
    }

    /**
     * Adds holder to the receivers of this filter's results, next to any set before.
     */
    public void attachResultHolder(ResultHolder holder) {
        resultHolders.addIfAbsent(holder);
    }

    /**
     * Deletes this filter's GL objects. A later draw builds them again. Runs on the GL thread.
     */
    public void release() {
        // Deletes only this filter's objects; targets keep theirs and must be released on their
        // own.
        if (program != 0) {
            GLES20.glDeleteProgram(program);
        }
        if (framebuffer != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
        program = 0;
        framebuffer = 0;
        texture = 0;
    }

    /**
     * Forgets the GL objects of a context that is gone, here and in the attached filters, so the
     * next draw builds them in the new one.
     */
    public void reset() {
        // No GL delete here: in the new context the old ids may name other objects.
        program = 0;
        framebuffer = 0;
        texture = 0;
        for (ImageFilter target : targets) {
            target.reset();
        }
    }

    @Override
    public int getFramebuffer() {
        return framebuffer;
    }

    /**
     * The size of the last input, which is also the size of the output.
     */
    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /**
     * A filter with the same values and no GL objects, targets or result holders yet.
     */
    public ImageFilter createFilter() {
        // Goes through clone, so subclass fields such as a filter's parameters are carried over.
        return (ImageFilter) clone();
    }

    @Override
    public Object clone() {
        try {
            ImageFilter copy = (ImageFilter) super.clone();
            copy.program = 0;
            copy.framebuffer = 0;
            copy.texture = 0;
            copy.targets = new CopyOnWriteArrayList<>();
            copy.resultHolders = new CopyOnWriteArrayList<>();
            return copy;
        } catch (CloneNotSupportedException e) {
            // Unreachable, since this class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
