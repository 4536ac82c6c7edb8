/*
 * Shows a chat list in an EasyRecyclerView through a chatAdapter, with a header row holding the
 * online count. The activity adds messages through setAdapter and updates the header through
 * setAcount. The adapter and its header are created once and kept. A later view creation in
 * onViewCreated reattaches that same adapter, so earlier messages stay visible.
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

public class MyFragment extends Fragment {
    EasyRecyclerView recycleView;

    Context context;
    /**
     * Created only while null, so it outlives the fragment's view.
     */
    protected RecyclerArrayAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Set when the header view is inflated and null until then.
     */
    TextView tv_count;
    /**
     * The header is added only on the first initView. A later view creation reuses that adapter,
     * header included.
     */
    boolean isFirst = true;
    @SuppressLint("ValidFragment")
    public MyFragment(Context context) {
        this.context = context;
    }

    @SuppressLint("ValidFragment")
    public MyFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The attached activity, also when the system rebuilt this fragment without one.
        context = getActivity();
        // Inflated without a parent; the fragment manager attaches the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_chat, null);
        recycleView = ((EasyRecyclerView) view.findViewById(R.id.recyclerView));

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        // context was set in onCreateView, whichever constructor built this fragment.
        layoutManager = new LinearLayoutManager(context);
        recycleView.setLayoutManager(layoutManager);
        if (adapter == null) {
            adapter = new chatAdapter(context);
        }
        recycleView.setAdapter(adapter);
        if (isFirst) {
            adapter.addHeader(new RecyclerArrayAdapter.ItemView() {
                @Override
                public View onCreateView(ViewGroup parent) {
                    View  view = null;
                    try {
                        // An inflation failure is caught, and the header then supplies a null
                        // view.
                        view = View.inflate(context, R.layout.text_view_count, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (view != null) {
                        tv_count = (TextView) view.findViewById(R.id.tv_count);
                        // The header starts at a count of 1 until setAcount is called.
                        tv_count.setText(1+"人");
                    }
                    return view;
                }

                @Override
                public void onBindView(View headerView) {

                }
            });
            isFirst = false;
        }
    }

    public void setAdapter(MessageBean bean) {
        // After adding, the list scrolls to the position getCount() - 1 so the newest message is
        // in view.
        adapter.add(bean);
        layoutManager.scrollToPosition(adapter.getCount() - 1);
        adapter.notifyDataSetChanged();
    }

    public void setAcount(int acount) {
        // A count that arrives before the header exists is dropped, and the header keeps showing
        // 1.
        if (tv_count != null) {
            tv_count.setText(acount + "人");
        }
    }
}
