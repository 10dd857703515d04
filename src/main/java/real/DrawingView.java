/*
 * Shows an image inside an Android View with a stack of same-sized ARGB layers over it, and turns
 * touches into pan and zoom, free strokes, erasing, flood-fill selections, shape gestures and
 * gradient masks. The constructor either starts LoadImageTask or reads a "data" bitmap from the
 * fragment arguments, and initLayers must run before touches are handled: it builds the layers,
 * matrices and gesture detectors, and onTouchEvent returns false while scaleDetector is null.
 * viewMatrix maps bitmap pixels to the screen and inverseMatrix is re-inverted after each change,
 * so touches land in bitmap coordinates. onTouchEvent only records paths and points; onDraw
 * rasterizes them into the layer canvases and composites the layers. Gesture ends call effect
 * methods on editorFragment, and resulting bitmaps come back through applyEffect or
 * applyEffectBitmap, which rebuild the layer stack.
 */
package real;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.OverScroller;
import android.widget.Toast;

import cn.Ragnarok.FloodFill;

import imageeffect.AnimationSettings;
import imageeffect.ImageUtils;
import imageeffect.MatrixMath;
import imageeffect.ScaleSpan;

import java.io.IOException;
import java.util.ArrayList;

import vila.android.pro.photo.R;

public class DrawingView extends View {
	/**
	 * The constructing context cast to its activity type; its imageUri decides whether the
	 * constructor loads the image asynchronously.
	 */
	AllInOneActivity activity;

    /**
     * Mutable copy of the last bitmap passed to applyEffectBitmap; setPaintMode(1) redraws
     * mainBitmap from it.
     */
    Bitmap previousBitmap;
    /**
     * Set to true when floodFillAt fills an empty pixel and to false when it clears the mask
     * instead.
     */
    boolean fillRequested;

