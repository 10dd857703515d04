/*
 * Shows a bitmap scaled to fit the view and lets the user drag the four corners of a crop
 * rectangle over it, or pan and pinch-zoom the image. updateLayout runs 200 ms after construction
 * and builds imageMatrix (bitmap to view) and its inverse from the view size. toggleCrop then maps
 * the bitmap's corners through imageMatrix to place the crop rectangle and its bounds in view
 * pixels. onTouchEvent feeds every event to the scale and gesture detectors, whose listeners
 * change userMatrix in bitmap space, and then moves whichever corner handle the touch grabbed.
 * onDraw uses mode to choose between the fitted image with its crop overlay (1) and the
 * userMatrix-transformed image drawn through an off-screen cache (2).
 */
package real;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.OverScroller;

import imageeffect.MatrixMath;
import imageeffect.ScaleSpan;

import vila.android.pro.photo.R;

public class CropView extends View {
    Context context;

    int viewWidth;
    int viewHeight;
    int bitmapWidth, bitmapHeight;

    public boolean transformEnabled = true;

    int state = 0;

    /**
     * 1 draws the fitted image with the crop overlay; 2 draws the user-transformed image through
     * the cache; onDraw draws nothing for any other value.
     */
    public int mode = 1;
    float scale = 1;

    boolean cropVisible = false;
    boolean cropLocked = true;

    /**
     * Holds the handle codes returned by hitTestHandle, with 0 for none; ACTION_UP sets it back to
     * 0.
     */
    public int dragHandle = 0;
    /**
     * Used both as the radius of the drawn corner circles and as the hit-test radius; the
     * constructor replaces this default with a dimension resource.
     */
    public double handleRadius = 50;
    public double snapDistance = 50;

    Paint cropPaint;

    Bitmap sourceBitmap;
    /**
     * Sized bitmapWidth by bitmapHeight and redrawn every mode 2 frame, so userMatrix works in
     * bitmap coordinates inside it.
     */
    Bitmap cacheBitmap;

    Canvas cacheCanvas;
    /**
     * Pan and zoom from gestures, in bitmap space; it is applied inside the cache before
     * imageMatrix places the cache on screen.
     */
    Matrix userMatrix;
    Matrix imageMatrix;
    Matrix fitMatrix;
    Matrix tempMatrix;
    /**
     * Maps view points back to bitmap space for the gesture listeners; it is set in updateLayout.
     */
    public Matrix inverseMatrix;

    /**
     * Crop corners in view pixels; the top-right and bottom-left corners are built from one
     * coordinate of each.
     */
    Point topLeft;
    Point bottomRight;
    /**
     * The image's on-screen rectangle as set by toggleCrop; it limits both handle hits and handle
     * drags.
     */
    Point minBound;
    Point maxBound;

    Paint shadowPaint;

    Paint borderPaint;

    /**
     * width and height set the cache size and the fit used by updateLayout, while fitImage reads
     * bitmap's own size.
     */
    public CropView(Context c, int width, int height, Bitmap bitmap) {
        super(c);

        context = c;
        Log.d("PhotoDebug", "w "+width+" h "+height);

        // Radius and snap distance come from the same resource, so a corner snaps once it is
        // within one handle radius of its bound.
        handleRadius = context.getResources().getDimensionPixelSize(R.dimen.crop_size);
        snapDistance = context.getResources().getDimensionPixelSize(R.dimen.crop_size);
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
        gestureDetector = new GestureDetectorCompat(context, gestureListener);

        scroller = new OverScroller(context);

        bitmapWidth = width;
        bitmapHeight = height;

        cropPaint = new Paint();
        cropPaint.setColor(Color.YELLOW);
        cropPaint.setStrokeWidth(5);
        cropPaint.setStyle(Paint.Style.STROKE);
        cropPaint.setAntiAlias(true);

        cacheBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

        cacheCanvas = new Canvas(cacheBitmap);

        userMatrix = new Matrix();
        imageMatrix = new Matrix();
        tempMatrix = new Matrix();

        sourceBitmap = bitmap;

        topLeft = new Point();
        bottomRight = new Point();

        shadowPaint = new Paint();
        shadowPaint.setColor(Color.BLACK);
        shadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        shadowPaint.setAlpha(200);

        borderPaint = new Paint();
        borderPaint.setColor(context.getResources().getColor(R.color.colorAccent));
        borderPaint.setStrokeWidth(3);
        borderPaint.setStyle(Paint.Style.STROKE);

        fitMatrix = new Matrix();

        inverseMatrix = new Matrix();

        minBound = new Point();
        maxBound = new Point();

        // getWidth and getHeight return 0 until the view is laid out; if layout has not happened
        // when this runs, viewHeight is 0 and updateLayout computes a zoom of 0.
        this.postDelayed( new Runnable() {
            @Override
            public void run() {
                updateLayout();
            }
        }, 200);
    }


