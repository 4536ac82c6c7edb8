/*
 * Shows a list of local File entries, one row each. OnCreateViewHolder builds an AlbumViewHolder
 * on the location row layout for every item, and setData fills that row with the file's name, a
 * fixed slide icon and its path. The adapter keeps the Context it was built with so the holder can
 * pass it to Picasso.
 */
package com.galtarel.jssq.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.squareup.picasso.Picasso;
import com.galtarel.jssq.R;

import java.io.File;

public class PPTLocationAdapter extends RecyclerArrayAdapter<File> {
    Context context;

    public PPTLocationAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumViewHolder(parent, R.layout.list_items_location_ppt);
    }

    class AlbumViewHolder extends BaseViewHolder<File> {
        TextView tv_title = $(R.id.tv_title);
        TextView tv_time = $(R.id.tv_time);
        ImageView iv_next = $(R.id.iv_next);
        ImageView iv_icon = $(R.id.iv_icon);
        TextView tv_des = $(R.id.tv_description);

        public AlbumViewHolder(ViewGroup parent, @LayoutRes int res) {
            super(parent, res);
        }

        @Override
        public void setData(File data) {
            tv_title.setText(data.getName());
            // The next-arrow view is hidden on every row, so a row shows only the title, icon and
            // path text.
            iv_next.setVisibility(View.GONE);
            Picasso.with(context).load(R.drawable.ppt).fit().into(iv_icon);
            // The path comes from File.getPath, so it is shown as the File was built, relative or
            // absolute, after the Chinese label.
            tv_des.setText("位置："+data.getPath());
        }
    }
}
