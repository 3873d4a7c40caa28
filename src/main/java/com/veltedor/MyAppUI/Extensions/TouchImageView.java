/*
 * Keeps two transforms: a base fit worked out from the view and drawable sizes on each
 * applyMatrix, and zoomMatrix, which holds the user's pinches and drags in view coordinates and is
 * applied after the fit. A gesture, a new drawable or a resize each rebuild the image matrix from
 * both. zoom tracks the total scale, so the pinch clamp and the drag check need not read the
 * matrix.
 */
package com.veltedor.MyAppUI.Extensions;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that fits the view and can be zoomed with two fingers (up to four times) and moved with
 * one while zoomed.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_ZOOM = 4f;

    private final Matrix zoomMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float zoom = 1f;
    private float lastX, lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps each step so the total stays between 1 and MAX_ZOOM: at zoom 3 a factor
                // of 2 is cut to 4/3, ending at exactly 4.
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
                zoom *= factor;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the scale detector first; the drag below only moves the image with
        // one finger down and the image zoomed in.
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && zoom > 1f) {
            zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            lastX = event.getX();
            lastY = event.getY();
            applyMatrix();
        }
        // Consumes every touch so the view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image starts unzoomed and unmoved.
        zoom = 1f;
        zoomMatrix.reset();
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        applyMatrix();
    }

    /** The fitted image, then the zoom and move on top of it. */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        // Without a view width or drawable width the fit below would divide by zero, so nothing is
        // set until onSizeChanged or a new drawable calls again.
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        setScaleType(ScaleType.MATRIX);
        // Example: a 2000×1000 image in a 1000×1000 view gives fit = min(0.5, 1.0) = 0.5, so the
        // image is drawn 1000×500 and moved down (1000 − 500) / 2 = 250 to center it.
        float fit = Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(fit, fit);
        matrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * fit) / 2, (getHeight() - drawable.getIntrinsicHeight() * fit) / 2);
        // postConcat applies the zoom after the fit, so pinch focus points and drag offsets work
        // in view coordinates.
        matrix.postConcat(zoomMatrix);
        setImageMatrix(matrix);
    }
}