    public double distance(float x1, float y1, float x2, float y2) {
        return Math.sqrt(((x1 - x2) * (x1 - x2)) + ((y1 - y2) * (y1 - y2)));
    }

    /**
     * @return the corner handle under the point: 1 top-left, 2 top-right, 3 bottom-left, 4 bottom-right, 0 none
     */
    public int hitTestHandle(float x, float y) {
        int handle = 0;

        // Only points inside the bounds set by toggleCrop are tested; before toggleCrop both
        // bounds are (0,0), so only a touch exactly at the origin passes.
        if (x >= minBound.x && x <= maxBound.x && y >= minBound.y && y <= maxBound.y) {
            // Corners are tried in handle order and the first within handleRadius wins, so on a
            // crop smaller than two radii the earlier handle takes touches where the circles
            // overlap.
            if (distance(topLeft.x, topLeft.y, x, y) <= handleRadius) {
                handle = 1;
            } else if (distance(bottomRight.x, topLeft.y, x, y ) <= handleRadius) {
                handle = 2;
            } else if (distance(topLeft.x, bottomRight.y, x, y ) <= handleRadius) {
                handle = 3;
            } else if (distance(bottomRight.x, bottomRight.y, x, y ) <= handleRadius) {
                handle = 4;
            }
        }

        return handle;
    }

    /**
     * Rebuilds imageMatrix alone from sourceBitmap's size; inverseMatrix and the crop corners keep
     * their values.
     */
    public void fitImage() {
        float maxZoom = 1f;

        imageMatrix.reset();

        viewWidth = getWidth();
        viewHeight = getHeight();

        // Both branches start from the height ratio and fall back to the width ratio if the width
        // would overflow. For 4000×3000 in 1080×1920, 1920/3000 = 0.64 makes the width 2560 >
        // 1080, so 1080/4000 = 0.27 is used, giving a centered 1080×810 image.
        if (sourceBitmap.getHeight() >= viewHeight) {
            maxZoom = (float) viewHeight / sourceBitmap.getHeight();

            if (sourceBitmap.getWidth() * maxZoom > viewWidth) {
                maxZoom = (float) viewWidth / sourceBitmap.getWidth();
            }
        } else {
            maxZoom = (float) viewHeight / sourceBitmap.getHeight();

            if (sourceBitmap.getWidth() * maxZoom > viewWidth) {
                maxZoom = (float) viewWidth / sourceBitmap.getWidth();
            }
        }

        // The bitmap's center is moved onto the view's center and then scaled about that center,
        // so the image stays centered at any zoom.
        imageMatrix.postTranslate(viewWidth / 2 - sourceBitmap.getWidth() / 2, viewHeight / 2 - sourceBitmap.getHeight() / 2);
        imageMatrix.postScale(maxZoom, maxZoom, viewWidth / 2, viewHeight / 2);

        scale = maxZoom;

        invalidate();
    }