    boolean longPressPending = true;
    final Handler handler = new Handler();
    /**
     * Running this clears longPressPending, which starts out true.
     */
    Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
        	Log.d("DEVLOG", "still zoom");
            longPressPending = false;
            Log.i("", "Long press!");
        }
    };


	EditorFragment editorFragment;
    /**
     * Base image; its width and height fix the size of every layer in initLayers. setOverlayShown
     * and restoreOriginal draw into it through a Canvas, which requires a mutable bitmap.
     */
    public Bitmap sourceBitmap;
    /**
     * Free-draw path in bitmap coordinates; onDraw redraws all of it into pathBitmap on each
     * frame, in strokeColor at strokeWidth.
     */
    public Path strokePath = new Path();
    /**
     * Eraser path, drawn into pathBitmap with a CLEAR transfer mode so it removes stroke pixels.
     */
    public Path erasePath = new Path();


    //BẬT SỰ KIỆN VẼ
    public boolean drawEnabled = true;
    public boolean eraseActive = false;
    public boolean layersVisible = true;
    public boolean fillMode = false;
    public boolean shapeMode = false;
    /**
     * hiển thị sourceBitmap (ảnh gốc)
     */
    public boolean showSource = true;
    public boolean showStrokes = false;
    /**
     * While true, touches only drive pan and zoom and draw nothing; a pinch sets it and a double
     * tap clears it.
     */
    public boolean panEnabled = true;
    /**
     * Lets scroll and pinch move the view even when panEnabled is false, and makes onDraw show the
     * composited edit layers.
     */
    public boolean viewLocked = false;
    public boolean brushMode = false;

    /**
     * End of the last segment added to a quad path; it moves only once the finger has travelled at
     * least 4 pixels on one axis.
     */
    private float lastTouchX;
    private float lastTouchY;

    public Bitmap overlayBitmap;
    public Canvas strokeCanvas;
    public Bitmap strokeBitmap;

    /**
     * Pen layer, drawn topmost in onDraw and included when the layers are flattened.
     */
    public Bitmap lineBitmap;
    public Canvas lineCanvas;
    /**
     * When either overMode or underMode is true, currentPath clears pixels from editedBitmap; when
     * both are false, penStyle or eraserStyle decides how currentPath changes lineBitmap.
     */
    public boolean overMode = true;
    public boolean underMode = false;

    /**
     * Distance in bitmap pixels from startPoint to the current touch, reset to 0 on each down; for
     * example start (10,10) and touch (13,14) give 5.
     */
    public float brushRadius;
    public float strokeWidth;
    /**
     * Selection mask: flood fill paints it argb(100,0,0,0), and applyEffectBitmap cuts the effect
     * bitmap by that same color.
     */
    public Bitmap fillMask;
    Bitmap maskedBitmap;
    /**
     * Bitmap-space points from each free-draw down and move; it is appended to here and replaced
     * only by initLayers.
     */
    public ArrayList<PointF> pointList;
    public Canvas fillMaskCanvas;
    Canvas editCanvas;
    Matrix baseMatrix;
    Matrix inverseMatrix;
    /**
     * Maps bitmap coordinates to the screen; inverseMatrix below must be recomputed from it after
     * each change.
     */
    Matrix viewMatrix;
    /**
     * Latest touch in bitmap coordinates, truncated to whole pixels.
     */
    public PointF touchPoint;
    /**
     * Middle layer: the original image with the masked effect drawn over it. Paths in overMode
     * clear its pixels so mainBitmap shows through.
     */
    Bitmap editedBitmap;
    /**
     * Layer that strokePath and erasePath are rasterized into; restoreFillMask copies it into
     * fillMask before a fill.
     */
    Bitmap pathBitmap;
    Canvas pathCanvas;
    Bitmap colorBitmap;
    Bitmap filledBitmap;
    Canvas colorCanvas;
    /**
     * Bottom edit layer, drawn under editedBitmap and lineBitmap; applyEffectBitmap draws
     * previousBitmap into it.
     */
    Bitmap mainBitmap;
    Canvas mainCanvas;
    /**
     * Guide layer for shape and gradient gestures; onDraw clears it and redraws it on each frame.
     */
    public Bitmap shapeBitmap;
    public Canvas shapeCanvas;
    public boolean penStyle = false;
    public boolean eraserStyle = false;
    public Path currentPath = new Path();
    public Paint markerPaint;
    Paint eraserPaint;
    Paint strokePaint;
    Paint outlinePaint;
    public int penColor =Color.BLACK;
    /**
     * Bitmap-space point of the last ACTION_DOWN; the end of a shape or gradient gesture replaces
     * it with a new (0,0) point.
     */
    public PointF startPoint  = new PointF(0, 0);
    /**
     * With shapeMode, ACTION_UP checks radiusShape, then circleShape, then lineShape, so the first
     * true flag picks the effect: glass sphere, zoom blur or motion blur.
     */
    public boolean circleShape = false;
    public boolean lineShape = false;
    public boolean radiusShape = false;

    public boolean unusedFlag = false;
    /**
     * With brushMode, a drag builds a gradient mask from effectSource on ACTION_UP. gradientKind 1
     * is linear, 2 is radial and opaque toward the edge, and any other value is radial and opaque
     * at the centre.
     */
    public boolean gradientMode = false;
    /**
     * When true, the gradient result goes through applyEffect and becomes the new effectSource, so
     * gradients stack; otherwise each gradient starts again from the same effectSource.
     */
    public boolean gradientLocked = false;
    public int gradientKind = 1;
    public int strokeColor = Color.BLACK;

    /**
     * Screen size in pixels; centerPoint is its middle, where initLayers centres the image.
     */
    public int canvasHeight;
    public int canvasWidth;
    public Point centerPoint;
    /**
     * Private copy of the last bitmap passed to applyEffect; gradient masks are built from it.
     */
    public Bitmap effectSource;

    Context context;


    private final GestureDetector.SimpleOnGestureListener gestureListener
            = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // Stops any running scroller animation at the start of a gesture.
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            // Consumes flings without animating, so the view stops when the finger lifts.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            if(panEnabled||viewLocked){
                // Scroll distances are old position minus new, so they are negated to follow the
                // finger. Inverting right away keeps touch mapping in step with the view.
                viewMatrix.postTranslate(-distanceX, -distanceY);
                viewMatrix.invert(inverseMatrix);}

            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // After a 100 ms delay, leaves pan mode, showing step container 1 only if pan mode was
            // on.
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            if (panEnabled) {
                                editorFragment.presentStepContainer(1);
                            }
                            panEnabled = false;
                        }
                    },
                    100);
            return true;
        }
    };


    private final ScaleGestureDetector.OnScaleGestureListener scaleListener
            = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        // Spans from the previous scale event, so each onScale applies only the change since the
        // last event.
        private float lastSpanX;
        private float lastSpanY;
        private PointF tempPoint = new PointF();

        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            // A pinch always switches into pan mode and shows step container 1 when coming out of
            // drawing.
            if(!panEnabled)
                editorFragment.presentStepContainer(1);
            panEnabled = true;


            lastSpanX = ScaleSpan.getSpanX(scaleGestureDetector);
            lastSpanY = ScaleSpan.getSpanY(scaleGestureDetector);
            return true;
        }


        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            final float spanX = ScaleSpan.getSpanX(detector);
            final float spanY = ScaleSpan.getSpanY(detector);
            // Incremental ratios; for example a span going from 200 to 220 pixels gives 1.1.
            float deltaW = spanX / lastSpanX;
            float deltaH = spanY / lastSpanY;
            final float focusX = detector.getFocusX();
            final float focusY = detector.getFocusY();

            // use the larger of the two span ratios
            if (!(deltaW > deltaH)) {
                deltaW = deltaH;
            }
            if(panEnabled||viewLocked) {
                // Scales both axes by one factor around the focus point, so the spot under the
                // fingers stays put; ratios of 1.1 and 1.05 scale both axes by 1.1.
                viewMatrix.postScale(deltaW, deltaW, focusX, focusY);
                viewMatrix.invert(inverseMatrix);
            }
            // The baseline moves even when the matrix is left alone, so switching modes mid-pinch
            // does not cause a jump.
            lastSpanX = spanX;
            lastSpanY = spanY;
            return true;
        }



    };
    private ScaleGestureDetector scaleDetector;
    private GestureDetectorCompat gestureDetector;
    private OverScroller scroller;
    private AnimationSettings zoomHelper;

    Bitmap watermark;

    private void logMemoryInfo() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // Converts bytes to whole megabytes, rounding down; 1572864 bytes logs as 1.
        long availableMegs = mi.availMem / 1048576L;
        Log.d("DEVLOG ME", availableMegs+ " MB");
    }
    /**
     * The context must be an AllInOneActivity, because the cast is outside the try. The watermark
     * used by getResultImage is decoded here, before any image loads.
     */
    public DrawingView(Context context, EditorFragment editorFragment) {
        super(context);

        this.context = context;
    	activity=(AllInOneActivity) context;

        this.editorFragment = editorFragment;

        initPaints();
        watermark = BitmapFactory.decodeResource(DrawingView.this.context.getResources(), R.drawable.feather);
        try {
            if (activity.imageUri != null) {
                new LoadImageTask().execute(new String[0]);
            } else {
                if (this.editorFragment.getArguments() != null)
                    sourceBitmap = (Bitmap) this.editorFragment.getArguments().get("data");
            }
        }catch (Exception e){
            Log.d("DEVLOG ", "err "+e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Returns a new bitmap the size of original in which each pixel keeps its colour but takes its
     * alpha from a gradient; a null original gives null. Points and radius are in bitmap pixels,
     * and CLAMP keeps the end colours beyond the gradient.
     */
    public static Bitmap applyGradient(Bitmap original,PointF startOfGradient, PointF endGradient, float radius,  int style){
        if(original==null)
            return null;

            Bitmap result = null;
        int w = original.getWidth();
        int h = original.getHeight();

        result = Bitmap.createBitmap(w, h, Config.ARGB_8888);

        Canvas c = new Canvas(result);
        Paint paint = new Paint();
        Shader linearGradient = new LinearGradient(0, 0, 0, h, 0x00ffffff,
                0xffffffff, Shader.TileMode.CLAMP);
        Shader shader;
        if (style == 1) {
            shader = new LinearGradient(startOfGradient.x, startOfGradient.y, endGradient.x, endGradient.y, 0x00ffffff, 0xffffffff, Shader.TileMode.CLAMP);
        } else if (style == 2) {
            shader = new RadialGradient(startOfGradient.x, startOfGradient.y, radius, 0x00ffffff, 0xffffffff, Shader.TileMode.CLAMP);
        } else {
            shader = new RadialGradient(startOfGradient.x, startOfGradient.y, radius, 0xffffffff, 0x00ffffff, Shader.TileMode.CLAMP);
        }

        Shader bitmapShader = new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // SRC_IN keeps the bitmap only where the gradient is opaque. With style 1, pixels at
        // startOfGradient vanish, pixels at endGradient and past it stay whole, and the midpoint
        // keeps about half alpha.
        ComposeShader composeShader = new ComposeShader(shader, bitmapShader, PorterDuff.Mode.SRC_IN);
        paint.setShader(composeShader);
        c.drawRect(0, 0, w, h, paint);
        return result;
    }

    /**
     * strokeWidth is still 0 here, so widths set now are placeholders; onDraw sets the width
     * before each drawing step.
     */
    private void initPaints() {

        strokePaint = new Paint();

        strokePaint.setColor(Color.BLACK);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.FILL);

        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // Rounds path corners with a 10-pixel radius, which smooths the quadratic segments from
        // onTouchEvent.
        strokePaint.setPathEffect(new CornerPathEffect(10));
        outlinePaint = new Paint();

        outlinePaint.setColor(Color.BLACK);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setDither(true);
        outlinePaint.setStrokeWidth(strokeWidth);
        outlinePaint.setStyle(Paint.Style.STROKE);

        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        outlinePaint.setPathEffect(new CornerPathEffect(10));
    }


    /**
     * Recycles every layer including sourceBitmap; the fields keep their recycled references, so
     * initLayers must rebuild them before drawing, as loadImage does.
     */
    public void releaseLayers() {
        recycleBitmaps(editedBitmap, pathBitmap, colorBitmap,
                originalCopy, filledBitmap, previousBitmap, mainBitmap, unusedBitmap, maskedBitmap, overlayBitmap, strokeBitmap, sourceBitmap, fillMask, lineBitmap, shapeBitmap, effectSource);

    }

    // merge mainBitmap under editedBitmap, then redraw mainBitmap from previousBitmap (1) or originalCopy (2)
    public void setPaintMode(int source) {
        // editedBitmap is copied first because editCanvas writes into editedBitmap itself. The
        // copy lets mainBitmap go underneath and the old edits back on top. Source values other
        // than 1 or 2 leave mainBitmap unchanged.
        Bitmap editedCopy = editedBitmap.copy(Config.ARGB_8888, true);
        editCanvas.drawBitmap(mainBitmap, 0, 0, null);
        editCanvas.drawBitmap(editedCopy, 0, 0, null);
        if (source == 1) {
            mainCanvas.drawBitmap(previousBitmap, 0, 0, null);
        } else if (source == 2) {
            mainCanvas.drawBitmap(originalCopy, 0, 0, null);
        }
        editedCopy.recycle();
    }

    /**
     * Works only when not in pan mode; x and y are bitmap pixels. Tapping a transparent mask pixel
     * starts a fill, and tapping an already selected pixel clears the whole selection.
     */
    public void floodFillAt(int x, int y) {

        if (!panEnabled) {

            Log.d("DEVLOG", "floodFill "+x+" "+y);
            try {


                // getPixel throws IllegalArgumentException for a point outside the bitmap, which
                // shows the wrong-position toast below.
                if (fillMask.getPixel(x, y) == 0) {
                    restoreFillMask();
                    logMemoryInfo();
                    // Fills with translucent black using a tolerance of 10, after pathBitmap has
                    // been drawn over the mask.
                    FloodFill.floodFill(fillMask, x, y, Color.argb(100, 0, 0, 0), 10);
                    fillRequested=true;
                    Log.d("DEVLOG", "floodFill qua fill");

                } else {
                    fillRequested=false;
                    new Canvas(fillMask).drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                }
                invalidate();
            } catch (IllegalArgumentException e) {
                Toast.makeText(context,
                        context.getResources().getText(R.string.toast_wrong_position),
                        Toast.LENGTH_SHORT)
                        .show();
            }catch (Exception e){
                Log.d("DEVLOG", "floodFill oang");
            }
        }
    }

    /**
     * A null b is ignored. b must not be previousBitmap, filledBitmap or originalCopy, because
     * those are recycled before b is copied.
     */
    public void applyEffectBitmap(Bitmap b) {
        if(b!=null){
            Log.d("DEVLOG", "applyEffectInner");
        if (previousBitmap != null)
            previousBitmap.recycle();
        if (filledBitmap != null)
            filledBitmap.recycle();
        if (originalCopy != null)
            originalCopy.recycle();
         previousBitmap = b.copy(Config.ARGB_8888, true);
        // Keeps only the parts of b under the mask color, then copies the result to a mutable ARGB
        // bitmap.
        filledBitmap = FloodFill.cutOut(b, fillMask,
                Color.argb(100, 0, 0, 0)).copy(Config.ARGB_8888, true);

        originalCopy = sourceBitmap.copy(Config.ARGB_8888, true);

        // colorBitmap is cleared first, but editedBitmap and mainBitmap are drawn over their
        // current contents without clearing.
        colorCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        colorCanvas.drawBitmap(filledBitmap, 0, 0, null);
        editCanvas.drawBitmap(originalCopy, 0, 0, null);
        editCanvas.drawBitmap(filledBitmap, 0, 0, null);
        mainCanvas.drawBitmap(previousBitmap, 0, 0, null);
        invalidate();}
    }

    public void setOverlayShown(boolean b) {
        viewLocked = b;

        // Flattens white, mainBitmap, editedBitmap and lineBitmap into sourceBitmap in the same
        // order as getResultImage, without the watermark.
        Canvas sourceUpdateCanvas = new Canvas(sourceBitmap);
        sourceUpdateCanvas.drawColor(Color.WHITE);
        sourceUpdateCanvas.drawBitmap(mainBitmap,0,0,null);
        sourceUpdateCanvas.drawBitmap(editedBitmap,0,0,null);
        sourceUpdateCanvas.drawBitmap(lineBitmap,0,0,null);

        invalidate();
    }


    /**
     * Null entries are skipped; the fields passed in still point at the recycled bitmaps
     * afterwards.
     */
    public void recycleBitmaps(Bitmap... bitmaps) {
        for (Bitmap bm : bitmaps) {
            if (bm != null) {
                bm.recycle();
                consumeBitmaps(bm);
            }
        }
    }

    /**
     * Same set as releaseLayers minus sourceBitmap, which initLayers still needs for the layer
     * size.
     */
    public void releaseCachedLayers() {
        recycleBitmaps(editedBitmap, pathBitmap, colorBitmap,
                originalCopy, filledBitmap, previousBitmap, mainBitmap, unusedBitmap, maskedBitmap, overlayBitmap, strokeBitmap,  fillMask, lineBitmap, shapeBitmap, effectSource);
    }


    public void setBrushSize(int size) {
        // onDraw redraws the whole current path at the current width on each frame, so the paths
        // restart to keep strokes already made from being redrawn at the new size.
        strokePath = new Path();
        erasePath = new Path();
        strokeWidth = size;
    }

    /**
     * Recycles the previous effectSource before copying, so b must not be effectSource itself. A
     * null b is ignored.
     */
    public void applyEffect(Bitmap b) {
        if(b!=null) {
Log.d("DEVLOG", "applyEffect ");
            if (effectSource!=null)
                effectSource.recycle();
            effectSource = b.copy(Config.ARGB_8888, true);

            applyEffectBitmap(effectSource);
        }
    }

    public void consumeBitmaps(Bitmap... bm) {
        for (Bitmap bitmap : bm) {
        }
    }

    /**
     * Needs ImageUtils.thumbnail to be non-null and not recycled, since releaseLayers has already
     * recycled the old source.
     */
    public void loadImage() {
        releaseLayers();
        sourceBitmap = ImageUtils.thumbnail.copy(Config.ARGB_8888, true);
        initLayers();
        invalidate();
    }

    /**
     * originalCopy is an untouched copy of the source, redrawn as the base of editedBitmap.
     */
    Bitmap originalCopy,unusedBitmap;

    /**
     * Rebuilds all state for the current sourceBitmap, which must be set and not recycled. It ends
     * by running the fill, applying the source as the first effect and updating the editor UI.
     */
    public void initLayers() {
        Log.d("DEVLOG", "initAllContent");
        releaseCachedLayers();
        pointList = new  ArrayList<PointF>();
        canvasHeight = ImageUtils.getScreenHeight(activity);
        canvasWidth = ImageUtils.getScreenWidth(activity);
        centerPoint = new Point(canvasWidth / 2, canvasHeight / 2);



        // Each layer matches the source size, so drawing every layer at 0,0 through viewMatrix
        // keeps them aligned.
        editedBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Config.ARGB_8888);

        originalCopy= sourceBitmap.copy(Config.ARGB_8888,true);

        editCanvas = new Canvas(editedBitmap);
        Log.d("DEVLOG", "initAllContent 1");

        pathBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Config.ARGB_8888);
        pathCanvas = new Canvas(pathBitmap);
        fillMask = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Config.ARGB_8888);
        fillMaskCanvas = new Canvas(fillMask);
        strokeBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Config.ARGB_8888);
        strokeCanvas = new Canvas(strokeBitmap);
        colorBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Config.ARGB_8888);
        colorCanvas = new Canvas(colorBitmap);
        Log.d("DEVLOG", "initAllContent 2");

        previousBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Config.ARGB_8888);

        mainBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Config.ARGB_8888);
        mainCanvas=new Canvas(mainBitmap);
        lineBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Config.ARGB_8888);
        lineCanvas = new Canvas(lineBitmap);
        lineCanvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
        shapeBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Config.ARGB_8888);
        shapeCanvas = new Canvas(shapeBitmap);
        shapeCanvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
        Log.d("DEVLOG", "initAllContent 3");

        viewMatrix = new Matrix();
        // Centres the image on screen: a 1080x1920 screen has its centre at (540,960), so an
        // 800x600 bitmap shifts by (140,660).
        viewMatrix.postTranslate(centerPoint.x - (sourceBitmap.getWidth() / 2), centerPoint.y - (sourceBitmap.getHeight() / 2));

        scaleDetector = new ScaleGestureDetector(context, scaleListener);
        gestureDetector =
                new GestureDetectorCompat(context, gestureListener);

        scroller = new OverScroller(context);
        zoomHelper = new AnimationSettings(context);

        // baseMatrix is a fresh identity matrix; its nine values are only logged.
        baseMatrix = new Matrix();
        float m[] = new float[9];
        baseMatrix.getValues(m);
        String str = "";
        for (int a = 0; a < m.length; a++) {
            str += m[a] + " ";
        }
        inverseMatrix = new Matrix();
        viewMatrix.invert(inverseMatrix);
        Log.d("DEVLOG", "float " + str);


        strokeWidth = 3;
        touchPoint = new PointF();
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setColor(Color.argb(10, 255, 255, 255));
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        pathCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // The rectangle uses screen dimensions but is clipped to the layer's bounds, tinting the
        // whole strokeBitmap faint white.
        strokeCanvas.drawRect(0, 0, canvasWidth, canvasHeight, strokePaint);
        eraserPaint = new Paint();
        // CLEAR makes every pixel this paint touches transparent, so its paths cut holes.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraserPaint.setAntiAlias(true);

        eraserPaint.setStrokeWidth(strokeWidth);
        eraserPaint.setStyle(Paint.Style.STROKE);

        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);

        markerPaint = new Paint();
        markerPaint.setColor(Color.argb(100, 100, 0, 0));

        Log.d("DEVLOG", "initAllContent 4");

        floodFillAt(1, 1);
        applyEffect(sourceBitmap);
        invalidate();
        logMemoryInfo();
        editorFragment.showInfoDialog();
        editorFragment.perspectiveLayout.setVisibility(VISIBLE);
        editorFragment.setEditMode(1);
    }

    public void restoreFillMask() {
        // Draws pathBitmap over the mask with the default blend and does not clear it first.
        new Canvas(fillMask).drawBitmap(pathBitmap, 0, 0, null);
    }

    public void clearStrokes() {
        pathCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        strokePath = new Path();
        erasePath = new Path();
        invalidate();
    }

    public void restoreOriginal() {
        // Does nothing when the thumbnail is missing or recycled; a thumbnail smaller than the
        // source leaves white around it.
        if (ImageUtils.thumbnail == null ||
                ImageUtils.thumbnail.isRecycled())
            return;
        Canvas sourceUpdateCanvas = new Canvas(sourceBitmap);
        sourceUpdateCanvas.drawColor(Color.WHITE);

        sourceUpdateCanvas.drawBitmap(ImageUtils.thumbnail, 0, 0, null);
        invalidate();
    }

    public float getMotionAngle() {
        // atan uses the slope, so the result lies between -90 and 90 degrees before the
        // subtraction and ignores drag direction. For example, start (0,0) and touch (10,10) give
        // 45, returned as 135.
        float angle = (float) Math.toDegrees(Math.atan((touchPoint.y -  startPoint.y) / (touchPoint.x -  startPoint.x)));
        // (180 - ) correct the angle of motion blur
        return 180 - angle;
    }

    /**
     * startPoint as a fraction of the bitmap size; (200,150) in an 800x600 bitmap gives
     * (0.25,0.25). ACTION_UP calls it before startPoint is reset.
     */
    public PointF getNormalizePoint() {
        PointF normalize = new PointF();
        normalize.x =  startPoint.x / sourceBitmap.getWidth();
        normalize.y =  startPoint.y / sourceBitmap.getHeight();
        return normalize;
    }

    public Bitmap getResultImage() {
        // The copy only supplies the size; the white fill and layers replace its pixels.
        Bitmap unscaledbitmap = sourceBitmap.copy(Config.ARGB_8888, true);
        Canvas bitmapCanvas = new Canvas(unscaledbitmap);
        bitmapCanvas.drawColor(Color.WHITE);
        bitmapCanvas.drawBitmap( mainBitmap, 0, 0, null);
        bitmapCanvas.drawBitmap(editedBitmap, 0, 0, null);
        bitmapCanvas.drawBitmap(lineBitmap, 0, 0, null);

        Paint paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.text_color_draw));
        paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.mark_draw_size));
        if (!ImageUtils.enabled) {
            // watermark fits within 10% of the image, placed at the bottom-right corner
            Matrix m = new Matrix();
            // Ratio that brings each watermark side to 10% of the image side; the smaller one
            // wins. A 200x100 watermark on a 1000x800 image gives 0.5 and 0.8, so 0.5: 100x50
            // placed at (900,750).
            float scaleW = 0.1f / (((float) watermark.getWidth()) / (editedBitmap.getWidth()));
            float scaleH = 0.1f / (((float) watermark.getHeight()) / (editedBitmap.getHeight()));

            if (!(scaleW < scaleH)) {
                scaleW = scaleH;
            }

            m.postScale(scaleW, scaleW);
            m.postTranslate(editedBitmap.getWidth() - scaleW * watermark.getWidth(), (editedBitmap.getHeight()) - scaleW * watermark.getHeight());

            bitmapCanvas.drawBitmap(watermark, m, null);
        }

        return unscaledbitmap;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {

                if (showSource) {
                    canvas.drawBitmap(sourceBitmap, viewMatrix, null);
                }
                if (layersVisible) {

                    if ((drawEnabled || eraseActive)&&!shapeMode) {
                        strokePaint.setXfermode(null);
                        strokePaint.setStrokeWidth(strokeWidth);
                        strokePaint.setStyle(Paint.Style.STROKE);


                        strokePaint.setColor(Color.argb(200, 0, 0, 0));
                        // This second setColor replaces the one above, so strokes use strokeColor.
                        strokePaint.setColor(strokeColor);
                        pathCanvas.drawPath(strokePath, strokePaint);

                        // The CLEAR mode stays on strokePaint, which is why the later blocks set
                        // the transfer mode back to null first.
                        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                        pathCanvas.drawPath(erasePath, strokePaint);
                    }
                    canvas.drawBitmap(pathBitmap, viewMatrix, null);
                }
                if (showStrokes) {
                    strokePaint.setXfermode(null);
                    // Cleared on each frame so the preview shows only the current strokePath.
                    strokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);


                    strokePaint.setStrokeWidth(strokeWidth);
                    strokePaint.setStyle(Paint.Style.STROKE);
                    strokePaint.setColor(Color.argb(20, 0, 0, 0));
                    strokeCanvas.drawPath(strokePath, strokePaint);




                    canvas.drawBitmap(strokeBitmap, viewMatrix, null);
                }

                if (fillMode) {
                    canvas.drawBitmap(fillMask, viewMatrix, null);
                }

                // In these modes currentPath is applied to the edit layers on each frame, before
                // they are drawn.
                if (shapeMode || viewLocked || brushMode) {
                    eraserPaint.setStrokeWidth(strokeWidth);
                    markerPaint.setStrokeWidth(strokeWidth);

                    // overMode defaults to true, so by default the current path clears pixels from
                    // editedBitmap.
                    if (underMode || overMode) editCanvas.drawPath(currentPath, eraserPaint);
                    else {
                        if(penStyle) {

                        strokePaint.setXfermode(null);
                        strokePaint.setStrokeWidth(strokeWidth);
                        strokePaint.setColor(penColor);
                        outlinePaint.setStrokeWidth(strokeWidth);
                        outlinePaint.setColor(penColor);

                        // The pen draws with outlinePaint in stroke style.
                        lineCanvas.drawPath(currentPath, outlinePaint);
                        }

                        else if(eraserStyle){
                            lineCanvas.drawPath(currentPath, eraserPaint);
                        }
                }

                    // Bottom to top: mainBitmap, then editedBitmap with any holes cut into it,
                    // then the pen layer.
                    canvas.drawBitmap(mainBitmap, viewMatrix, null);
                    canvas.drawBitmap(editedBitmap, viewMatrix, null);
                    canvas.drawBitmap(lineBitmap, viewMatrix, null);
                }
                 // Guides use a 1-pixel black outline: circle and radius shapes show a circle,
                 // line shapes a line, gradient kind 1 a line, and other gradient kinds a circle
                 // plus a line.
                 if(((lineShape||circleShape ||radiusShape )&&shapeMode)||(gradientMode&&brushMode)){
                    strokePaint.setStrokeWidth(1);
                    strokePaint.setXfermode(null);
                    strokePaint.setStyle(Paint.Style.STROKE);
                    strokePaint.setColor(Color.BLACK);
                     shapeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR );
                    if(circleShape ||radiusShape)shapeCanvas.drawCircle( startPoint.x,  startPoint.y, brushRadius, strokePaint);
                    else if(lineShape)  shapeCanvas.drawLine( startPoint.x,  startPoint.y,touchPoint.x, touchPoint.y, strokePaint);
                    else if(gradientMode){
                        if(gradientKind==1){
                            shapeCanvas.drawLine( startPoint.x,  startPoint.y,touchPoint.x, touchPoint.y, strokePaint);
                        }else{
                            shapeCanvas.drawCircle( startPoint.x,  startPoint.y, brushRadius, strokePaint);
                            shapeCanvas.drawLine(startPoint.x,  startPoint.y,touchPoint.x, touchPoint.y, strokePaint);
                        }

                    }
                    canvas.drawBitmap(shapeBitmap, viewMatrix, null);
                }
            }
        } catch (Exception e) {
            Log.d("DEVLOG", "error "+e.toString());
        }
    }

    /**
     * Returns false until initLayers has created the detectors. In pan mode the event goes only to
     * the detectors and a redraw; otherwise it is mapped into bitmap space and handled by action.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if(scaleDetector!=null) {

            // The scale detector sees each event first, then the gesture detector.
            boolean retVal = scaleDetector.onTouchEvent(e);
            if (!gestureDetector.onTouchEvent(e) && retVal) {
            }

            if (panEnabled) {
                invalidate();
                return true;
            }
            float x = e.getX();
            float y = e.getY();
            // map screen coordinates to bitmap coordinates
            float[] dest = MatrixMath.transformCoords(inverseMatrix, x, y);
            float dstX = dest[0];
            float dstY = dest[1];
            // touchPoint is truncated to whole pixels, while startPoint and lastTouch keep the
            // fraction.
            touchPoint.x = (int) (dstX);
            touchPoint.y = (int) (dstY);
            // getAction is not masked, so pointer-down and pointer-up events for extra fingers
            // carry index bits and fall through to default, returning false.
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    brushRadius = 0;
                   startPoint.x = dstX;
                    startPoint.y = dstY;
                    if (fillMode) {
                        // The fill runs 100 ms later using touchPoint as it is then, which later
                        // events keep updating.
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        floodFillAt((int) touchPoint.x, (int) touchPoint.y);

                                    }
                                },
                                100);

                        return true;
                    }
                    lastTouchX = dstX;
                    lastTouchY = dstY;
                    if (showStrokes) {
                        if (maskedBitmap != null)
                            maskedBitmap.recycle();
                        // Snapshot of the stroke layer, taken when the stroke preview is on.
                        maskedBitmap = pathBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    }
                    currentPath = new Path();
                    erasePath = new Path();
                    strokePath = new Path();
                    // Only one path starts per touch: eraser first, then brush, then free draw.
                    if (eraseActive && layersVisible) {
                        erasePath.moveTo(dstX, dstY);
                    }  else if (brushMode) {
                        currentPath.moveTo(dstX, dstY);
                    } else if( !shapeMode && drawEnabled && layersVisible) {
                        pointList.add(new PointF(dstX, dstY));
                        strokePath.moveTo(dstX, dstY);
                    }

                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (fillMode) {
                        return true;
                    }

                    float dx1 = Math.abs(dstX - lastTouchX);
                    float dy1 = Math.abs(dstY - lastTouchY);
                    if (eraseActive && layersVisible) {
                        if (dx1 >= 4 || dy1 >= 4) {
                            // Each step curves through the previous point to the midpoint. With
                            // last (0,0) and new (8,4), the curve ends at (4,2) and the last point
                            // becomes (8,4).
                            erasePath.quadTo(lastTouchX, lastTouchY, (lastTouchX + dstX) / 2, (lastTouchY + dstY) / 2);
                            lastTouchX = dstX;
                            lastTouchY = dstY;
                        }
                    } else if (brushMode) {
                        brushRadius = (float) Math.sqrt(((dstX - startPoint.x) * (dstX - startPoint.x) +
                                (dstY - startPoint.y) * (dstY - startPoint.y)));

                        if (dx1 >= 4 || dy1 >= 4) {
                            currentPath.quadTo(lastTouchX, lastTouchY, (lastTouchX + dstX) / 2, (lastTouchY + dstY) / 2);
                            lastTouchX = dstX;
                            lastTouchY = dstY;
                        }
                    }else if (shapeMode){
                         brushRadius= (float)Math.sqrt((dstX- startPoint.x)*(dstX- startPoint.x) + (dstY- startPoint.y)*(dstY- startPoint.y));

                    }else if(drawEnabled && layersVisible){
                    pointList.add(new PointF(dstX, dstY));

                    if (dx1 >= 4 || dy1 >= 4) {
                        strokePath.quadTo(lastTouchX, lastTouchY, (lastTouchX + dstX) / 2, (lastTouchY + dstY) / 2);
                        lastTouchX = dstX;
                        lastTouchY = dstY;

                    }
                }

                    break;
                case MotionEvent.ACTION_UP:
                    if (fillMode) {
                        return true;
                    }
                    currentPath = new Path();
                    if (radiusShape&&shapeMode) {
                        if (brushRadius > 0) {
                            // The radius is normalised by the longer bitmap side; 100 on an
                            // 800x600 bitmap gives 0.125.
                            editorFragment.applyGlassSphere(brushRadius/(sourceBitmap.getWidth()>sourceBitmap.getHeight()?sourceBitmap.getWidth():sourceBitmap.getHeight()), getNormalizePoint());
                        }
                        brushRadius = 0;
                        startPoint = new PointF(0, 0);
                        touchPoint = new PointF(0, 0);
                    } else if (circleShape&&shapeMode) {
                        if (brushRadius > 0)
                            editorFragment.applyZoomBlur(brushRadius, getNormalizePoint());
                        brushRadius = 0;
                        startPoint = new PointF(0, 0);
                        touchPoint = new PointF(0, 0);
                    } else if (lineShape&&shapeMode) {
                        if (brushRadius > 0)
                            editorFragment.applyMotionBlur(brushRadius, getMotionAngle());
                        brushRadius = 0;
                        startPoint = new PointF(0, 0);
                        touchPoint = new PointF(0, 0);

                    }else if (gradientMode&&brushMode) {
                        if (brushRadius > 0) {
                            if(gradientLocked){
                                // gradientLocked makes the gradient the new effectSource through
                                // applyEffect; otherwise applyEffectBitmap shows it and leaves
                                // effectSource as it was.
                                applyEffect(applyGradient(effectSource,  startPoint, touchPoint, brushRadius,  gradientKind));
                            } else  applyEffectBitmap(applyGradient(effectSource,  startPoint, touchPoint, brushRadius,  gradientKind));
                        }
                        brushRadius = 0;
                        startPoint = new PointF(0, 0);
                        touchPoint = new PointF(0, 0);
                    }
                    break;
                default:
                    return false;
            }

            invalidate();
            return true;
        }else return false;
    }

    /**
     * Raw AsyncTask: onPreExecute shows the progress dialog, doInBackground loads from the
     * activity's imageUri, and onPostExecute dismisses the dialog and branches on the result.
     */
    class LoadImageTask extends AsyncTask {

        Bitmap theBitmap;
        IOException error;
        String TAG = "LoadImage";

        protected String loadBitmap(String... f_url) {
            try {
                // Asks for garbage collection before the large allocation.
                System.gc();
                theBitmap = ImageUtils.loadBitmap(activity, activity.imageUri);
            } catch (IOException e) {
                e.printStackTrace();
                error = e;
            }
            // The returned string is only logged after loading.
            return "You are at PostExecute";

        }

        protected void onLoaded(String string1) {
            Log.d(TAG + " onPostExecute", "" + string1);
            editorFragment.progressDialog.dismiss();
            try {
                // A load that could not read the image shows the storage dialog, as the editor's
                // own load does. A null result recycles every layer, increments
                // ImageUtils.sampleSize and starts a new task, which shows the progress dialog
                // again; this repeats until a bitmap loads.
                if (error != null) {
                    editorFragment.showStoragePermissionDialog();
                } else if (theBitmap == null) {
                    releaseLayers();
                    ImageUtils.sampleSize++;
                    new LoadImageTask().execute(new String[0]);
                } else {

                    // A mutable copy becomes the source and the loaded bitmap is recycled before
                    // the layers are built from the copy.
                    sourceBitmap = theBitmap.copy(Config.ARGB_8888, true);
                    theBitmap.recycle();
                    initLayers();
                    Log.d("DEVLOG","ngon");
                }
            }catch (OutOfMemoryError error){
                Log.d("DEVLOG", "OutOfMemoryError " + error.toString());
            }
        }

        protected void reportProgress(Integer... progress) {
            Log.d(TAG + " onProgressUpdate", "You are in progress update ... " + progress[0]);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The constructor passes a String[] as the whole varargs array, so this cast succeeds.
            return loadBitmap((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object string1) {
            onLoaded((String) string1);
        }

        @Override
        protected void onPreExecute() {
            Log.d(TAG + " PreExceute", "On pre Exceute......");
            // Shown before each load attempt; onLoaded dismisses it.
            editorFragment.showProgressDialog(context.getResources().getString(R.string.toast_loading));
        }

        @Override
        protected void onProgressUpdate(Object[] objects) {
            reportProgress((Integer[]) objects);
        }
    }

}
