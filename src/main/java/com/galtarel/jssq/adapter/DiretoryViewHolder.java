/*
 * Binds a directory entry to a row, showing its thumbnail and name. Every view is null-checked
 * before use, so a field that was never looked up is skipped instead of throwing.
 */
package com.galtarel.jssq.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.squareup.picasso.Picasso;
import com.galtarel.jssq.R;
import com.galtarel.jssq.module.model.DiretoryBean;
import com.galtarel.jssq.utils.TimeUtils;

public class DiretoryViewHolder extends BaseViewHolder<DiretoryBean> {
    TextView tv_title;
    ImageView iv_background;
    ImageView iv_download;
    TextView tv_description;
    TextView tv_time;
    public DiretoryViewHolder(ViewGroup parent, int res) {
        super(parent, res);
        tv_title = $(R.id.tv_title);
        iv_background = $(R.id.iv_image);
    }

    @Override
    public void setData(DiretoryBean data) {
        super.setData(data);
        if (iv_background!=null) {
            // A null or empty thumb skips the Picasso call entirely, so the image view keeps
            // whatever drawable it already holds.
            if (data.getDirectoryThumb()!=null&&!data.getDirectoryThumb().isEmpty()) {
                // As with albums, the stored thumb is joined after "https:", so it needs the
                // "//host/path" form.
                Picasso.with(getContext()).load("https:" + data.getDirectoryThumb()).fit().into(iv_background);
            }

        }
        if (tv_title!=null) {
            tv_title.setText(data.getDirectoryName());
        }
        if (tv_time!=null){
            tv_time.setText(TimeUtils.changeMS2Time(data.getCreateTime(),"MM-dd"));
        }
        if (tv_description!=null){
            tv_description.setText(data.getPptNum()+"个PPT");
        }
    }
}
