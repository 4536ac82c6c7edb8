/*
 * Lists ImageBean items. Every row uses one ImageViewHolder and the list_items_images layout, and
 * page is handed to each holder so it can mark the matching row.
 */
package com.galtarel.jssq.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.galtarel.jssq.R;
import com.galtarel.jssq.module.model.ImageBean;

public class ImageAdapter extends RecyclerArrayAdapter<ImageBean> {
    private static final int TWO_TYPE = 2;

    private static final int ONE_TYPE = 1;
    int page;
    Context context;

    public ImageAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * page is the 1-based row number to highlight. The one-argument constructor leaves it at 0,
     * which matches no row.
     */
    public ImageAdapter(Context context, int page) {
        super(context);
        this.page = page;
        this.context = context;
    }

    @Override
    public int getViewType(int position) {
        // Even positions get type 1 and odd ones type 2. OnCreateViewHolder ignores viewType, so
        // both types build the same holder.
        return (position % 2 == 0) ? ONE_TYPE : TWO_TYPE;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(parent,R.layout.list_items_images,page);
    }

}
