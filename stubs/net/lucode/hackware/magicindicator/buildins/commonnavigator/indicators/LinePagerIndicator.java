// Stand-in for MagicIndicator's LinePagerIndicator (library not served): a line under the selected title that slides with the pager.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {
    /** The line is lineWidth long, centred under the title. */
    public static final int MODE_EXACTLY = 2;
    // default: the line spans the title, less xOffset on each side
    private static final int MODE_MATCH_EDGE = 0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArgbEvaluator argb = new ArgbEvaluator();
    private List<Rect> titles = new ArrayList<>();
    private List<Integer> colors = new ArrayList<>();
    private int mode = MODE_MATCH_EDGE;
    private float xOffset;
    private float lineWidth;
    private float lineHeight;
    private float left, right;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = UIUtil.dip2px(context, 3);
        paint.setColor(Color.BLACK);
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
        invalidate();
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        invalidate();
    }

    public void setColors(Integer... colors) {
        this.colors = new ArrayList<>();
        for (Integer c : colors) this.colors.add(c);
        if (!this.colors.isEmpty()) paint.setColor(this.colors.get(0));
        invalidate();
    }

    @Override
    public void onPositionDataProvide(List<Rect> titleBounds) {
        titles = titleBounds;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (titles.isEmpty()) return;
        int cur = Math.min(Math.max(position, 0), titles.size() - 1);
        int next = Math.min(cur + 1, titles.size() - 1);
        Rect a = titles.get(cur), b = titles.get(next);
        left = edge(a, true) + (edge(b, true) - edge(a, true)) * positionOffset;
        right = edge(a, false) + (edge(b, false) - edge(a, false)) * positionOffset;
        if (!colors.isEmpty()) {
            int ca = colors.get(cur % colors.size()), cb = colors.get(next % colors.size());
            paint.setColor((Integer) argb.evaluate(positionOffset, ca, cb));
        }
        invalidate();
    }

    /**
     * Only mode 2 gets its own geometry. Mode 1, the library's MODE_WRAP_CONTENT that fits the
     * line to the title's text, falls through to the match-edge span in this stub.
     */
    private float edge(Rect title, boolean leftEdge) {
        if (mode == MODE_EXACTLY) {
            float center = title.exactCenterX();
            return leftEdge ? center - lineWidth / 2 : center + lineWidth / 2;
        }
        return leftEdge ? title.left + xOffset : title.right - xOffset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn as a plain rectangle on the bottom edge; the library's round radius and y offset
        // are not offered.
        if (right > left) canvas.drawRect(left, getHeight() - lineHeight, right, getHeight(), paint);
    }
}
