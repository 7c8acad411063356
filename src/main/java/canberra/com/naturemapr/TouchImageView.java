/*
 * Keeps its own matrix and zoom factor: a pinch scales the matrix about the fingers, a one-finger
 * move while zoomed translates it, and applyMatrix then pins the image to the view's edges or, at
 * zoom 1, returns to FIT_CENTER. The touch listener lets the parent intercept drags only while
 * unzoomed.
 */
package canberra.com.naturemapr;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView that zooms with a pinch and pans with a drag while zoomed; unzoomed, it leaves
 * horizontal drags to the ViewPager around it.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final PointF last = new PointF();
    /**
     * Zoom relative to the fitted image, held between 1 and MAX_SCALE.
     */
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so scale stays in 1 to MAX_SCALE: at scale 3 a factor of 1.5
                // becomes 4/3, reaching 4; at scale 1.2 a factor of 0.5 becomes 1/1.2, reaching 1.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                if (scale == 1f)
                    matrix.set(getImageMatrix());
                scale *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleDetector.onTouchEvent(event);
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        last.set(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (scale > 1f && !scaleDetector.isInProgress()) {
                            matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                            applyMatrix();
                        }
                        // Updated on every move, also unzoomed or mid-pinch, so the next pan step
                        // starts from the current finger position and does not jump.
                        last.set(event.getX(), event.getY());
                        break;
                }
                // At scale 1 the parent may take drags; zoomed, it may not.
                getParent().requestDisallowInterceptTouchEvent(scale > 1f);
                return true;
            }
        });
    }

    private void applyMatrix() {
        Drawable drawable = getDrawable();
        // Back at scale 1, or with no image, the matrix is dropped for FIT_CENTER; the next pinch
        // copies the image matrix afresh.
        if (scale <= 1f || drawable == null) {
            scale = 1f;
            setScaleType(ScaleType.FIT_CENTER);
            return;
        }
        // keep the image over the view: no empty border while zoomed
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(bounds);
        float dx = 0, dy = 0;
        // Only an axis wider than the view is clamped; e.g. with width 1000, the image at left 100
        // gives dx -100, and at right 900 gives dx 100.
        if (bounds.width() > getWidth()) {
            if (bounds.left > 0) dx = -bounds.left;
            else if (bounds.right < getWidth()) dx = getWidth() - bounds.right;
        }
        if (bounds.height() > getHeight()) {
            if (bounds.top > 0) dy = -bounds.top;
            else if (bounds.bottom < getHeight()) dy = getHeight() - bounds.bottom;
        }
        matrix.postTranslate(dx, dy);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }
}
