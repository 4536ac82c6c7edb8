/*
 * Draws a rounded grey track across the padded width, a green rounded bar for progress/max over
 * it, and the whole percentage centred on top. setMax and setProgress store the value and call
 * postInvalidate, which may also be called from a non-UI thread.
 */
package com.galtarel.jssq.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar: a grey track, the done part in green and the percentage in the middle.
 */
public class CBProgressBar extends View {
    /**
     * setMax keeps this at 1 or more, so the divisions in onDraw never divide by zero.
     */
    private int max = 100;
    private int progress = 0;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public CBProgressBar(Context context) {
        this(context, null);
    }

    public CBProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0xFFE0E0E0);
        progressPaint.setColor(0xFF1DCF0F);
        textPaint.setColor(0xFF333333);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMax(int max) {
        this.max = max > 0 ? max : 1;
        postInvalidate();
    }

    /**
     * Values outside 0..max are clamped.
     */
    public void setProgress(int progress) {
        // Clamped against the max set at the time of this call.
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Minimum height is 20dp; resolveSize still obeys an exact or at-most height from the
        // parent.
        int minHeight = (int) (20 * getResources().getDisplayMetrics().density);
        int height = resolveSize(minHeight, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // A radius of half the height gives both ends a full round cap.
        float r = (bottom - top) / 2;
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, r, r, trackPaint);
        // At 0 no bar is drawn, only the track.
        if (progress > 0) {
            // Example: an inner width of 200 with progress 30 of max 120 gives a bar 50px wide.
            rect.set(left, top, left + (right - left) * progress / max, bottom);
            canvas.drawRoundRect(rect, r, r, progressPaint);
        }
        // ascent is negative, so subtracting half of descent + ascent puts the text's vertical
        // middle on the bar's centre.
        float baseline = (top + bottom) / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
        // Integer division truncates, so 2 of 3 shows 66%.
        canvas.drawText(progress * 100 / max + "%", (left + right) / 2, baseline, textPaint);
    }
}
