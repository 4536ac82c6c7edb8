/*
 * Shows two tabs in a ViewPager, one holding a FabuFragment and one a FabuAlbumFragment, both
 * built with the saved userBean and the string "first". onCreateView binds the views and calls
 * initView, which rebuilds the fragment list, installs the pager adapter and wires the two title
 * views. Tapping a title or swiping to a page applies the same colors and indicator visibility, so
 * the header follows the page shown. The adapter is notified again on resume.
 */
package com.galtarel.jssq.module.ui.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtarel.jssq.R;
import com.galtarel.jssq.module.model.UserBean;
import com.galtarel.jssq.utils.SharePrefHelper;

import java.util.ArrayList;
import java.util.List;

public class MyFaBuFragment extends Fragment implements View.OnClickListener {

    ViewPager vp_fb;
    TextView tv_fabu, tv_zj;
    View v_zj,v_fb;
    MyViewPagerAdapter adapter;
    private List<Fragment> fragments = new ArrayList<>();
    boolean isfirst = true;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fabu, container, false);
        tv_fabu = (TextView) view.findViewById(R.id.tv_fabu);
        tv_zj = (TextView) view.findViewById(R.id.tv_zj);
        vp_fb = (ViewPager) view.findViewById(R.id.vp_my);
        v_zj = view.findViewById(R.id.v_zj);
        v_fb = view.findViewById(R.id.v_fb);
        // On a rebuilt view the adapter from the previous view still exists, so it is notified
        // before initView replaces it.
        if (adapter != null) {

            adapter.notifyDataSetChanged();
        }
        initView();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }



    private void initView() {
        // The same list object is reused, so clearing it first keeps the pager at two pages when
        // the view is created again.
        fragments.clear();
        fragments.add(new FabuFragment(getActivity(), (UserBean)SharePrefHelper.getInstance(getContext()).getAsObject
                ("userBean"), "first"));

        fragments.add(new FabuAlbumFragment(getActivity(), (UserBean)SharePrefHelper.getInstance(getContext()).getAsObject
                ("userBean"), "first"));
        String[] titles = {"我的发布", "我的专辑" };
        // The child manager is used because the pages are nested inside this fragment.
        FragmentManager fragmentManager = getChildFragmentManager();
        adapter = new MyViewPagerAdapter(fragmentManager, titles, fragments);
        vp_fb.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        tv_zj.setOnClickListener(this);
        tv_fabu.setOnClickListener(this);
        vp_fb.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 highlights the first title and shows v_fb; any other page highlights the
                // second title and shows v_zj.
                if (position == 0) {
                    tv_zj.setTextColor(getContext().getResources().getColor(R.color.text_fb));
                    tv_fabu.setTextColor(getContext().getResources().getColor(R.color.cpb_red_dark));
                    v_zj.setVisibility(View.GONE);
                    v_fb.setVisibility(View.VISIBLE);
                }else {
                    tv_fabu.setTextColor(getContext().getResources().getColor(R.color.text_fb));
                    tv_zj.setTextColor(getContext().getResources().getColor(R.color.cpb_red_dark));
                    v_zj.setVisibility(View.VISIBLE);
                    v_fb.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_fabu:
                // setCurrentItem also fires onPageSelected when the page changes, which applies
                // the same styling.
                vp_fb.setCurrentItem(0);
                tv_zj.setTextColor(getContext().getResources().getColor(R.color.text_fb));
                tv_fabu.setTextColor(getContext().getResources().getColor(R.color.cpb_red_dark));
                v_zj.setVisibility(View.GONE);
                v_fb.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_zj:
                vp_fb.setCurrentItem(1);
                tv_fabu.setTextColor(getContext().getResources().getColor(R.color.text_fb));
                tv_zj.setTextColor(getContext().getResources().getColor(R.color.cpb_red_dark));
                v_zj.setVisibility(View.VISIBLE);
                v_fb.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Keeps the titles array and fragment list it is given without copying, so changes to the
     * outer list appear after notifyDataSetChanged.
     */
    public class MyViewPagerAdapter extends FragmentPagerAdapter {

        private String[] titles;
        private List<Fragment> fragments;

        public MyViewPagerAdapter(FragmentManager fm, String[] titles, List<Fragment> fragments) {
            super(fm);
            this.titles = titles;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // The position must be below fragments.size().
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // titles must have at least as many entries as fragments, or this lookup runs past the
            // array.
            return titles[position];
        }

        @Override
        public int getCount() {
            // When the flag is set, the next getCount clears it and fires one extra
            // notifyDataSetChanged.
            if (doNotifyDataSetChangedOnce) {
                doNotifyDataSetChangedOnce = false;
                this.notifyDataSetChanged();
            }
            return fragments.size();
        }
    }

    /**
     * Read and cleared by the adapter's getCount.
     */
    private boolean doNotifyDataSetChangedOnce = false;


}
