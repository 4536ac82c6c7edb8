/*
 * Lays out chat messages in two row styles. getViewType compares each message's user id with the
 * id of the UserBean stored in shared preferences under "userBean". It picks list_items_me on a
 * match and list_items_other otherwise. ChatViewHolder then fills in the message text, the
 * nickname and the avatar.
 */
package com.galtarel.jssq.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.squareup.picasso.Picasso;
import com.galtarel.jssq.R;
import com.galtarel.jssq.module.model.MessageBean;
import com.galtarel.jssq.module.model.UserBean;
import com.galtarel.jssq.utils.SharePrefHelper;

public class chatAdapter extends RecyclerArrayAdapter<MessageBean> {
    private static final int ONE_TYPE = 1;
    private static final int TWO_TYPE = 2;
    int page;
    Context context;

    public chatAdapter(Context context) {
        super(context);
        this.context = context;
    }
    public chatAdapter(Context context, int page){
        super(context);
        this.page = page;
        this.context = context;
    }

    @Override
    public int getViewType(int position) {
        if (getItem(position) instanceof MessageBean) {
            MessageBean messageBean = getItem(position);
            // The returned instance is discarded; the stored user is then read through the static
            // getAsObject.
            SharePrefHelper.getInstance(context);
            UserBean userBean = (UserBean)SharePrefHelper.getAsObject("userBean");
            // A message whose user is null falls through to TWO_TYPE and is drawn as someone
            // else's message.
            if (messageBean.getUser() != null && messageBean.getUser().getUserId() == userBean.getUserId()){
                // message sent by the current user
                return ONE_TYPE;
            }else {
                return TWO_TYPE;
            }
        } else {
            // getItem is typed MessageBean, so this branch is reached only when the item at that
            // position is null.
            return TWO_TYPE;
        }
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        if (viewType == ONE_TYPE) {
            layout = R.layout.list_items_me;
        } else {
            layout = R.layout.list_items_other;
        }
        return new ChatViewHolder(parent, layout);
    }

    public class ChatViewHolder extends BaseViewHolder<MessageBean> {
        TextView tv_chat = $(R.id.tv_chat);
        ImageView cv_heard = $(R.id.cv_heard);
        TextView tv_name = $(R.id.tv_name);
        TextView tv_time;

        public ChatViewHolder(ViewGroup parent, int layout) {
            super(parent, layout);

        }

        @Override
        public void setData(MessageBean data) {
            super.setData(data);
            // A row missing its message, user or message body is left unbound, so a recycled view
            // keeps the text and avatar it showed before.
            if (data == null || data.getUser() == null ||data.getMessage() == null ){
                return;
            }
            tv_chat.setText(data.getMessage().getContent());
            tv_name.setText(data.getUser().getNickname());
            // The header URL gets "http:" prepended, so it is expected to be stored without a
            // scheme.
            Picasso.with(context).load("http:"+data.getUser().getHeaderUrl()).fit().into(cv_heard);
        }
    }
}
