// Stand-in for easyrecyclerview's SpaceDecoration (library not served): even spacing between list/grid items.
package com.jude.easyrecyclerview.decoration;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class SpaceDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private boolean paddingEdgeSide = true;
    private boolean paddingStart = true;
    private boolean paddingHeaderFooter = false;

    public SpaceDecoration(int space) {
        this.space = space;
    }

    /** Space also on the outer sides (left and right of a vertical list). */
    public void setPaddingEdgeSide(boolean paddingEdgeSide) {
        this.paddingEdgeSide = paddingEdgeSide;
    }

    /** Space also before the first row. */
    public void setPaddingStart(boolean paddingStart) {
        this.paddingStart = paddingStart;
    }

    /** Space also around the headers and the load-more footer. */
    public void setPaddingHeaderFooter(boolean paddingHeaderFooter) {
        this.paddingHeaderFooter = paddingHeaderFooter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (position == RecyclerView.NO_POSITION || adapter == null) return;
        int headers = 0;
        int count = adapter.getItemCount();
        if (adapter instanceof RecyclerArrayAdapter) {
            headers = ((RecyclerArrayAdapter) adapter).getHeaderCount();
            count = ((RecyclerArrayAdapter) adapter).getCount();
        }
        int index = position - headers;
        // computed as for a vertical list: left/right across, top/bottom along the list
        int left = 0, top = 0, right = 0, bottom = 0;
        boolean vertical = true;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            vertical = ((LinearLayoutManager) lm).getOrientation() == RecyclerView.VERTICAL;
        } else if (lm instanceof StaggeredGridLayoutManager) {
            vertical = ((StaggeredGridLayoutManager) lm).getOrientation() == RecyclerView.VERTICAL;
        }
        if (index < 0 || index >= count) {
            if (!paddingHeaderFooter) {
                outRect.set(0, 0, 0, 0);
                return;
            }
            left = right = paddingEdgeSide ? space : 0;
            top = position == 0 && paddingStart ? space : 0;
            bottom = space;
        } else {
            int spanCount = 1, spanIndex = 0, spanSize = 1;
            boolean firstRow = index == 0;
            if (lm instanceof GridLayoutManager) {
                GridLayoutManager grid = (GridLayoutManager) lm;
                GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                spanCount = grid.getSpanCount();
                spanIndex = lp.getSpanIndex();
                spanSize = lp.getSpanSize();
                GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
                firstRow = lookup.getSpanGroupIndex(position, spanCount) == lookup.getSpanGroupIndex(headers, spanCount);
            } else if (lm instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                spanCount = ((StaggeredGridLayoutManager) lm).getSpanCount();
                spanIndex = lp.getSpanIndex();
                spanSize = lp.isFullSpan() ? spanCount : 1;
                firstRow = index < spanCount;
            }
            if (paddingEdgeSide) {
                left = space - spanIndex * space / spanCount;
                right = (spanIndex + spanSize) * space / spanCount;
            } else {
                left = spanIndex * space / spanCount;
                right = space - (spanIndex + spanSize) * space / spanCount;
            }
            top = firstRow && paddingStart ? space : 0;
            bottom = space;
        }
        if (vertical) {
            outRect.set(left, top, right, bottom);
        } else {
            outRect.set(top, left, bottom, right);
        }
    }
}
