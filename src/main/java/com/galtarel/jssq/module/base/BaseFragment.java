/*
 * Abstract list fragment that builds its own EasyRecyclerView in code, asks subclasses for a
 * layout manager and an adapter, and adds 8dp spacing. It wires pull-to-refresh, load-more, item
 * click and long-click to abstract hooks. Loading follows visibility: refresh runs when the view
 * is created while the fragment is visible, and again whenever the user-visible hint turns true
 * after the view exists. Subclasses must assign layoutManager and adapter inside setLayoutManager
 * and setAdapter, because onCreateView uses both right after calling them.
 */
package com.galtarel.jssq.module.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;

/**
 * 列表页：下拉刷新、加载更多、点击和长按
 */
public abstract class BaseFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    protected RecyclerArrayAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    protected SpaceDecoration itemDecoration;
    protected EasyRecyclerView recyclerView;

    public BaseFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        recyclerView = new EasyRecyclerView(getActivity());
        setLayoutManager();
        setAdapter();
        // Converts 8 density-independent pixels to pixels, truncated by the int cast; for example,
        // density 2.75 gives 22.
        itemDecoration = new SpaceDecoration((int) (8 * getResources().getDisplayMetrics().density));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapterWithProgress(adapter);
        recyclerView.setRefreshListener(this);
        // No custom footer view is passed; onMoreShow forwards to loadMore and onMoreClick is left
        // empty.
        adapter.setMore((View) null, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                loadMore();
            }

            @Override
            public void onMoreClick() {
            }
        });
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                onRecyclerItemClick(position);
            }
        });
        adapter.setOnItemLongClickListener(new RecyclerArrayAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(int position) {
                onRecyclerItemLongClick(position);
                // Returns true to report the long press as consumed once the subclass hook has
                // run.
                return true;
            }
        });
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Covers a hint that arrived before the view existed: setUserVisibleHint skipped it then,
        // so the first refresh happens here.
        if (getUserVisibleHint()) {
            onFragmentVisibleChange(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView; this guard holds the call back until the list
        // exists, and onViewCreated then handles that case.
        if (recyclerView != null) {
            onFragmentVisibleChange(isVisibleToUser);
        }
    }

    /**
     * 可见时加载数据
     */
    protected void onFragmentVisibleChange(boolean isVisible) {
        // Only becoming visible loads data; hiding does nothing here, and each return to visible
        // refreshes again.
        if (isVisible) {
            refresh();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh uses the same refresh hook as loading driven by visibility.
        refresh();
    }

    public abstract void setLayoutManager();

    public abstract void setAdapter();

    public abstract void onRecyclerItemClick(int position);

    public abstract void onRecyclerItemLongClick(int position);

    public abstract void refresh();

    public abstract void loadMore();
}
