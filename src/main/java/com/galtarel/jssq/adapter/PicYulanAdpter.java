/*
 * Lists picture file paths behind a fixed first cell. Position 0 gets a layout with an add-picture
 * icon, and every other position gets a preview layout that loads its file with Picasso. An int
 * kept in shared preferences under "position" marks which preview gets the highlighted background,
 * so changing the selection means writing that key and rebinding. Delete clicks go to the IPicView
 * with the clicked adapter position.
 */
package com.galtarel.jssq.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.galtarel.jssq.R;
import com.galtarel.jssq.module.view.IPicView;
import com.galtarel.jssq.utils.SharePrefHelper;

public class PicYulanAdpter extends RecyclerArrayAdapter<Object> {
    private static final int TYPE_VALID = 0;
    private static final int TYPE_TWO = 1;
    private static final int TYPE_ONE = 2;
    Context context;
    int i;
    BaseViewHolder holder1 = null;
    IPicView iPicView;

    public PicYulanAdpter(Context context, IPicView iPicView) {
        super(context);
        this.iPicView = iPicView;
        this.context = context;
    }

    @Override
    public int getViewType(int position) {
        if (position == 0) {
            return TYPE_ONE;
        } else {
            return TYPE_TWO;
        }
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        if (viewType == TYPE_ONE) {
            layout = R.layout.list_items_hot_pic_add;
        } else {
            layout = R.layout.list_items_hot_npp_yulan;
        }
        // holder1 is overwritten on each creation, so it only ever refers to the most recently
        // built holder.
        holder1 = new MyViewHolder(parent, layout);
        return holder1;
    }

    /**
     * setData takes a String, so every item this Object adapter binds has to be a String path.
     */
    public class MyViewHolder extends BaseViewHolder<String> {
        public ImageView iv_select;
        public ImageView iv_image = $(R.id.iv_image);
        TextView tv_title = $(R.id.tv_title);
        TextView tv_length;
        public ImageView iv_delete = $(R.id.iv_delete);

        public MyViewHolder(ViewGroup parent, @LayoutRes int res) {
            super(parent, res);
        }

        @Override
        public void setData(final String data) {
            super.setData(data);
            Logger.d("加载图片地址"+data);
            // The add icon is chosen by the holder's current adapter position, the same test
            // getViewType uses to pick the layout.
            if (getAdapterPosition() == 0) {
                iv_image.setImageResource(R.drawable.icon_add_picture);
            } else {

                Picasso.with(context).load(Uri.parse("file://"+data)).fit().into(iv_image);
                // With no stored value the default of 1 applies, so the first real picture
                // (position 1) gets the highlighted background.
                int po = SharePrefHelper.getInstance(context).getAsInt("position", 1);
                if (po == getAdapterPosition()) {
                   iv_image.setBackground(context.getResources().getDrawable(R.drawable.circle_npp));
                } else {
                    iv_image.setBackground(context.getResources().getDrawable(R.drawable.circle_npp1));
                }
            }
            // The delete button is hidden on every cell. Its listener reads getAdapterPosition at
            // click time, not at bind time, so it reports the current index even after items have
            // shifted.
            iv_delete.setVisibility(View.GONE);
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    iPicView.deletePic(getAdapterPosition());
                }
            });
        }
    }
}
