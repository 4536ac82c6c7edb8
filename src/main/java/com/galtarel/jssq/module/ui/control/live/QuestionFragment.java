/*
 * Lists question messages in an EasyRecyclerView through a chatAdapter, with a header row showing
 * the online count. Each onCreateView builds a new layout manager, a new adapter and a new header,
 * so every new view starts with an empty list. The activity calls setAdapter to add messages and
 * setAcount to update the header.
 */
package com.galtarel.jssq.module.ui.control.live;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.galtarel.jssq.R;
import com.galtarel.jssq.adapter.chatAdapter;
import com.galtarel.jssq.module.model.MessageBean;

public class QuestionFragment extends Fragment {
    EasyRecyclerView recycleView;
    Context context;
    protected RecyclerArrayAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    TextView tv_count;

    @SuppressLint("ValidFragment")
    public QuestionFragment(Context context) {
        this.context = context;
    }

    @SuppressLint("ValidFragment")
    public QuestionFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The attached activity, also when the system rebuilt this fragment without one.
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_chat, null);
        recycleView = ((EasyRecyclerView) view.findViewById(R.id.recyclerView));
        // The adapter is built here, before the view is returned, so setAdapter works only after
        // the first onCreateView.
        initView();
        return view;
    }

    private void initView() {
        layoutManager = new LinearLayoutManager(context);
        recycleView.setLayoutManager(layoutManager);
        // A new adapter on each call drops the messages held by the previous one.
        adapter = new chatAdapter(context);
        adapter.addHeader(new RecyclerArrayAdapter.ItemView() {
            @Override
            public View onCreateView(ViewGroup parent) {
                View view = View.inflate(context, R.layout.text_view_count, null);
                // tv_count points at the header of the newest adapter.
                tv_count = (TextView) view.findViewById(R.id.tv_count);
                tv_count.setText(1+"人");
                return view;
            }

            @Override
            public void onBindView(View headerView) {

            }
        });
        recycleView.setAdapter(adapter);
    }

    public void setAdapter(MessageBean bean) {
        adapter.add(bean);
        // The list scrolls to the position getCount() - 1 so the newest question is in view.
        layoutManager.scrollToPosition(adapter.getCount() - 1);
        adapter.notifyDataSetChanged();
    }

    public void setAcount(int acount) {
        // Counts sent before the header is inflated are ignored, and the header keeps showing 1.
        if (tv_count != null) {
            tv_count.setText(acount + "人");
        }
    }
}
