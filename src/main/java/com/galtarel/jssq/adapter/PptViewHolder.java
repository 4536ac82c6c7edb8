/*
 * Binds a PptBean cell in one of two shapes, chosen by constructor. The three-argument form keeps
 * a list of local image paths and looks up six thumbnail views for an album cell. The two-argument
 * form looks up a main image, two side images and a background for a slide cell. setData branches
 * on adapter position: position 0 fills thumbnails from the list, and later positions fill images
 * from the bean's status and thumbnail, and texts from its file name and counters.
 */
package com.galtarel.jssq.adapter;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.squareup.picasso.Picasso;
import com.galtarel.jssq.R;
import com.galtarel.jssq.module.model.PptBean;
import com.galtarel.jssq.utils.PackageInfoTool;
import com.galtarel.jssq.utils.TimeUtils;

import java.util.List;

public class PptViewHolder extends BaseViewHolder<PptBean> {
    ImageView iv_image1, iv_image2;
    TextView tv_title;
    TextView tv_time, tv_length, tv_like, tv_num;
    ImageView iv_download;
    RelativeLayout rl_download;
    int i;
    ImageView iv_image;
    ImageView iv_background;
    List list;
    ImageView iv_image3, iv_image4, iv_image5, iv_image6;
    String FILE = "file:///";
    String H5_WRAPPER = "/h5_wrapper";
    /**
     * Field initializers run after super(parent, layout), so getContext() already has the inflated
     * item view when this path is built from the app path plus "/h5_wrapper".
     */
    String H5_ABS_PATH = PackageInfoTool.getInstance(getContext()).initAppCacheAndAppPath().getAppPath() + H5_WRAPPER;


    /**
     * The list is held by reference, and position 0 reads up to its first six entries on every
     * bind, so changes to it appear the next time that cell binds.
     */
    public PptViewHolder(ViewGroup parent, int layout, List list) {
        super(parent, layout);
        this.list = list;
        tv_title = $(R.id.tv_title);
        iv_image1 = $(R.id.iv_image1);
        iv_image2 = $(R.id.iv_image2);
        iv_image3 = $(R.id.iv_image3);
        iv_image4 = $(R.id.iv_image4);
        iv_image5 = $(R.id.iv_image5);
        iv_image6 = $(R.id.iv_image6);
    }

    /**
     * This form leaves list null, so it suits holders bound at positions above 0, where setData
     * does not read the list.
     */
    public PptViewHolder(ViewGroup parent, int layout) {
        super(parent, layout);
        tv_title = $(R.id.tv_title);
        iv_image = $(R.id.iv_image);
        iv_image1 = $(R.id.iv_image1);
        iv_image2 = $(R.id.iv_image2);
        iv_background = $(R.id.iv_background);
    }

    @Override
    public void setData(PptBean data) {
        super.setData(data);

        // The branch is chosen by position alone. At position 0 the bean is passed to
        // super.setData but none of its fields is read.
        if (getAdapterPosition() == 0) {
            if (tv_title != null) {
                tv_title.setText("本地相册");
            }
            // Slot n loads only when the list has more than n entries. With three paths, iv_image1
            // to iv_image3 get pictures and iv_image4 to iv_image6 are not touched, keeping
            // whatever they showed before.
            if (list.size() > 0) {
                Picasso.with(getContext()).load(Uri.parse("file://" + list.get(0))).fit()
                        .into(iv_image1);
            }
            if (list.size() > 1) {
                Picasso.with(getContext()).load(Uri.parse("file://" + list.get(1))).fit().into(iv_image2);

            }
            if (list.size() > 2) {
                Picasso.with(getContext()).load(Uri.parse("file://" + list.get(2))).fit()
                        .into(iv_image3);

            }
            if (list.size() > 3) {
                Picasso.with(getContext()).load(Uri.parse("file://" + list.get(3))).fit()
                        .into(iv_image4);
            }
            if (list.size() > 4) {
                Picasso.with(getContext()).load(Uri.parse("file://" + list.get(4))).fit()
                        .into(iv_image5);

            }
            if (list.size() > 5) {
                Picasso.with(getContext()).load(Uri.parse("file://" + list.get(5))).fit().into(iv_image6);

            }
        } else {

            // A null status means the cell only shows the remote thumbnail. "https:" is prepended
            // to getThumb, so the stored value is expected to have no scheme.
            if (data.getStatus() == null) {
                Picasso.with(getContext()).load("https:" + data.getThumb()).fit().into(iv_image);
            } else {
                if (iv_image != null && data != null) {
                    // "UPLOADED" loads the zmz drawable, "FAIL" the zmsb drawable, and any other
                    // status the remote thumbnail. The same three-way choice is repeated below for
                    // iv_image1 and iv_image2.
                    if (data.getStatus().equals("UPLOADED")) {

                        Picasso.with(getContext()).load(R.drawable.zmz).fit()
                                .into(iv_image);
                    } else if (data.getStatus().equals("FAIL")) {

                        Picasso.with(getContext()).load(R.drawable.zmsb).fit().into(iv_image);
                    } else {
                        Picasso.with(getContext()).load("https:" + data.getThumb()).fit().into(iv_image);

                    }
                }
                if (iv_image1 != null) {
                    if (data.getStatus().equals("UPLOADED")) {

                        Picasso.with(getContext()).load(R.drawable.zmz).fit()
                                .into(iv_image1);
                    } else if (data.getStatus().equals("FAIL")) {

                        Picasso.with(getContext()).load(R.drawable.zmsb).fit().into(iv_image1);
                    } else {
                        Picasso.with(getContext()).load("https:" + data.getThumb()).fit().into(iv_image1);
                        // Only the thumbnail case sets image alpha, to 100 out of 255, which dims
                        // the side image. The drawable cases leave the alpha as it was.
                        iv_image1.setImageAlpha(100);
                    }
                }
                if (iv_image2 != null) {
                    if (data.getStatus().equals("UPLOADED")) {

                        Picasso.with(getContext()).load(R.drawable.zmz).fit()
                                .into(iv_image2);
                    } else if (data.getStatus().equals("FAIL")) {

                        Picasso.with(getContext()).load(R.drawable.zmsb).fit().into(iv_image2);
                    } else {
                        Picasso.with(getContext()).load("https:" + data.getThumb()).fit().into(iv_image2);
                        iv_image2.setImageAlpha(100);

                    }
                }
            }
            // Among the text views checked here, only tv_title is looked up with $ in the
            // constructors, so the other checks skip any view still unassigned.
            if (tv_title != null) {
                tv_title.setText(data.getFilename());
            }

            if (tv_length != null) {
                tv_length.setVisibility(View.GONE);
            }
            if (tv_like != null) {
                tv_like.setText(data.getFavoriteNum() + "");
            }
            if (tv_num != null) {
                tv_num.setText(data.getPlayNum() + "");
            }
            if (tv_time != null) {
                // The upload time is formatted with the pattern "MM-dd", so only the month and day
                // are shown.
                tv_time.setText(TimeUtils.changeMS2Time(data.getUploadTime(), "MM-dd"));
            }
        }


    }

}
