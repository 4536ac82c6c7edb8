/*
 * Picks the row layout and holder from the FragmentType given at construction. For FABU, ALBUM and
 * USERHOT, view type 1 builds an NppViewHolder and any other type builds an AlbumViewHolder;
 * LIVEROOM builds a LiveRoomHolder. Each constructor stores only one callback, ILiveRoomView or
 * INppView, and leaves the other null, so the constructor must match the fragment type.
 */
package com.galtarel.jssq.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.galtarel.jssq.FragmentType;
import com.galtarel.jssq.R;
import com.galtarel.jssq.module.model.NppBean;
import com.galtarel.jssq.module.view.ILiveRoomView;
import com.galtarel.jssq.module.view.INppView;
import com.galtarel.jssq.module.view.IUnFabuMoreView;

public class NppAdapter extends RecyclerArrayAdapter<NppBean> {
    /**
     * Holds the holder built by the most recent OnCreateViewHolder call; that method returns
     * whatever this field holds after its switch.
     */
    BaseViewHolder holder1 = null;
    public static final int TYPE_HALF=2;
    public static final int TYPE_LONG=1;
    private static final int TYPE_FOUR=1;
    private static final int TYPE_FIV=2;
    public static final int TYPE_DEFAULT=3;
    Context context;
    FragmentType fragmentType;
    public interface ItemButtonClickListener{
        void onClick(View v,int positon);
    }
    ItemButtonClickListener itemButtonClickListener;
    ILiveRoomView iLiveRoomView;
    INppView iNppView;
    IUnFabuMoreView iUnFabuMoreView;
    /**
     * Leaves iNppView null, which suits LIVEROOM, since only LiveRoomHolder is built there.
     */
    public NppAdapter(Context context, FragmentType type,ILiveRoomView iLiveRoomView) {
        super(context);
        this.iLiveRoomView = iLiveRoomView;
        this.context = context;
        fragmentType = type;
    }

    public NppAdapter(Context context, FragmentType type,INppView iNppView) {
        super(context);
        this.iNppView = iNppView;
        this.context = context;
        fragmentType = type;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        int layout=R.layout.list_items_fabu;
        switch (fragmentType){
            case FABU:
            case ALBUM:
            case USERHOT:
                // Type 1 comes from getViewType for an item that is an NppBean.
                if (viewType==1) {
                    layout = R.layout.list_items_fabu;
                    holder1 = new NppViewHolder(parent, fragmentType, layout, iNppView);
                }else {
                    layout = R.layout.list_items_zhuanji;
                    holder1 = new AlbumViewHolder(parent, layout);
                }
                break;
            case LIVEROOM:
                layout=R.layout.list_items_live_room;
                holder1 = new LiveRoomHolder(parent, layout,iLiveRoomView);
                break;
        }
        return holder1;
    }
    public void setItemButtonClickListener(ItemButtonClickListener listener){
        this.itemButtonClickListener = listener;
    }

    @Override
    public int getViewType(int position) {
        if (fragmentType==FragmentType.HUODONG){
            // For HUODONG, big items get TYPE_LONG (1) and others get TYPE_HALF (2).
            return getItem(position).isBig()? TYPE_LONG:TYPE_HALF;
        }else if (fragmentType==FragmentType.FABU||fragmentType==FragmentType.ALBUM||fragmentType==FragmentType.USERHOT){
            // Items are typed NppBean, so instanceof is false only for a null item. Any non-null
            // item yields 1.
            return getItem(position) instanceof NppBean?1:2;
        }else {
            return TYPE_DEFAULT;
        }

    }
}
