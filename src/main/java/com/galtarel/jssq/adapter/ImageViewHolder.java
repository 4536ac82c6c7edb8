/*
 * Shows an image with its 1-based row number and picks a background drawable that singles out the
 * row whose number equals page.
 */
package com.galtarel.jssq.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.squareup.picasso.Picasso;
import com.galtarel.jssq.R;
import com.galtarel.jssq.module.model.ImageBean;

public class ImageViewHolder extends BaseViewHolder<ImageBean> {
    ImageView iv_header;
    TextView tv_list;
    int page;
    public ImageViewHolder(ViewGroup parent,int layout,int page) {
        super(parent,layout);
        this.page = page;
        iv_header = $(R.id.iv_header);
        tv_list = $(R.id.tv_list);

    }

    @Override
    public void setData(ImageBean data) {
        super.setData(data);
        Picasso.with(getContext()).load(data.getImageUrl()).fit().into(iv_header);
        // Adapter position 0 displays "1", position 1 displays "2", and so on.
        tv_list.setText(""+(getAdapterPosition()+1));
        // With page 3, adapter position 2 gets circle_npp and every other row gets circle_npp1.
        // Setting a drawable in both branches also resets a recycled holder that was highlighted
        // before.
        if (page==getAdapterPosition()+1){
            iv_header.setBackground(getContext().getResources().getDrawable(R.drawable.circle_npp));
        }else{
            iv_header.setBackground(getContext().getResources().getDrawable(R.drawable.circle_npp1));
        }
    }
}
