/*
 * Binds a live room entry to a row and forwards two taps to an ILiveRoomView. The constructor
 * looks up the title, image, description, time and edit views. setData fills the texts, adds the
 * start time only when the layout has a time view, and attaches listeners. The listeners pass the
 * row's current adapter position, so the callback looks the entry up in its own list.
 */
package com.galtarel.jssq.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.galtarel.jssq.R;
import com.galtarel.jssq.module.model.LiveRoomBean;
import com.galtarel.jssq.module.view.ILiveRoomView;
import com.galtarel.jssq.utils.TimeUtils;

public class LiveRoomHolder extends BaseViewHolder<LiveRoomBean> {
    ImageView iv_image;
    TextView tv_title;
    TextView tv_description;
    TextView tv_time;
    ImageView iv_image1,iv_image2;
    TextView tv_length,tv_like;
    ImageView iv_download;
    ImageView iv_background;

    ImageView iv_edit_live_room;
    /**
     * Receives the share and edit taps. NppAdapter supplies it when building holders for the
     * LIVEROOM list.
     */
    ILiveRoomView iLiveRoomView;

    public LiveRoomHolder(ViewGroup parent, int res, ILiveRoomView iLiveRoomView) {
        super(parent, res);
        this.iLiveRoomView = iLiveRoomView;
        tv_title = $(R.id.tv_title);
        iv_image = $(R.id.iv_image);
        tv_description = $(R.id.tv_description);
        tv_time = $(R.id.tv_time);
        iv_edit_live_room = $(R.id.iv_edit_live_room);
    }

    @Override
    public void setData(LiveRoomBean data) {
        super.setData(data);
        tv_title.setText(data.getRoomName());
        tv_description.setText(data.getRoomDescription());
        if (tv_time!=null) {
            // Shows the start-time label, two spaces, then getLiveTime formatted as month-day
            // hour:minute.
            tv_time.setText("开播时间" + "  "+TimeUtils.changeMS2Time(data.getLiveTime(),"MM-dd HH:mm"));

        }
        // The listeners are reattached on every bind, and they read getAdapterPosition at click
        // time instead of capturing a position, so the reported index stays right after items
        // move.
        iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iLiveRoomView.doShareLiveRoom(getAdapterPosition());
            }
        });
        iv_edit_live_room.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iLiveRoomView.doEditLiveRoom(getAdapterPosition());
            }
        });
    }
}
