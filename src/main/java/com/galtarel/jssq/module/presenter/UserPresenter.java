/*
 * Drives the login, registration, password-reset, third-party login and profile-edit screens by
 * sending requests through LeoHttp and reporting results to a view. Each login path follows the
 * same chain: it stores the logged-in flag, builds a SelfBean from the returned access token and
 * user id and saves it under "selfBean", then GETs /api/user and saves the profile under
 * "userBean" before calling transfer on the login view. The constructor used decides which view is
 * set and leaves the other view field null. So the login-screen methods need the first
 * constructor, and updateImage and postUserSet need the second.
 */
package com.galtarel.jssq.module.presenter;

import android.content.Context;
import android.os.Handler;

import com.orhanobut.logger.Logger;
import com.galtarel.jssq.EditType;
import com.galtarel.jssq.module.model.SelfBean;
import com.galtarel.jssq.module.model.UserBean;
import com.galtarel.jssq.module.net.LeoCallBack;
import com.galtarel.jssq.module.net.LeoHttp;
import com.galtarel.jssq.module.net.LeoProgress;
import com.galtarel.jssq.module.net.NetApi;
import com.galtarel.jssq.module.view.IUserLoginView;
import com.galtarel.jssq.module.view.IUserSetView;
import com.galtarel.jssq.utils.PackageInfoTool;
import com.galtarel.jssq.utils.SharePrefHelper;
import com.galtarel.jssq.utils.UiUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UserPresenter implements NetApi {

    /**
     * Set only by the first constructor. Read by login, resetPw, getResetPwCode and loginByThird,
     * and by getUserInfo only when userId is -1 and shouldTransfer is true.
     */
    IUserLoginView userLoginView;
    /**
     * Set only by the second constructor; read by updateImage and postUserSet.
     */
    IUserSetView userSetView;

    Context context;

    public UserPresenter(Context context, IUserLoginView userLoginView) {
        this.userLoginView = userLoginView;
        this.context = context;
    }

    public UserPresenter(Context context, IUserSetView userSetView) {
        this.userSetView = userSetView;
        this.context = context;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the presenter, and
     * login posts its follow-up work through it.
     */
    Handler mHandler = new Handler();

    /**
     * 登录
     */
    public void login() {
        userLoginView.showLoading();

        final Map<String, Object> map = new HashMap<>();
        map.put("account", userLoginView.getUserName());
        map.put("password", userLoginView.getPassword());
        // Each request map this class builds for login, verification codes and profile fetches
        // carries the same fixed enterpriseId 82.
        map.put("enterpriseId", 82);

        LeoHttp.getInstance(context).post("/api/login", map, UserBean.class, new LeoCallBack<UserBean>() {

            @Override
            public void onSuccess(final UserBean userBean) {
                Logger.d("access token received");
                // The session is saved and the profile request started on mHandler's thread rather
                // than directly inside the network callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        SharePrefHelper.getInstance(context).put("logined", true);

                        SelfBean selfBean = new SelfBean();
                        selfBean.setAccessToken(userBean.getAccessToken());
                        selfBean.setUserId(userBean.getUserId());
                        // PackageInfoTool receives the new session here; loginByThird does the
                        // same, but the register path of resetPw does not.
                        PackageInfoTool.putUserInfo(selfBean);

                        SharePrefHelper.getInstance(context).put("selfBean", selfBean);

                        final Map<String, Object> map = new HashMap<>();
                        map.put("enterpriseId", 82);
                        // The view is told to transfer only after the profile arrives. If this
                        // request fails, the logged-in flag and selfBean are already saved but
                        // userBean is not.
                        LeoHttp.getInstance(context).get("/api/user", map, UserBean.class, new LeoCallBack<UserBean>() {
                            @Override
                            public void onSuccess(UserBean data) {
                                SharePrefHelper.getInstance(context).put("userBean", data);
                                userLoginView.transfer();
                                userLoginView.hideLoading();
                            }

                            @Override
                            public void onSuccessEmptyOrNull() {

                            }

                            @Override
                            public void onFailure(int code, String content) {
                                userLoginView.hideLoading();
                                UiUtils.Toast(context, content);
                            }
                        });
                    }
                });
            }

            // An empty login response makes no view call, so the loading state shown at the start
            // stays up.
            @Override
            public void onSuccessEmptyOrNull() {

            }

            @Override
            public void onFailure(int code, String content) {
                userLoginView.hideLoading();
                UiUtils.Toast(context, content.toString());
            }
        });
    }

    /**
     * 重置密码 或  注册
     *
     * @param isRegister 是否是注册
     */
    public void resetPw(final boolean isRegister) {
        userLoginView.showLoading();

        final Map<String, Object> map = new HashMap<>();
        map.put("phoneNumber", userLoginView.getUserName());
        map.put("code", userLoginView.getCode());
        map.put("newPassword", userLoginView.getPassword());
        map.put("enterpriseId", 82);

        String url;
        // Register and forgot-password send the same fields and differ only in the endpoint; the
        // username field is sent as the phone number.
        if (isRegister)
            url = "/api/register/validateVCAndUpdatePasswordForRegister";
        else
            url = "/api/login/validateVCAndUpdatePasswordForForgetPassword";

        LeoHttp.getInstance(context).post(url, map, UserBean.class, new LeoCallBack<UserBean>() {
            @Override
            public void onSuccess(UserBean data) {

                // Registration logs the user in straight away: stale cached beans are removed,
                // then the new token and user id are saved before the profile is fetched.
                if (isRegister) {
                    SharePrefHelper.getInstance(context).put("logined", true);
                    SharePrefHelper.getInstance(context).remove("selfBean");// 移除
                    SharePrefHelper.getInstance(context).remove("userBean"); // 移除

                    SelfBean selfBean = new SelfBean();
                    selfBean.setAccessToken(data.getAccessToken());
                    selfBean.setUserId(data.getUserId());

                    SharePrefHelper.getInstance(context).put("selfBean", selfBean);

                    final Map<String, Object> map = new HashMap<>();
                    map.put("enterpriseId", 82);
                    LeoHttp.getInstance(context).get("/api/user", map, UserBean.class, new LeoCallBack<UserBean>() {
                        @Override
                        public void onSuccess(UserBean data) {
                            SharePrefHelper.getInstance(context).remove("userBean"); // 移除
                            SharePrefHelper.getInstance(context).put("userBean", data);
                            userLoginView.transfer();
                            userLoginView.hideLoading();
                        }

                        @Override
                        public void onSuccessEmptyOrNull() {

                        }

                        @Override
                        public void onFailure(int code, String content) {
                            // This failure path closes the dialog through UiUtils.hideDialog
                            // instead of the view's hideLoading.
                            UiUtils.hideDialog();
                            UiUtils.Toast(context, content);
                        }
                    });

                } else {
                    // After a forgotten-password reset the local session is cleared and logined is
                    // set to false, so no token stays stored.
                    SharePrefHelper.getInstance(context).put("logined", false);
                    SharePrefHelper.getInstance(context).remove("selfBean");// 移除
                    SharePrefHelper.getInstance(context).remove("userBean"); // 移除
                    userLoginView.transfer();
                    userLoginView.hideLoading();

                }
            }

            @Override
            public void onSuccessEmptyOrNull() {

            }

            @Override
            public void onFailure(int code, String content) {
                userLoginView.hideLoading();
                UiUtils.Toast(context, content);
            }
        });
    }

    /**
     * 发送验证码（注册 或 忘记密码）
     * post
     */
    public void getResetPwCode(final Context context, boolean isRegister) {

        // The context parameter shadows the field, so both the LeoHttp instance and the toasts use
        // the caller's context; no loading state is shown for this request.
        final Map<String, Object> map = new HashMap<>();
        map.put("phoneNumber", userLoginView.getUserName());
        map.put("enterpriseId", 82);
        String s;
        if (isRegister)
            s = "register/sendVerificationCodeForRegister";
        else
            s = "login/sendVerificationCodeForForgetPassword";

        // Unlike the other paths in this class, this URL has no leading slash, for example
        // "api/register/sendVerificationCodeForRegister".
        LeoHttp.getInstance(context).post("api/" + s, map, String.class, new LeoCallBack<String>() {

            @Override
            public void onSuccess(String data) {
                userLoginView.getCodeSucess();
                UiUtils.Toast(context, "发送成功，请注意查收!!!");
            }

            // An empty body is handled the same as a body: both report success to the view and
            // show the toast.
            @Override
            public void onSuccessEmptyOrNull() {
                UiUtils.Toast(context, "发送成功，请注意查收!!!");
                userLoginView.getCodeSucess();
            }

            @Override
            public void onFailure(int code, String content) {
                UiUtils.Toast(context, content);
            }
        });
    }

    /**
     * @param userId         -1:表示个人
     * @param shouldTransfer
     */
    public void getUserInfo(final int userId, final boolean shouldTransfer) {
        final Map<String, Object> map = new HashMap<>();
        // With -1 no userId parameter is sent, which the Javadoc marks as the personal profile;
        // any other id is sent as userId.
        if (userId != -1)
            map.put("userId", userId);

        map.put("enterpriseId", 82);
        LeoHttp.getInstance(context).get("/api/user", map, UserBean.class, new LeoCallBack<UserBean>() {
            @Override
            public void onSuccess(UserBean data) {
                // Only the -1 result is cached under "userBean", and for other ids the response is
                // not used here. postUserSet passes shouldTransfer false, so it refreshes the
                // cache without touching the login view, which is null for a presenter built with
                // the set view.
                if (userId == -1) {
                    SharePrefHelper.getInstance(context).put("userBean", data);
                    if (shouldTransfer) {
                        userLoginView.transfer();
                        userLoginView.hideLoading();
                    }
                }
            }

            @Override
            public void onSuccessEmptyOrNull() {

            }

            @Override
            public void onFailure(int code, String content) {
                UiUtils.Toast(context, content);
            }
        });
    }


    /**
     * @param url      URL
     * @param filepath 路径
     * @param isHeader 是否是头像
     */
    public void updateImage(String url, final String filepath, final boolean isHeader) {
        // The upload is skipped with a toast when the path does not point at an existing file.
        File file = new File(filepath);
        if (!file.exists()) {
            UiUtils.Toast(context, "文件不存在");
            return;
        }
        Map<String, Object> description = new HashMap<>();
        LeoHttp.getInstance(context).uploadFile(url, file, description, String.class, new LeoProgress<String>() {
            @Override
            public void onProgress(long progress, long total, boolean done) {

            }

            @Override
            public void onSuccess(String data) {

            }

            // The view is updated only on this empty-body success; a success that carries a body
            // leaves the view unchanged.
            @Override
            public void onSuccessEmptyOrNull() {
                if (isHeader) { //头像
                    userSetView.setHeader(filepath);
                } else { //背影
                    userSetView.setBackgd(filepath);
                }
            }


            // Non-success codes arrive here and are shown as a toast.
            @Override
            public void onOtherCode(int code, String errorInfo) {
                UiUtils.Toast(context, errorInfo);
            }
        });
    }

    public void loginByThird(HashMap<String, Object> map, String type) {
        String url;
        // The type string is matched by substring, first "wechat" and then "qq", and anything else
        // goes to weibo. For example "qq_login" gives /tencent/qqAppLogin, and an unrecognised
        // type such as "other" gives /weibo/appLogin.
        if (type.contains("wechat"))
            url = "/api/wechat/appLogin";
        else if (type.contains("qq"))
            url = "/tencent/qqAppLogin";
        else
            url = "/weibo/appLogin";

        // The caller supplies the whole request map, including any enterprise id. No loading state
        // is shown here, though hideLoading is called after the profile arrives.
        LeoHttp.getInstance(context).post(url, map, SelfBean.class, new LeoCallBack<SelfBean>() {

            @Override
            public void onSuccess(SelfBean data) {
                SharePrefHelper.getInstance(context).put("logined", true);

                SelfBean selfBean = new SelfBean();
                selfBean.setAccessToken(data.getAccessToken());
                selfBean.setUserId(data.getUserId());

                PackageInfoTool.putUserInfo(selfBean);

                SharePrefHelper.getInstance(context).put("selfBean", selfBean);

                final Map<String, Object> map = new HashMap<>();
                map.put("enterpriseId", 82);
                LeoHttp.getInstance(context).get("/api/user", map, UserBean.class, new LeoCallBack<UserBean>() {
                    @Override
                    public void onSuccess(UserBean data) {
                        SharePrefHelper.getInstance(context).put("userBean", data);
                        userLoginView.transfer();
                        userLoginView.hideLoading();
                    }

                    @Override
                    public void onSuccessEmptyOrNull() {

                    }

                    @Override
                    public void onFailure(int code, String content) {
                        UiUtils.Toast(context, content);
                    }
                });
            }

            @Override
            public void onSuccessEmptyOrNull() {

            }

            @Override
            public void onFailure(int code, String content) {
                UiUtils.Toast(context, content);
            }
        });

    }

    /**
     * The caller's map must hold the key that the chosen EditType reads back on success: sex,
     * birthday, location, nickname or signature. A missing key makes map.get return null and
     * toString throw. The view shows the value that was sent, not one returned by the server.
     */
    public void postUserSet(String url, final Map<String, Object> map, final EditType type) {
        userSetView.showLoading();
        LeoHttp.getInstance(context).post(url, map, String.class, new LeoCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                userSetView.hideLoading();
                switch (type) {
                    case SEX:
                        userSetView.setSex(map.get("sex").toString());
                        break;
                    case BORTH:
                        // The birthday goes as "yyyyMMdd"; setBorth puts the dashes in.
                        userSetView.setBorth(map.get("birthday").toString());
                        break;
                    case LOCATION:
                        userSetView.setLocation(map.get("location").toString());
                        break;
                    case USERNAME:
                        userSetView.setUserName(map.get("nickname").toString());
                        break;
                    case DESCRIPTION:
                        userSetView.setDescription(map.get("signature").toString());
                        break;
                }
                // Refreshes the cached userBean after the edit without navigating; see
                // getUserInfo.
                getUserInfo(-1, false);
            }

            @Override
            public void onSuccessEmptyOrNull() {

            }

            @Override
            public void onFailure(int code, String content) {
                // The error goes to the view before the loading state is hidden.
                userSetView.showFailedError(code, content);
                userSetView.hideLoading();
            }
        });
    }
}