    /**
     * Inclusive test of one coordinate against the image bounds; horizontal selects x rather than
     * y.
     */
    public boolean isWithinBounds(float p, boolean horizontal) {
        if (horizontal) {
            if (p >= minBound.x && p <= maxBound.x) {
                return true;
            }
        } else {
            if (p >= minBound.y && p <= maxBound.y) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resets all four matrices, so any pan or zoom held in userMatrix is lost, then recomputes the
     * fit from bitmapWidth and bitmapHeight.
     */
    public void updateLayout() {
        float maxZoom = 1f;

        viewWidth = getWidth();
        viewHeight = getHeight();

        imageMatrix.reset();
        fitMatrix.reset();
        userMatrix.reset();
        inverseMatrix.reset();

        if (bitmapHeight >= viewHeight) {
            maxZoom = (float) viewHeight / bitmapHeight;

            if (bitmapWidth * maxZoom > viewWidth) {
                maxZoom = (float) viewWidth / bitmapWidth;
            }
        } else {
            maxZoom = (float) viewHeight / bitmapHeight;

            if (bitmapWidth * maxZoom > viewWidth) {
                maxZoom = (float) viewWidth / bitmapWidth;
            }
        }

        // When the width ratio wins, the image spans the full width and the corners are centered
        // vertically; otherwise it spans the full height. In the 4000×3000-in-1080×1920 case
        // 4000×0.27 = 1080, so the corners become (0,555) and (1080,1365).
        if (Math.abs(bitmapWidth * maxZoom - viewWidth) <= 0.01) {
            topLeft.x = 0;
            topLeft.y = (int) ((viewHeight - bitmapHeight * maxZoom) / 2);

            bottomRight.x = viewWidth;
            bottomRight.y = (int) ((viewHeight + bitmapHeight * maxZoom) / 2);
        } else {
            topLeft.x = (int) ((viewWidth - bitmapWidth * maxZoom) / 2);
            topLeft.y = 0;

            bottomRight.x = (int) ((viewWidth + bitmapWidth * maxZoom) / 2);
            bottomRight.y = viewHeight;
        }

        imageMatrix.postTranslate(viewWidth / 2 - bitmapWidth / 2, viewHeight / 2 - bitmapHeight / 2);
        imageMatrix.postScale(maxZoom, maxZoom, viewWidth / 2, viewHeight / 2);

        // fitMatrix keeps a copy of the fit that later fitImage calls do not touch.
        fitMatrix.postTranslate(viewWidth / 2 - bitmapWidth / 2, viewHeight / 2 - bitmapHeight / 2);
        fitMatrix.postScale(maxZoom, maxZoom, viewWidth / 2, viewHeight / 2);

        // The inverse is taken here, before fitImage rebuilds imageMatrix from sourceBitmap's
        // size; fitImage does not recompute it.
        imageMatrix.invert(inverseMatrix);

        invalidate();

        if (mode == 1)
            fitImage();
    }

    /**
     * @return offset from the image's top-left bound to the crop corner nearest to it
     */
    public Point nearestCorner() {
        // Returns the crop corner closest to minBound, as an offset from minBound. With minBound
        // (0,240), topLeft (100,300) and bottomRight (500,700), top-left is nearest at about
        // 116.6, so (100,60) is returned.
        Point p;

        double topLeftDistance = distance(topLeft.x, topLeft.y, minBound.x, minBound.y);
        double bottomLeftDistance = distance(topLeft.x, bottomRight.y, minBound.x, minBound.y);
        double topRightDistance = distance(bottomRight.x, topLeft.y, minBound.x, minBound.y);
        double bottomRightDistance = distance(bottomRight.x, bottomRight.y, minBound.x, minBound.y);

        // Ties go to top-left, then bottom-left, then top-right, and bottom-right last.
        double min = Math.min(topLeftDistance, Math.min(bottomLeftDistance, Math.min(topRightDistance, bottomRightDistance)));

        if (min == topLeftDistance) {
            p = new Point(topLeft.x - minBound.x, topLeft.y - minBound.y);
        } else if (min == bottomLeftDistance) {
            p = new Point(topLeft.x - minBound.x, bottomRight.y - minBound.y);
        } else if (min == topRightDistance) {
            p = new Point(bottomRight.x - minBound.x, topLeft.y - minBound.y);
        } else {
            p = new Point(bottomRight.x - minBound.x, bottomRight.y - minBound.y);
        }

        return p;
    }

    public int[] cropSize() {
        // Absolute values keep the size positive even when a dragged corner has crossed the
        // opposite one; the result is in view pixels, not bitmap pixels.
        return new int[]{Math.abs(bottomRight.x - topLeft.x), Math.abs(bottomRight.y - topLeft.y)};
    }

    /**
     * Has three cases. Visible and locked hides the crop. Hidden, or visible but unlocked after a
     * drag (onTouchEvent clears cropLocked), resets the crop to the whole image and locks it.
     */
    public void toggleCrop() {
        if (cropLocked && cropVisible) {
            cropVisible = false;
            cropLocked = false;
            invalidate();
        } else {
            cropLocked = true;
            cropVisible = true;

            topLeft.x = 0;
            topLeft.y = 0;

            minBound.x = 0;
            minBound.y = 0;

            bottomRight.x = sourceBitmap.getWidth();
            bottomRight.y = sourceBitmap.getHeight();

            maxBound.x = sourceBitmap.getWidth();
            maxBound.y = sourceBitmap.getHeight();

            // The bitmap corners (0,0) and (width,height) are mapped into view pixels and
            // truncated to int, so the crop and its bounds start as the image's on-screen
            // rectangle.
            float v[] = MatrixMath.transformCoords(imageMatrix, topLeft.x, topLeft.y);
            topLeft.x = (int) v[0];
            topLeft.y = (int) v[1];

            minBound.x = (int) v[0];
            minBound.y = (int) v[1];


            v = MatrixMath.transformCoords(imageMatrix, bottomRight.x, bottomRight.y);
            bottomRight.x = (int) v[0];
            bottomRight.y = (int) v[1];

            maxBound.x = (int) v[0];
            maxBound.y = (int) v[1];


            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mode == 1) {
            // Drawing is skipped while the bitmap is absent or recycled.
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                canvas.drawBitmap(sourceBitmap, imageMatrix, null);

                if (cropVisible) {
                    // The style is set back to STROKE each frame because the circles below leave
                    // this shared paint in FILL_AND_STROKE.
                    borderPaint.setStyle(Paint.Style.STROKE);
                    canvas.drawRect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y, borderPaint);

                    // Rule-of-thirds lines: with topLeft.x 100 and bottomRight.x 700 the width is
                    // 600, so vertical lines fall at 300 and 500; integer division truncates any
                    // remainder.
                    canvas.drawLine((-topLeft.x + bottomRight.x) / 3 + topLeft.x, topLeft.y, (-topLeft.x + bottomRight.x) / 3 + topLeft.x, bottomRight.y, borderPaint);
                    canvas.drawLine((-topLeft.x + bottomRight.x) * 2 / 3 + topLeft.x, topLeft.y, (-topLeft.x + bottomRight.x) * 2 / 3 + topLeft.x, bottomRight.y, borderPaint);
                    canvas.drawLine(topLeft.x, (-topLeft.y + bottomRight.y) / 3 + topLeft.y, bottomRight.x, (-topLeft.y + bottomRight.y) / 3 + topLeft.y, borderPaint);
                    canvas.drawLine(topLeft.x, (-topLeft.y + bottomRight.y) * 2 / 3 + topLeft.y, bottomRight.x, (-topLeft.y + bottomRight.y) * 2 / 3 + topLeft.y, borderPaint);

                    borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);

                    canvas.drawCircle(topLeft.x, topLeft.y, (int) handleRadius, borderPaint);
                    canvas.drawCircle(topLeft.x, bottomRight.y, (int) handleRadius, borderPaint);
                    canvas.drawCircle(bottomRight.x, topLeft.y, (int) handleRadius, borderPaint);
                    canvas.drawCircle(bottomRight.x, bottomRight.y, (int) handleRadius, borderPaint);
                }
            }
        }

