/*
 * Binds an NppBean to a row for several list screens. Which views exist depends on the layout
 * passed in, which is why many of them are null-checked. setData picks a thumbnail through a
 * fallback chain, shows the audio length, and wires share and download taps that report the
 * position plus an action string to INppView. For the five listed FragmentType values it also
 * fills the text fields, hides the status button on other users' items, and shows or hides the
 * private key.
 */
package com.galtarel.jssq.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.galtarel.jssq.FragmentType;
import com.galtarel.jssq.R;
import com.galtarel.jssq.module.model.NppBean;
import com.galtarel.jssq.module.model.UserBean;
import com.galtarel.jssq.module.view.INppView;
import com.galtarel.jssq.utils.CheckUtil;
import com.galtarel.jssq.utils.SharePrefHelper;
import com.galtarel.jssq.utils.TimeUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class NppViewHolder extends BaseViewHolder<NppBean> {
    ImageView iv_image;
    TextView tv_title;
    TextView tv_description;
    TextView tv_bofang;
    TextView tv_time;
    ImageButton ib_status;
    ImageButton ib_more;
    TextView tv_time_long;
    CircleImageView iv_header;
    TextView tv_username;
    TextView tv_biaoqian, tv_zhuanlan, tv_pinglun, tv_collectNum, tv_shareNum;
    ImageView iv_share, iv_biaoqian, iv_down, iv_state;
    FragmentType fragmentType;
    TextView tv_npplength;
    TextView tv_private;
    /**
     * Receives share and download taps. NppAdapter passes the one given to its INppView
     * constructor.
     */
    INppView iNppView;

    ButtonClickListener buttonClickListener;

    public interface ButtonClickListener {
        void onClick(View v);
    }

    public NppViewHolder(ViewGroup parent, FragmentType fragmentType, int res, INppView iNppView) {
        super(parent, res);
        this.fragmentType = fragmentType;
        this.iNppView = iNppView;
        iv_image = $(R.id.iv_image);
        tv_title = $(R.id.tv_title);
        tv_description = $(R.id.tv_description);
        tv_bofang = $(R.id.tv_bofang);
        tv_time = $(R.id.tv_time);
        ib_status = $(R.id.ib_status);
        ib_more = $(R.id.ib_more);
        tv_time_long = $(R.id.tv_time_long);
        iv_header = $(R.id.iv_header);
        tv_username = $(R.id.tv_username);
        iv_down = $(R.id.iv_down);
        iv_share = $(R.id.iv_share);
        tv_private = $(R.id.tv_private);
        tv_npplength = $(R.id.tv_npplength);
    }

    @Override
    public void setData(NppBean data) {
        String url;
        // The fallback order is editor, then medium, then plain thumb; a null or empty value moves
        // to the next. If the editor value is empty and the medium one is "//h/m.png", the medium
        // one is used.
        url = data.getThumbEditor();
        if (url == null || url.isEmpty()) {
            url = data.getThumbMedium();
            if (url == null || url.isEmpty()) {
                url = data.getThumb();
            }
        }
        Logger.d(getAdapterPosition()+"图片地址"+url +getAdapterPosition());

        // The chosen value is appended after "https:", so it needs the "//host/path" form.
        Picasso.with(getContext()).load("https:" + url).fit().into(iv_image);
        if (tv_npplength != null) {
            // Audio length is in milliseconds; 90500 becomes 90 seconds before formatting.
            tv_npplength.setText(TimeUtils.format(data.getAudioLength() / 1000) + "");
        }
        if (iv_share!=null){
            iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The action string tells the callback which button was pressed, and the
                    // position is read at click time.
                    iNppView.doPosition(getAdapterPosition(),"share");
                }
            });
        }
        if (iv_down!=null){
            iv_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    iNppView.doPosition(getAdapterPosition(),"download");
                }
            });
        }
        // For fragment types outside these five, only the thumbnail, length and buttons above are
        // bound.
        switch (fragmentType) {
            case SHOUCANG:
            case FABU:
            case ALBUM:
            case USERHOT:
            case SEARCHHOT:
                // The album list shows neither the status button nor the private-key label.
                if (fragmentType == FragmentType.ALBUM) {
                    ib_status.setVisibility(View.GONE);
                    tv_private.setVisibility(View.GONE);
                }
                if (tv_username != null) {
                    tv_username.setText(data.getNickname());
                }
                tv_npplength.setText(TimeUtils.format(data.getAudioLength() / 1000) + "");
                tv_title.setText(data.getTitle());
                tv_description.setText(data.getDescription());
                tv_bofang.setText(CheckUtil.formatNumber(data.getPlayNum()));
                if (tv_time != null) {
                    // Upload time includes seconds, unlike the month-day dates in the other
                    // holders.
                    tv_time.setText(TimeUtils.changeMS2Time(data.getUploadTime(), "MM-dd HH:mm:ss"));
                }
                // As elsewhere, the instance is created with the context before the static
                // getAsObject reads the saved "userBean".
                SharePrefHelper.getInstance(getContext());
                UserBean userBean = (UserBean) SharePrefHelper.getAsObject("userBean");
                if (ib_status != null) {
                    if (userBean != null) {
                        // The status button is hidden when the item belongs to a different user
                        // than the saved one. With no saved user it keeps its current visibility.
                        if (data.getUserId() != userBean.getUserId()) {
                            ib_status.setVisibility(View.GONE);
                        }
                    }
                    ib_status.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });


                }
                if (tv_private != null) {
                    if (data.getPrivateKey() != null && data.getPrivateKey() != "") {
                        // Spaces are stripped only for the emptiness test. A key of "   " hides
                        // the label, while "ab 12" is shown unchanged after the key label.
                        if (data.getPrivateKey().replace(" ", "").isEmpty()) {
                            tv_private.setVisibility(View.GONE);
                        } else {
                            tv_private.setVisibility(View.VISIBLE);
                            tv_private.setText("密钥:" + data.getPrivateKey());
                        }
                    } else {
                        tv_private.setVisibility(View.GONE);
                    }
                }
                break;

        }

    }

    public void setButtonClickListener(ButtonClickListener listener) {
        this.buttonClickListener = listener;
    }
}
