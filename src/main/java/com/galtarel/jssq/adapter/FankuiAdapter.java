/*
 * Shows gallery-picked images followed by one trailing add cell. paths holds the chosen file paths
 * and chosen counts them. Tapping the add cell opens the picker, limited to the slots still free
 * under MAX_CHOOSE; the results are inserted and the list is refreshed. Each image cell's remove
 * button deletes its own path, decrements chosen and refreshes.
 */
package com.galtarel.jssq.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultSubscriber;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

import com.squareup.picasso.Picasso;
import com.galtarel.jssq.R;
import com.galtarel.jssq.utils.UiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FankuiAdapter extends RecyclerView.Adapter<FankuiAdapter.MyViewHolder> {
    private final LayoutInflater mLayoutInflater;
    Context context;
    /**
     * Kept equal to paths.size(): the picker callback and the remove button each update it
     * together with paths.
     */
    int chosen = 0;
    int MAX_CHOOSE = 9;
    public final List<String> paths = new ArrayList<>();//  存储选中的图片路径

    public FankuiAdapter(Context context) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mLayoutInflater.inflate(R.layout.list_items_fankui, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Positions below paths.size() are images. The one position equal to paths.size() is the
        // add cell, because getItemCount reports one extra item.
        if (position < paths.size()) {
            holder.ib_remove.setVisibility(View.VISIBLE);
            holder.iv_choosed.setClickable(false);
            Picasso.with(context).load(new File(paths.get(position))).fit().into(holder.iv_choosed);
        } else {
            holder.iv_choosed.setImageResource(R.drawable.add_btn_selector);
            holder.ib_remove.setVisibility(View.GONE);
            holder.iv_choosed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker is asked only for the remaining slots. With 3 already chosen it
                    // may return up to 9 - 3 = 6; at 9 the add cell stays visible but a tap does
                    // nothing.
                    if (chosen < MAX_CHOOSE) {
                        UiUtils.chooseImages(context, MAX_CHOOSE - chosen, new RxBusResultSubscriber<ImageMultipleResultEvent>() {
                            @Override
                            protected void onEvent(ImageMultipleResultEvent imageMultipleResultEvent) throws Exception {
                                for (int i = 0; i < imageMultipleResultEvent.getResult().size(); i++) {
                                    // Inserting at index i puts the new picks at the front, in
                                    // pick order. With paths [a, b] and picks [x, y], the result
                                    // is [x, y, a, b].
                                    paths.add(i,imageMultipleResultEvent.getResult().get(i).getOriginalPath());
                                }
                                chosen += imageMultipleResultEvent.getResult().size();
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The +1 is the add cell, so an empty selection still shows one cell.
        return paths.size() + 1;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_choosed;
        ImageButton ib_remove;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_choosed = (ImageView) itemView.findViewById(R.id.iv_choosed);
            ib_remove = (ImageButton) itemView.findViewById(R.id.ib_remove);
            ib_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's position equals its index in paths, because image cells always
                    // come before the add cell.
                    paths.remove(getPosition());
                    chosen--;
                    notifyDataSetChanged();
                }
            });
        }
    }
}
