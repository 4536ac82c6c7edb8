/*
 * Keeps one Matrix that maps the drawable into the view's padded content area. fitImage rebuilds
 * it to a centred fit and records that fit factor in baseScale whenever the drawable or the view
 * size changes. Pinch, double tap and drag each post a change onto the same matrix, then
 * keepInBounds shifts it so no gap shows, and setImageMatrix applies it. getScale reports zoom
 * relative to the fit, so 1 means fitted, and that value picks the double-tap branch, gates
 * dragging and decides whether the parent may steal the touch.
 */
package com.galtarel.jssq.utils.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that can be zoomed: pinch to zoom (1x to 4x of the fitted size), double tap to
 * zoom in to 2x or back, drag while zoomed. Taps and long presses still reach the click and
 * long-click listeners.
 */
public class MatrixImageView extends ImageView {
    /**
     * Upper limit zoomBy clamps getScale to; the lower limit is 1, the fitted size.
     */
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * Created in a field initializer, so it is still null while the ImageView constructor runs.
     */
    private Matrix mMatrix = new Matrix();
    /**
     * Stays 1 until fitImage succeeds; getScale divides by it.
     */
    private float baseScale = 1f;
    /**
     * Reused buffer for Matrix.getValues, so no array is allocated per touch event.
     */
    private final float[] values = new float[9];
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public MatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the MATRIX scale type makes ImageView draw with the matrix given to setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event, so zoomBy multiplies it onto
                // the current zoom step by step.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Waits until no second tap can follow, so a double tap never also fires the click
                // listener.
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Zoomed in, a double tap snaps back to the fit; at the fit it zooms to 2x around
                // the tapped point.
                if (getScale() > 1f) {
                    fitImage();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At the fit, the image already lies inside the view, so keepInBounds would undo
                // any drag.
                if (scaleDetector.isInProgress() || getScale() <= 1f) {
                    return false;
                }
                // distanceX is the last position minus the new one, so it is negated to move the
                // image with the finger.
                mMatrix.postTranslate(-distanceX, -distanceY);
                keepInBounds();
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // baseScale depends on the view size, so a resize refits and drops any zoom.
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector goes first, so isInProgress is current when onScroll checks it.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // While zoomed in, a drag moves the image, not the parent.
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
        }
        // Always consumed, so this view keeps getting the rest of every gesture.
        return true;
    }

    /**
     * Centres the whole image in the view (like FIT_CENTER) and resets the zoom.
     */
    private void fitImage() {
        // The ImageView constructor may set a drawable before this class's fields exist.
        if (mMatrix == null) {
            return;
        }
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        // Drawables without an intrinsic size report -1, which would give a negative or infinite
        // fit factor.
        if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        // Example: content 1080x1920, image 2000x1000 gives min(0.54, 1.92) = 0.54, so the image
        // is 1080x540 and shifted down (1920-540)/2 = 690.
        baseScale = Math.min((float) vw / dw, (float) vh / dh);
        mMatrix.reset();
        mMatrix.postScale(baseScale, baseScale);
        mMatrix.postTranslate((vw - dw * baseScale) / 2f, (vh - dh * baseScale) / 2f);
        setImageMatrix(mMatrix);
    }

    /**
     * Zoom relative to the fitted size.
     */
    private float getScale() {
        // MSCALE_X is the total scale, because scale and translate are the only changes ever
        // posted.
        mMatrix.getValues(values);
        return values[Matrix.MSCALE_X] / baseScale;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        float scale = getScale();
        // Example: at 3.5x a pinch factor of 1.5 would give 5.25, which is clamped to 4, so the
        // factor used is 4/3.5 ≈ 1.14.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        factor = target / scale;
        // Scaling about the focus point keeps the spot under the fingers fixed on screen.
        mMatrix.postScale(factor, factor, focusX, focusY);
        keepInBounds();
        setImageMatrix(mMatrix);
    }

    /**
     * Centres the image along a side where it is smaller than the view, otherwise leaves no gap
     * at the edges.
     */
    private void keepInBounds() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        // Maps the drawable's bounds through the matrix to get where the image currently sits in
        // the content area.
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        float dx = 0;
        float dy = 0;
        if (rect.width() <= vw) {
            // Example: vw 1080, image width 540 at left 100 gives dx = 270 - 100 = 170, which
            // centres it.
            dx = (vw - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            // The image is wider than the view but leaves a gap on the left, so its left edge
            // moves to 0.
            dx = -rect.left;
        } else if (rect.right < vw) {
            dx = vw - rect.right;
        }
        if (rect.height() <= vh) {
            dy = (vh - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < vh) {
            dy = vh - rect.bottom;
        }
        // Only the matrix changes here; each caller applies it with setImageMatrix afterwards.
        mMatrix.postTranslate(dx, dy);
    }
}