        if (mode == 2) {
            // The cache is cleared each frame so no earlier transform remains; anything userMatrix
            // moves outside the cache's width by height is cut off.
            cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            cacheCanvas.drawBitmap(sourceBitmap, userMatrix, cropPaint);

            canvas.drawBitmap(cacheBitmap, imageMatrix, cropPaint);
            canvas.drawRect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y, borderPaint);
        }
    }


    private ScaleGestureDetector scaleDetector;
    private GestureDetectorCompat gestureDetector;
    private OverScroller scroller;


    private final ScaleGestureDetector.OnScaleGestureListener scaleListener =
            new ScaleGestureDetector.SimpleOnScaleGestureListener() {

                private PointF lastPoint = new PointF();
                // These hold the spans from the previous event, so each onScale applies only the
                // change since then, and the steps multiply over the gesture.
                private float lastSpanX;
                private float lastSpanY;

                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    // Starting a pinch turns transforms back on.
                    transformEnabled = true;

                    lastSpanX = ScaleSpan.getSpanX(detector);
                    lastSpanY = ScaleSpan.getSpanY(detector);

                    return true;
                }

                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float spanX = ScaleSpan.getSpanX(detector);
                    float spanY = ScaleSpan.getSpanY(detector);

                    // Takes the larger of the horizontal and vertical span ratios. Spans going
                    // 200→220 and 100→105 give 1.1 and 1.05, so 1.1 is used. An axis whose last
                    // span was 0, with the fingers level on it, gives no ratio.
                    float newScaleX = lastSpanX > 0 ? spanX / lastSpanX : 0;
                    float newScaleY = lastSpanY > 0 ? spanY / lastSpanY : 0;

                    float newScale;

                    if (newScaleX > newScaleY) {
                        newScale = newScaleX;
                    } else {
                        newScale = newScaleY;
                    }

                    float focusX = detector.getFocusX();
                    float focusY = detector.getFocusY();

                    // The focus is mapped into bitmap space because userMatrix acts there, so the
                    // zoom centers on the point under the fingers.
                    float[] scaledFocus = MatrixMath.transformCoords(inverseMatrix, focusX, focusY);

                    // When both axes give 0, the step is skipped rather than collapsing the
                    // matrix.
                    if (transformEnabled && newScale > 0) {
                        userMatrix.postScale(newScale, newScale, scaledFocus[0], scaledFocus[1]);
                    }

                    lastSpanX = spanX;
                    lastSpanY = spanY;

                    return true;
                }
            };

    private final GestureDetector.SimpleOnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onDown(MotionEvent e) {
                    // Any new touch stops a running scroller animation.
                    scroller.forceFinished(true);
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2,
                                       float velocityX, float velocityY) {
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                        float distanceX, float distanceY) {
                    if (transformEnabled) {
                        // distanceX and distanceY are the previous position minus the current one,
                        // so they are negated to follow the finger. They are view pixels, so they
                        // are mapped back to bitmap space, where userMatrix acts.
                        float[] distance = {-distanceX, -distanceY};
                        // mapVectors leaves out the matrix's translation, so the result stays a
                        // distance rather than a position.
                        inverseMatrix.mapVectors(distance);
                        userMatrix.postTranslate(distance[0], distance[1]);
                    }

                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return true;
                }
            };

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scaleDetector == null) return false;

        // Both detectors see every event before the handle logic, so dragging a handle also pans
        // userMatrix while transformEnabled is true.
        scaleDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);


        float x = ev.getX();
        float y = ev.getY();

        // getAction() is compared unmasked, so a second finger's pointer-down and pointer-up
        // events match none of these branches.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            dragHandle = hitTestHandle(x, y);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Clearing cropLocked makes the next toggleCrop reset the crop instead of hiding it.
            if (cropVisible) {
                cropLocked = false;
            }

            // A drag that started away from every handle can still pick one up when it passes
            // within handleRadius of a corner.
            if (dragHandle == 0) {
                dragHandle = hitTestHandle(x, y);
            }

            if (dragHandle == 1) {
                // Each axis follows the finger only while it is inside the image bounds and
                // otherwise keeps its last value; nothing here stops a corner from crossing the
                // opposite one.
                topLeft.x = isWithinBounds(x, true) ? (int)x : topLeft.x;
                topLeft.y = isWithinBounds(y, false) ? (int)y : topLeft.y;

                topLeft.x = isWithinBounds(topLeft.x, true) ? topLeft.x : topLeft.x;

                // With minBound (0,240) and snapDistance 50, a corner at (30,260) is about 36
                // away, so it jumps to (0,240).
                if (distance(topLeft.x, topLeft.y, minBound.x, minBound.y) <= snapDistance) {
                    topLeft.x = minBound.x;
                    topLeft.y = minBound.y;
                }
            } else if (dragHandle == 2) {
                // Handles 2 and 3 each move one coordinate of topLeft and one of bottomRight,
                // because those corners are not stored separately.
                bottomRight.x = isWithinBounds(x, true) ? (int)x : bottomRight.x;
                topLeft.y = isWithinBounds(y, false) ? (int)y : topLeft.y;

                if (distance(bottomRight.x, topLeft.y, maxBound.x, minBound.y) <= snapDistance) {
                    bottomRight.x = maxBound.x;
                    topLeft.y = minBound.y;
                }
            } else if (dragHandle == 3) {
                topLeft.x = isWithinBounds(x, true) ? (int)x : topLeft.x;
                bottomRight.y = isWithinBounds(y, false) ? (int)y : bottomRight.y;

                if (distance(topLeft.x, bottomRight.y, minBound.x, maxBound.y) <= snapDistance) {
                    topLeft.x = minBound.x;
                    bottomRight.y = maxBound.y;
                }
            } else if (dragHandle == 4) {
                bottomRight.x = isWithinBounds(x, true) ? (int)x : bottomRight.x;
                bottomRight.y = isWithinBounds(y, false) ? (int)y : bottomRight.y;

                if (distance(bottomRight.x, bottomRight.y, maxBound.x, maxBound.y) <= snapDistance) {
                    bottomRight.x = maxBound.x;
                    bottomRight.y = maxBound.y;
                }
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Releasing the handle makes the next ACTION_DOWN do a fresh hit test.
            dragHandle = 0;
        }

        invalidate();

        if (transformEnabled) {
            invalidate();
        }


        return true;
    }


}
