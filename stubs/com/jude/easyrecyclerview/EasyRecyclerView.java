// Stand-in for easyrecyclerview's EasyRecyclerView (library not served): a RecyclerView inside a pull-to-refresh layout, with a progress spinner until data comes.
package com.jude.easyrecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class EasyRecyclerView extends FrameLayout {
    private SwipeRefreshLayout swipe;
    private RecyclerView recycler;
    private ProgressBar progress;
    private RecyclerView.Adapter observed;

    // Any change of the adapter's data ends the refresh spinner and the first-load progress.
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            showRecycler();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            showRecycler();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            showRecycler();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            showRecycler();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            showRecycler();
        }
    };

    public EasyRecyclerView(Context context) {
        this(context, null);
    }

    public EasyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipe = new SwipeRefreshLayout(context);
        swipe.setEnabled(false);
        recycler = new RecyclerView(context);
        swipe.addView(recycler, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(swipe, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progress = new ProgressBar(context);
        progress.setVisibility(View.GONE);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        recycler.setLayoutManager(manager);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        recycler.addItemDecoration(itemDecoration);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if (observed != null) observed.unregisterAdapterDataObserver(observer);
        observed = adapter;
        if (adapter != null) adapter.registerAdapterDataObserver(observer);
        recycler.setAdapter(adapter);
        showRecycler();
    }

    /** Like setAdapter, but an empty list shows a spinner until the adapter reports data. */
    public void setAdapterWithProgress(RecyclerView.Adapter adapter) {
        setAdapter(adapter);
        if (adapter != null && adapter.getItemCount() == 0) progress.setVisibility(View.VISIBLE);
    }

    public void scrollToPosition(int position) {
        recycler.scrollToPosition(position);
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        swipe.setEnabled(true);
        swipe.setOnRefreshListener(listener);
    }

    public void setRefreshing(final boolean isRefreshing) {
        // posted: a spinner set before the first layout would not show
        swipe.post(new Runnable() {
            @Override
            public void run() {
                swipe.setRefreshing(isRefreshing);
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return recycler;
    }

    /**
     * An adapter that stays empty after loading leaves a blank list in this stub. The library's
     * EasyRecyclerView switches to its empty view in that case.
     */
    private void showRecycler() {
        progress.setVisibility(View.GONE);
        if (swipe.isRefreshing()) setRefreshing(false);
    }
}
