/*
 * Binds one album entry to a list row. The constructor looks up the image view and three text
 * views once, and setData refills them each time the row is reused. The thumbnail goes through
 * Picasso with rounded corners, the date is shown as month-day, and the description shows the
 * album's count of audio slides.
 */
package com.galtarel.jssq.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.squareup.picasso.Picasso;
import com.galtarel.jssq.R;
import com.galtarel.jssq.module.model.AlbumBean;
import com.galtarel.jssq.utils.TimeUtils;
import com.galtarel.jssq.utils.UiUtils;
import com.galtarel.jssq.view.RoundedImageTransformation;

public class AlbumViewHolder extends BaseViewHolder<AlbumBean> {
    ImageView iv_image;
    TextView tv_title;
    TextView tv_description;
    TextView tv_time;

    public AlbumViewHolder(ViewGroup parent,int res) {
        super(parent, res);
        iv_image = $(R.id.iv_image);
        tv_title = $(R.id.tv_title);
        tv_description = $(R.id.tv_description);
        tv_time = $(R.id.tv_time);
    }

    @Override
    public void setData(AlbumBean data) {
        super.setData(data);
        String url = data.getThumb();
        // The thumb value is appended directly after "https:", so it must be in "//host/path" form
        // to give a valid URL. The corner radius is 2dp converted to pixels for the current screen
        // density.
        Picasso.with(getContext()).load("https:"+url).transform(new RoundedImageTransformation((int) UiUtils.convertDpToPixel(2,getContext()))).fit().into(iv_image);
        tv_time.setText(TimeUtils.changeMS2Time(data.getCreateTime(),"MM-dd"));
        tv_description.setText(data.getNppNum()+"个有声PPT");
        tv_title.setText(data.getTitle());
    }
}
