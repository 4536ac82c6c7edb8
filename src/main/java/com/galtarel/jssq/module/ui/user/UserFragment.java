/*
 * Shows the signed-in user's profile (avatar, nickname, signature) on the personal-center tab and
 * opens other screens from its entries. When the view is created, initView wires the click
 * listeners and fills the views from the object cached under "userBean" in SharePrefHelper.
 * onResume runs only when such a cached user exists: it requests "/api/user" and, on success,
 * stores the returned bean under the same key and refreshes the views. The IUserLoginView methods
 * return null or do nothing.
 */
package com.galtarel.jssq.module.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.galtarel.jssq.EditType;
import com.galtarel.jssq.R;
import com.galtarel.jssq.module.model.UserBean;
import com.galtarel.jssq.module.net.LeoCallBack;
import com.galtarel.jssq.module.net.LeoHttp;
import com.galtarel.jssq.module.presenter.UserPresenter;
import com.galtarel.jssq.module.view.IUserLoginView;
import com.galtarel.jssq.utils.SharePrefHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 一级导航-个人中心
 */

public class UserFragment extends Fragment implements IUserLoginView, View.OnClickListener {
    UserPresenter userPresenter = new UserPresenter(getContext(), this);
    CircleImageView iv_header;
    TextView tv_username, tv_description, tv_fankui, tv_shouru, tv_jifen, tv_caogao, tv_setting, tv_lianxi;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        iv_header = (CircleImageView) view.findViewById(R.id.iv_header);
        tv_username = (TextView) view.findViewById(R.id.tv_username);
        tv_description = (TextView) view.findViewById(R.id.tv_description);
        tv_jifen = (TextView) view.findViewById(R.id.tv_description);
        tv_fankui = (TextView) view.findViewById(R.id.tv_fankui);
        tv_setting = (TextView) view.findViewById(R.id.tv_setting);
        tv_caogao = (TextView) view.findViewById(R.id.tv_caogao);
        tv_shouru = (TextView) view.findViewById(R.id.tv_ppt);
        tv_lianxi=(TextView)view.findViewById(R.id.tv_lianxi);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        // The entry listeners are set before the cache check, so they work even when no user is
        // cached. The avatar listener is set only after a user is found.
        tv_shouru.setOnClickListener(this);
        tv_caogao.setOnClickListener(this);
        tv_fankui.setOnClickListener(this);
        tv_setting.setOnClickListener(this);
        tv_lianxi.setOnClickListener(this);
        // An instance is obtained with this context before the static accessor is called; the same
        // pairing comes before every SharePrefHelper get and put in this file.
        SharePrefHelper.getInstance(getContext());
        userBean = (UserBean) SharePrefHelper.getAsObject("userBean");
        if (userBean == null) {
            return; // no user cached (its profile never arrived): nothing to show
        }
        Picasso.with(getContext()).load("http:" + userBean.getHeaderUrl()).fit().into(iv_header);
        tv_username.setText(userBean.getNickname());
        tv_description.setText(userBean.getSignature());
        iv_header.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Routes by view id. The avatar opens UserSetActivity and tv_ppt (held as tv_shouru) opens
        // MoneyWebActivity. The remaining entries open the support, feedback and settings screens.
        // Drafts, feedback and settings open with a fade transition.
        switch (view.getId()) {
            case R.id.iv_header:
                Intent intent = new Intent(getContext(), UserSetActivity.class);
                startActivity(intent);

                break;
            case R.id.tv_ppt:
                Intent moneyIntent = new Intent(getContext(), MoneyWebActivity.class);
                startActivity(moneyIntent);
                break;
            case R.id.tv_caogao:
                Intent draftIntent = new Intent(getContext(), UnFaBuActivity.class);
                startActivity(draftIntent);
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case R.id.tv_lianxi:
                Intent kefuIntent=new Intent(getContext(),KefuWebActivity.class);
                startActivity(kefuIntent);
                break;
            case R.id.tv_fankui:
                Intent feedbackIntent = new Intent(getContext(), EditActivityNew.class);
                // EditType.FANKUI tells EditActivityNew which form to show.
                feedbackIntent.putExtra("type", EditType.FANKUI);
                startActivity(feedbackIntent);
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                break;
            case R.id.tv_setting:
                Intent settingIntent = new Intent(getContext(), SettingActivity.class);
                startActivity(settingIntent);
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
        }
    }

    /**
     * This and the following interface callbacks return null or are empty, so presenter calls into
     * them have no effect here.
     */
    @Override
    public String getUserName() {
        return null;
    }

    @Override
    public String getCode() {
        return null;
    }

    @Override
    public String getPassword() {
        return null;
    }

    @Override
    public void getCodeSucess() {

    }

    @Override
    public void showFailedError(int code, String message) {

    }

    @Override
    public void onEmptyOrNull() {

    }

    @Override
    public void showLoading() {

    }


    @Override
    public void hideLoading() {

    }

    /**
     * First filled from the cache in initView, then replaced by the server's bean after each
     * successful refresh.
     */
    UserBean userBean;

    @Override
    public void transfer() {

    }

    @Override
    public void onProgress(long progress, long total, boolean done) {

    }

    @Override
    public void onResume() {
        SharePrefHelper.getInstance(getContext());
        // With no cached user no request is made, so the views keep whatever initView set.
        UserBean UserBeanCache = (UserBean) SharePrefHelper.getAsObject("userBean");
        if (UserBeanCache != null) {
            Map<String, Object> map = new HashMap<String, Object>();
            // Sent as the only query parameter of the profile request.
            map.put("enterpriseId", 82);
            LeoHttp.getInstance(getContext()).get("/api/user", map, UserBean.class, new LeoCallBack<UserBean>() {
                @Override
                public void onSuccess(UserBean userBeanNew) {
                    SharePrefHelper.getInstance(getContext());
                    // Saving the new bean means the next initView shows the refreshed profile
                    // without waiting for the network.
                    SharePrefHelper.put("userBean", userBeanNew);
                    userBean = userBeanNew;
                    String headUrl = userBean.getHeaderUrl();
                    int sex = userBean.getSex();
                    int ResId = R.drawable.icon_header_default_women;
                    // Only sex == 1 picks the male default avatar; any other value picks the
                    // female one. The chosen image is used only if loading the URL fails.
                    if (sex == 1) {
                        ResId = R.drawable.icon_header_default_man;
                    }
                    Picasso.with(getContext()).load("https:" + headUrl).error(ResId).centerCrop().fit().into(iv_header);
                    tv_username.setText(userBeanNew.getNickname());
                    // A null or empty signature is replaced by a prompt inviting the user to write
                    // one.
                    if (userBeanNew.getSignature() != null && !userBeanNew.getSignature().isEmpty()) {
                        tv_description.setText(userBeanNew.getSignature());
                    } else {
                        tv_description.setText("写点什么，让大家更了解你吧~~");
                    }

                }

                // Failures and empty replies are ignored, and the views keep their cached values.
                @Override
                public void onFailure(int statusCode, String content) {

                }

                @Override
                public void onSuccessEmptyOrNull() {

                }
            });
        }
        // super.onResume is called after the request is issued; the callback runs later.
        super.onResume();
    }


}
