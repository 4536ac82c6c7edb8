/*
 * Draws an expanding, fading ring over the image while a repeating ValueAnimator runs. resume
 * creates the animator once and starts it, and each update stores the 0 to 1 value in fraction and
 * redraws. onDraw turns fraction into radius and alpha. pause cancels and redraws so the ring
 * disappears, and release drops the animator so the next resume builds a new one.
 */
package com.galtarel.jssq.module.ui.control.anim;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * The record button. While recording (resume) a red ring keeps spreading out from the button and
 * fading; pause stops it.
 */
public class AudioView extends ImageView {
    private ValueAnimator animator;
    private float fraction;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AudioView(Context context) {
        this(context, null);
    }

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(0xFFFE2F3F);
        ringPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void resume() {
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(1200);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fraction = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        // Guards against restarting, which would jump a running ring back to its smallest size.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void pause() {
        if (animator != null) {
            animator.cancel();
        }
        fraction = 0;
        invalidate();
    }

    /**
     * Stops the animation for good; a later resume builds a new one.
     */
    public void release() {
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
        fraction = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A cancelled animator is not running, which is why pause only needs an invalidate to
        // erase the ring.
        if (animator == null || !animator.isRunning()) {
            return;
        }
        // Keeping half the stroke inside the view stops the ring from being clipped. For a 100px
        // square at density 2 the stroke is 6px, so max is 47, and at fraction 0.5 the radius is
        // 37.6 with alpha 127.
        float max = Math.min(getWidth(), getHeight()) / 2f - ringPaint.getStrokeWidth() / 2;
        float radius = max * (0.6f + 0.4f * fraction);
        ringPaint.setAlpha((int) (255 * (1 - fraction)));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, ringPaint);
    }
}
