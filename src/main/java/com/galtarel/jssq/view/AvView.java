package com.galtarel.jssq.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;

/**
 * Waveform of the recording level: one bar per value of the data list, barGap px apart.
 * The settings are public fields, set after init():
 * modeDirection 1 = first value at the left, 2 = first value at the right;
 * modeAmp 1 = value as given (negative goes the other way), 2 = absolute value;
 * modeHeight 1 = value in px, 2 = value in percent of the room beside the zero line;
 * modeZero 1 = zero line at the top, 2 = in the middle, 3 = at the bottom;
 * modePeak 1 = a dot at the bar's end, 2 = dots at both ends of a mirrored bar.
 * Values before firstPartNum use the "First" pencils, the rest the "Second" ones.
 */
public class AvView extends View {

    public int barGap;
    public int width;
    public int modeDirection;
    public int modeAmp;
    public int modeHeight;
    public int modeZero;
    public int modePeak;
    public boolean showBar;
    public boolean showPeak;
    public boolean showXAxis;
    public Paint xAxisPencil;
    public Paint barPencilFirst;
    public Paint barPencilSecond;
    public Paint peakPencilFirst;
    public Paint peakPencilSecond;
    public int firstPartNum;
    public ClearScreenListener clearScreenListener;
    public ProgressTouch progressTouch;

    private LinkedList<Integer> dataList;

    public interface ClearScreenListener {
        void clearScreen(Canvas canvas);
    }

    public interface ProgressTouch {
        void progressTouch(int progress, MotionEvent event);
    }

    public AvView(Context context) {
        this(context, null);
    }

    public AvView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Back to the default look: centred mirrored green bars, no peaks, a grey axis.
     */
    public void init() {
        barGap = 50;
        modeDirection = 1;
        modeAmp = 2;
        modeHeight = 1;
        modeZero = 2;
        modePeak = 1;
        showBar = true;
        showPeak = false;
        showXAxis = true;
        xAxisPencil = newPencil(0xFFCCCCCC, 1);
        barPencilFirst = newPencil(0xFF1DCF0F, 3);
        barPencilSecond = newPencil(0xFF1DCFCF, 3);
        peakPencilFirst = newPencil(0xFFFE2F3F, 3);
        peakPencilSecond = newPencil(0xFFFEEF3F, 3);
        firstPartNum = 0;
        clearScreenListener = null;
        progressTouch = null;
    }

    private static Paint newPencil(int color, float strokeWidth) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        return paint;
    }

    /**
     * The list is kept, not copied: later changes show on the next refresh().
     */
    public void setDataList(LinkedList<Integer> dataList) {
        this.dataList = dataList;
    }

    public void refresh() {
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (clearScreenListener != null) {
            clearScreenListener.clearScreen(canvas);
        }
        int height = getHeight();
        float zeroY;
        float room;
        if (modeZero == 1) {
            zeroY = 0;
            room = height;
        } else if (modeZero == 3) {
            zeroY = height;
            room = height;
        } else {
            zeroY = height / 2f;
            room = height / 2f;
        }
        if (showXAxis && xAxisPencil != null) {
            canvas.drawLine(0, zeroY, width, zeroY, xAxisPencil);
        }
        if (dataList == null || barGap <= 0) {
            return;
        }
        boolean mirror = modeZero == 2 && modeAmp == 2;
        int i = 0;
        for (Integer value : dataList) {
            float x = barGap * i + barGap / 2f;
            if (x > width) {
                break;
            }
            if (modeDirection == 2) {
                x = width - x;
            }
            float v = value == null ? 0 : value;
            if (modeAmp == 2) {
                v = Math.abs(v);
            }
            float h = modeHeight == 2 ? v * room / 100f : v;
            h = Math.max(-room, Math.min(room, h));
            // Positive values grow away from the edge the zero line sits on.
            float end = modeZero == 1 ? zeroY + h : zeroY - h;
            float start = mirror ? zeroY + h : zeroY;
            boolean first = i < firstPartNum;
            Paint bar = first ? barPencilFirst : barPencilSecond;
            Paint peak = first ? peakPencilFirst : peakPencilSecond;
            if (showBar && bar != null) {
                canvas.drawLine(x, start, x, end, bar);
            }
            if (showPeak && peak != null) {
                canvas.drawPoint(x, end, peak);
                if (modePeak == 2 && mirror) {
                    canvas.drawPoint(x, start, peak);
                }
            }
            i++;
        }
    }

    /**
     * Reports the index of the bar under the finger.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (progressTouch == null || barGap <= 0) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float x = modeDirection == 2 ? width - event.getX() : event.getX();
            int progress = Math.max(0, Math.round(x / barGap));
            progressTouch.progressTouch(progress, event);
        }
        return true;
    }
}
