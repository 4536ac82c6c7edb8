// Stand-in for easyrecyclerview's RecyclerArrayAdapter (library not served): list adapter with headers, item clicks and a load-more footer.
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ItemView {
        View onCreateView(ViewGroup parent);

        void onBindView(View headerView);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(int position);
    }

    /** onMoreShow: the footer came into view, load the next page; onMoreClick: the footer was tapped. */
    public interface OnMoreListener {
        void onMoreShow();

        void onMoreClick();
    }

    private static final int TYPE_MORE = -999;
    private static final int TYPE_HEADER = -1000; // header i has type TYPE_HEADER - i
    private static final int MORE_LOADING = 0;
    private static final int MORE_PAUSED = 1;
    private static final int MORE_NONE = 2;

    // Items are kept as Object: callers put other bean types into adapters typed for one bean.
    private final List<Object> mObjects = new ArrayList<>();
    private final List<ItemView> headers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private OnMoreListener moreListener;
    private View moreView;
    private int moreRes;
    private int moreState = MORE_LOADING;
    private boolean moreAsked;

    /**
     * The context is dropped here. The library's adapter keeps it and hands it back through
     * getContext.
     */
    public RecyclerArrayAdapter(Context context) {
    }

    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    public int getViewType(int position) {
        return 0;
    }

    @SuppressWarnings("unchecked")
    public T getItem(int position) {
        return (T) mObjects.get(position);
    }

    public int getCount() {
        return mObjects.size();
    }

    @SuppressWarnings("unchecked")
    public List<T> getAllData() {
        return new ArrayList<>((List<T>) (List<?>) mObjects);
    }

    public int getHeaderCount() {
        return headers.size();
    }

    /**
     * A null item is stored and counted here, where the library's add skips a null object. The
     * whole list is also redrawn here, while the library reports only the inserted position.
     */
    public void add(T object) {
        mObjects.add(object);
        resumeOnData(1);
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> collection) {
        if (collection == null) return;
        mObjects.addAll(collection);
        resumeOnData(collection.size());
        notifyDataSetChanged();
    }

    public void remove(T object) {
        if (mObjects.remove(object)) notifyDataSetChanged();
    }

    public void remove(int position) {
        mObjects.remove(position);
        notifyDataSetChanged();
    }

    public void clear() {
        mObjects.clear();
        setMoreState(MORE_LOADING);
        notifyDataSetChanged();
    }

    public void addHeader(ItemView view) {
        headers.add(view);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    public void setMore(View view, OnMoreListener listener) {
        moreView = view;
        setMoreListener(listener);
    }

    public void setMore(@LayoutRes int res, OnMoreListener listener) {
        moreRes = res;
        moreView = null;
        setMoreListener(listener);
    }

    /** The footer shows "点击加载更多" until tapped or new data arrives. */
    public void pauseMore() {
        setMoreState(MORE_PAUSED);
        notifyDataSetChanged();
    }

    /** The footer shows "没有更多了" until the list is cleared or new data arrives. */
    public void stopMore() {
        setMoreState(MORE_NONE);
        notifyDataSetChanged();
    }

    private void setMoreListener(OnMoreListener listener) {
        moreListener = listener;
        setMoreState(MORE_LOADING);
        notifyDataSetChanged();
    }

    private void setMoreState(int state) {
        moreState = state;
        moreAsked = false;
    }

    private void resumeOnData(int added) {
        if (added > 0) setMoreState(MORE_LOADING);
    }

    private boolean hasFooter() {
        return moreListener != null && !mObjects.isEmpty();
    }

    @Override
    public int getItemCount() {
        return headers.size() + mObjects.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) return TYPE_HEADER - position;
        int index = position - headers.size();
        if (index < mObjects.size()) return getViewType(index);
        return TYPE_MORE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_MORE) {
            FrameLayout box = new FrameLayout(parent.getContext());
            box.setLayoutParams(fullSpan(parent, null));
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (moreListener == null) return;
                    moreListener.onMoreClick();
                    if (moreState == MORE_PAUSED) {
                        setMoreState(MORE_LOADING);
                        notifyDataSetChanged();
                    }
                }
            });
            return new ExtraHolder(box);
        }
        if (viewType <= TYPE_HEADER) {
            View v = headers.get(TYPE_HEADER - viewType).onCreateView(parent);
            if (v == null) v = new View(parent.getContext());
            v.setLayoutParams(fullSpan(parent, v.getLayoutParams()));
            return new ExtraHolder(v);
        }
        final BaseViewHolder holder = OnCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition() - headers.size();
                if (itemClickListener != null && index >= 0 && index < mObjects.size()) {
                    itemClickListener.onItemClick(index);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int index = holder.getAdapterPosition() - headers.size();
                return itemLongClickListener != null && index >= 0 && index < mObjects.size()
                        && itemLongClickListener.onItemLongClick(index);
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = holder.getItemViewType();
        if (type == TYPE_MORE) {
            bindMore((FrameLayout) holder.itemView);
        } else if (type <= TYPE_HEADER) {
            headers.get(position).onBindView(holder.itemView);
        } else {
            ((BaseViewHolder) holder).setData(mObjects.get(position - headers.size()));
        }
    }

    private void bindMore(FrameLayout box) {
        box.removeAllViews();
        View child;
        if (moreState == MORE_LOADING) {
            if (moreView == null) {
                moreView = moreRes != 0 ? LayoutInflater.from(box.getContext()).inflate(moreRes, box, false)
                        : footerText(box.getContext(), "正在加载...");
            }
            child = moreView;
            if (!moreAsked) {
                moreAsked = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (moreListener != null && moreState == MORE_LOADING) moreListener.onMoreShow();
                    }
                });
            }
        } else {
            child = footerText(box.getContext(), moreState == MORE_PAUSED ? "点击加载更多" : "没有更多了");
        }
        if (child.getParent() instanceof ViewGroup) ((ViewGroup) child.getParent()).removeView(child);
        box.addView(child);
    }

    private TextView footerText(Context ctx, String text) {
        TextView tv = new TextView(ctx);
        int pad = (int) (12 * ctx.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        tv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return tv;
    }

    // Headers and the footer take the whole row in grid layouts.
    private RecyclerView.LayoutParams fullSpan(ViewGroup parent, ViewGroup.LayoutParams old) {
        int h = old != null ? old.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        if (parent instanceof RecyclerView
                && ((RecyclerView) parent).getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager.LayoutParams lp =
                    new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
            lp.setFullSpan(true);
            return lp;
        }
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            final GridLayoutManager.SpanSizeLookup old = grid.getSpanSizeLookup();
            if (old instanceof ExtraSpanLookup) return;
            grid.setSpanSizeLookup(new ExtraSpanLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    if (type == TYPE_MORE || type <= TYPE_HEADER) return grid.getSpanCount();
                    return old.getSpanSize(position);
                }
            });
        }
    }

    private abstract static class ExtraSpanLookup extends GridLayoutManager.SpanSizeLookup {
    }

    private static class ExtraHolder extends RecyclerView.ViewHolder {
        ExtraHolder(View itemView) {
            super(itemView);
        }
    }
}
