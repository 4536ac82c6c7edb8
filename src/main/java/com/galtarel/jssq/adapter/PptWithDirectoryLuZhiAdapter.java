/*
 * Mixes a local-album header with slide and directory rows. getViewType returns TYPE_THREE for
 * position 0, TYPE_TWO for a PptBean, TYPE_ONE for a DiretoryBean and TYPE_VALID for anything
 * else. OnCreateViewHolder turns that type into a layout and a holder. The header holder receives
 * the path list given to the constructor, which PptViewHolder shows as album thumbnails.
 */
package com.galtarel.jssq.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.galtarel.jssq.R;
import com.galtarel.jssq.module.model.DiretoryBean;
import com.galtarel.jssq.module.model.PptBean;

import java.util.List;

public class PptWithDirectoryLuZhiAdapter extends RecyclerArrayAdapter<Object> {
    private static final int TYPE_VALID = 0;
    private static final int TYPE_TWO = 1;
    private static final int TYPE_ONE = 2;
    private static final int TYPE_THREE = 3;
    /**
     * type records the parity of the last position classified by getViewType: 1 or 2 for slides, 3
     * or 4 for directories. OnCreateViewHolder reads it, but both branches there pick the same
     * layout, so the value does not change the result.
     */
    int type;
    BaseViewHolder holder1 = null;
    Context context;
    List<String> list;

    public PptWithDirectoryLuZhiAdapter(Context context, List<String> list) {
        super(context);
        this.context = context;
        this.list = list;
    }

    @Override
    public int getViewType(int position) {
        if (position == 0) {
            return TYPE_THREE;
        } else {
            if (getItem(position) instanceof PptBean) {
                // For example, a PptBean at position 3 sets type to 1, and one at position 4 sets
                // it to 2.
                if (position % 2 == 1) {
                    type = 1;
                } else {
                    type = 2;
                }
                return TYPE_TWO;
            } else {
                if (getItem(position) instanceof DiretoryBean) {
                    if (position % 2 == 1) {
                        type = 3;
                    } else {
                        type = 4;
                    }
                    return TYPE_ONE;
                } else {
                    return TYPE_VALID;
                }

            }
        }
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        if (viewType == TYPE_ONE) {
            if (type == 3) {
                layout = R.layout.list_items_luzhi_dir;

            } else {
                layout = R.layout.list_items_luzhi_dir;

            }
            holder1 = new DiretoryViewHolder(parent, layout);
        } else if (viewType == TYPE_TWO) {
            if (type == 1) {
                layout = R.layout.list_items_luzhi_ppt;
            } else {
                layout = R.layout.list_items_luzhi_ppt;
            }
            holder1 = new PptViewHolder(parent, layout);
        } else if (viewType == TYPE_THREE) {
            layout = R.layout.list_items_local_pic;
            // Only the header holder gets the list, since PptViewHolder reads it only at position
            // 0.
            holder1 = new PptViewHolder(parent, layout, list);
        }
        // For TYPE_VALID none of the branches runs, so this returns whichever holder was created
        // before, or null if none was.
        return holder1;
    }
}
