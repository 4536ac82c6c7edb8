/*
 * Hosts one content fragment chosen by a FragmentType passed in the launching intent, and receives
 * INppView callbacks. onCreate reads the type, plus an AlbumBean for the album case, before
 * handing off to the base class. initView then sets the title bar and swaps the matching fragment
 * into fragment_container. The create-album, delete-album and create-directory callbacks rerun
 * initView, which builds a fresh fragment and replaces the one on screen.
 */
package com.galtarel.jssq.module.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galtarel.jssq.FragmentType;
import com.galtarel.jssq.R;
import com.galtarel.jssq.module.base.BaseActivity;
import com.galtarel.jssq.module.base.BaseFragment;
import com.galtarel.jssq.module.model.AlbumBean;
import com.galtarel.jssq.module.model.DiretoryBean;
import com.galtarel.jssq.module.model.NppBean;
import com.galtarel.jssq.module.model.UserBean;
import com.galtarel.jssq.module.presenter.NppPresenter;
import com.galtarel.jssq.module.ui.control.LuZhiPptFragment;
import com.galtarel.jssq.module.view.INppView;
import com.galtarel.jssq.utils.SharePrefHelper;
import com.galtarel.jssq.utils.UiUtils;

import java.util.List;

public class NppListActivity extends BaseActivity implements View.OnClickListener, INppView {

    FragmentType type;
    FrameLayout fragment_container;
    AlbumBean albumBean;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_npplist;
    }

    @Override
    protected void findView() {
        fragment_container = (FrameLayout) findViewById(R.id.fragment_container);
        iv_shangchuan = (ImageView) findViewById(R.id.iv_shangchuan);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Intent intent = getIntent();
        // type and albumBean are assigned before super.onCreate, so they are already set when the
        // base class's creation work runs. initView switches on type and throws a
        // NullPointerException if the "type" extra is missing.
        type = (FragmentType) intent.getSerializableExtra("type");
        if (type == FragmentType.ALBUM) {
            albumBean = intent.getParcelableExtra("album");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        int userId = getIntent().getIntExtra("userId", -1);

        // Each case sets the header and places one fragment, and PPT also shows the upload icon.
        // ALBUM with no album extra sets nothing and leaves the container empty, as does any type
        // not listed here.
        switch (type) {
            case PPT:
                iv_shangchuan.setVisibility(View.VISIBLE);
                iv_shangchuan.setOnClickListener(this);
                ib_right.setImageResource(R.drawable.chuangjianzhuanji);
                tv_center.setText("我的PPT");
                transferFragment(new LuZhiPptFragment(this, "record"));
                break;
            case ALBUM:
                if (albumBean != null) {
                    tv_center.setText(albumBean.getTitle());
                    transferFragment(new AlbumFragment(this, albumBean));
                }
                break;
            case ZHUANJI:
                ib_right.setImageResource(R.drawable.chuangjianzhuanji);
                tv_center.setText("专辑一");
                // The user handed to the publish fragment is the object stored in shared
                // preferences under "userBean". getInstance is called first with this context, and
                // its return value is not used.
                SharePrefHelper.getInstance(this);
                UserBean userBean = (UserBean) SharePrefHelper.getAsObject("userBean");
                transferFragment(new FabuFragment(this, userBean, "second"));
                break;
        }

        // These listeners are attached whatever the type, so ib_right and tv_right route to
        // onClick in every case.
        ib_right.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        iv_shangchuan.setOnClickListener(this);
    }


    /**
     * Replaces whatever fragment is in fragment_container and records the swap on the back stack.
     * Any exception from the transaction is caught and dropped, so a failed swap leaves the
     * previous fragment on screen with no message.
     */
    private void transferFragment(BaseFragment fragment) {
        FragmentTransaction trasection = getSupportFragmentManager().beginTransaction();
        try {
            trasection.replace(R.id.fragment_container, fragment);
            trasection.addToBackStack(null);
            trasection.commit();
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        new NppPresenter(this, this);
        switch (v.getId()) {
        }
    }

    /**
     * Finishes the activity directly rather than popping the back stack, so fragments stacked by
     * repeated initView calls are never revisited with the back key.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void doGetNpp(List<NppBean> nppBeens, boolean loadMore) {

    }

    @Override
    public void doCreateAlbum(AlbumBean albumBean) {
        initView();
    }

    @Override
    public void doGetNppInfo(NppBean nppbean) {

    }

    @Override
    public void doGetAlbum(List<AlbumBean> albumBeen) {

    }

    @Override
    public void doGetLunBoNpp(List<NppBean> nppBeens, boolean isLunBo) {

    }

    /**
     * After a delete a toast is shown, and initView rebuilds the header and puts a newly created
     * fragment in place of the shown one.
     */
    @Override
    public void doDeleteAlbum() {
        UiUtils.Toast(this, "清除成功");
        initView();

    }

    @Override
    public void doDeleteNpp() {

    }

    @Override
    public void doPosition(int position, String lable) {

    }

    @Override
    public void showFailedError(int code, String info) {

    }

    @Override
    public void onEmptyOrNull() {

    }

    @Override
    public void onProgress(long current, long total, boolean done) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void doCreatePptDir(DiretoryBean diretoryBean) {
        initView();
    }

    /**
     * Closes any dialog left open through UiUtils once the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UiUtils.hideDialog();
    }

}
