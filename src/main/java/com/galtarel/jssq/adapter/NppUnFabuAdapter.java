/*
 * Lists NppBean entries with one inner holder using list_items_unfabu. Each row shows a thumbnail,
 * remote if the bean has one or else a locally stored first-page image, plus the title, audio
 * length, creation date and a more button. The more button reports the row position and the tapped
 * view to IUnFabuMoreView.
 */
package com.galtarel.jssq.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.squareup.picasso.Picasso;
import com.galtarel.jssq.R;
import com.galtarel.jssq.module.model.NppBean;
import com.galtarel.jssq.module.view.IUnFabuMoreView;
import com.galtarel.jssq.utils.TimeUtils;
import com.galtarel.jssq.utils.UiUtils;
import com.galtarel.jssq.utils.file.FileUtils;
import com.galtarel.jssq.view.RoundedImageTransformation;

public class NppUnFabuAdapter extends RecyclerArrayAdapter<NppBean> {
    Context context;
    IUnFabuMoreView iUnFabuMoreView;

    public NppUnFabuAdapter(Context context, IUnFabuMoreView iUnFabuMoreView) {
        super(context);
        this.context = context;
        this.iUnFabuMoreView = iUnFabuMoreView;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumViewHolder(parent, R.layout.list_items_unfabu);
    }

    class AlbumViewHolder extends BaseViewHolder<NppBean> {
        /**
         * These initializers run after super(parent, res) returns, so the item view already exists
         * when $ looks the ids up.
         */
        ImageView iv_image = $(R.id.iv_image);
        TextView tv_title = $(R.id.tv_title);
        TextView tv_time_long = $(R.id.tv_time_long);
        ImageButton ib_more = $(R.id.ib_more);
        TextView tv_creat_time = $(R.id.tv_creat_time);

        public AlbumViewHolder(ViewGroup parent, @LayoutRes int res) {
            super(parent, res);
        }

        @Override
        public void setData(NppBean data) {
            String url = data.getThumb();

            if (url == null || url.length() == 0) {
                // No remote thumbnail: use the first locally rendered page
                FileUtils.getInstance(context);
                // With nppId 7 and md5 "abc", this gives APPPATH/npplist/7/abc/abc-1.png.
                url = FileUtils.getAPPPATH() + "/npplist/" + data.getNppId() + "/" + data.getMd5() + "/" + data.getMd5() + "-1.png";
                Picasso.with(getContext()).load(Uri.parse("file://" + url)).transform(new RoundedImageTransformation((int) UiUtils.convertDpToPixel(2, getContext()))).fit().into(iv_image);

            } else {
                Picasso.with(getContext()).load("https:" + url).transform(new RoundedImageTransformation((int) UiUtils.convertDpToPixel(2, getContext()))).fit().into(iv_image);

            }
            tv_title.setText(data.getTitle());
            // Integer division truncates milliseconds to whole seconds; 65999 ms becomes 65.
            int time_long = data.getAudioLength() / 1000;
            tv_time_long.setText(TimeUtils.format(time_long));
            tv_creat_time.setText(TimeUtils.changeMS2Time(data.getCreatLocalTime(), "MM-dd"));
            ib_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getPosition is read at click time, so the position reported matches the row
                    // as it stands when tapped.
                    iUnFabuMoreView.more(getPosition(), v);
                }
            });
        }
    }
}
