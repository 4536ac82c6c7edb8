/*
 * Sends network requests for slide decks (`PptBean`), directories, recordings (`NppBean`) and live
 * rooms, and passes the parsed results to a view interface. The three constructors fill
 * `iPptView`, `iLiveRoomView` or both, so callers must use one that supplies the view a method
 * reports to. Nearly every request goes through `LeoHttp` with a `LeoCallBack`: `onSuccess`
 * forwards data to the view, and `onFailure` either calls `showFailedError`, shows a toast, or
 * does nothing. `postCreateNpp` instead subscribes to an Rx stream from `ServiceFactory`.
 * Caller-supplied values such as `loadMore`, `position` or a `PptBean` are captured in the
 * callbacks and returned unchanged.
 */
package com.galtarel.jssq.module.presenter;

import android.content.Context;

import com.yuan.leopardkit.LeopardHttp;
import com.galtarel.jssq.module.model.DiretoryBean;
import com.galtarel.jssq.module.model.EmptyBean;
import com.galtarel.jssq.module.model.LiveRoomBean;
import com.galtarel.jssq.module.model.NppBean;
import com.galtarel.jssq.module.model.PptBean;
import com.galtarel.jssq.module.net.LeoCallBack;
import com.galtarel.jssq.module.net.LeoHttp;
import com.galtarel.jssq.module.net.RxSubscribe;
import com.galtarel.jssq.module.net.ServiceFactory;
import com.galtarel.jssq.module.view.ILiveRoomView;
import com.galtarel.jssq.module.view.IPptView;
import com.galtarel.jssq.utils.UiUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PptPresenter {
    Context context;
    IPptView iPptView;
    /**
     * Null unless the presenter was built with a constructor taking `ILiveRoomView`; the live-room
     * methods call it directly.
     */
    ILiveRoomView iLiveRoomView;

    public PptPresenter(Context context, IPptView iPptView) {
        this.context = context;
        this.iPptView = iPptView;
    }

    public PptPresenter(Context context, IPptView iPptView, ILiveRoomView iLiveRoomView) {
        this.context = context;
        this.iPptView = iPptView;
        this.iLiveRoomView = iLiveRoomView;
    }

    public PptPresenter(Context context, ILiveRoomView iLiveRoomView) {
        this.context = context;
        this.iLiveRoomView = iLiveRoomView;
    }


    /**
     * Caching is switched on through a class-level call before the list request. `loadMore` plays
     * no part in the request; it is only passed back to `doGetPpt` alongside the data.
     */
    public void getPpt(String url, Map<String, Object> params, final boolean loadMore) {
        LeopardHttp.setUseCache(true);
        LeoHttp.getInstance(context).getList(url, params, PptBean.class, new LeoCallBack<List<PptBean>>() {
            @Override
            public void onSuccess(List<PptBean> data) {
                iPptView.doGetPpt(data, loadMore);
            }

            @Override
            public void onSuccessEmptyOrNull() {

            }

            @Override
            public void onFailure(int error, String msg) {
                iPptView.showFailedError(error, msg);
            }
        });
    }


    public void getDiretory(String url, Map<String, Object> params) {
        // Unlike `getPpt`, no cache call is made here, and an empty result reaches the view not at
        // all.
        LeoHttp.getInstance(context).getList(url, params, DiretoryBean.class, new LeoCallBack<List<DiretoryBean>>() {
            @Override
            public void onSuccess(List<DiretoryBean> data) {
                iPptView.doGetDiretory(data);
            }

            @Override
            public void onSuccessEmptyOrNull() {

            }

            @Override
            public void onFailure(int error, String msg) {
                iPptView.showFailedError(error, msg);
            }
        });
    }

    public void postCreateNpp(String url, Map<String, Object> params, final PptBean pptBean) {
        // Errors from the Rx path carry only a message, so the view gets error code 0.
        ServiceFactory.INSTANCE(context).postCreateNpp(url, params).subscribe(new RxSubscribe<NppBean>() {
            @Override
            protected void _onNext(NppBean nppBean) {
                iPptView.doCreateNpp(nppBean, pptBean);
            }

            @Override
            protected void _onError(String message) {
                iPptView.showFailedError(0, message);
            }
        });
    }

    public void postCreateNppForPPt(String url, Map<String, Object> params, final PptBean pptBean) {
        // Takes the same inputs as `postCreateNpp` but goes through `LeoHttp` and reports through
        // `doCreateNppForPpt`, passing the original `pptBean` back.
        LeoHttp.getInstance(context).post(url, params, NppBean.class, new LeoCallBack<NppBean>() {
            @Override
            public void onSuccess(NppBean data) {
                iPptView.doCreateNppForPpt(data, pptBean);
            }

            @Override
            public void onSuccessEmptyOrNull() {

            }

            @Override
            public void onFailure(int error, String msg) {
                iPptView.showFailedError(error, msg);
            }
        });
    }

    public void getAllLiveRoom(Map<String, Object> params) {
        // Requires `iLiveRoomView`. Failures are shown as a toast instead of being sent to the
        // view.
        LeoHttp.getInstance(context).getList("/api/npp/getAllRoom", params, LiveRoomBean.class, new LeoCallBack<List<LiveRoomBean>>() {
            @Override
            public void onSuccess(List<LiveRoomBean> data) {
                iLiveRoomView.doGetLiveRoom(data);
            }

            @Override
            public void onSuccessEmptyOrNull() {

            }

            @Override
            public void onFailure(int error, String msg) {
                UiUtils.Toast(context, msg);
            }
        });
    }

    public void postCreateLiveRoom(Map<String, Object> params) {
        // Create and update share the `doCreateLiveRoom` view callback, so the view handles both
        // outcomes the same way.
        LeoHttp.getInstance(context).post("/api/npp/addLiveRoom", params, LiveRoomBean.class, new LeoCallBack<LiveRoomBean>() {
            @Override
            public void onSuccess(LiveRoomBean data) {
                iLiveRoomView.doCreateLiveRoom(data);
            }

            @Override
            public void onSuccessEmptyOrNull() {

            }

            @Override
            public void onFailure(int error, String msg) {
                iLiveRoomView.showFailedError(error, msg);
            }
        });
    }

    public void postUpdateLiveRoom(Map<String, Object> params) {
        // The endpoint string is used exactly as written; only the path differs from
        // `postCreateLiveRoom`.
        LeoHttp.getInstance(context).post("/api/npp/uodateLiveRoom", params, LiveRoomBean.class, new LeoCallBack<LiveRoomBean>() {
            @Override
            public void onSuccess(LiveRoomBean data) {
                iLiveRoomView.doCreateLiveRoom(data);
            }

            @Override
            public void onSuccessEmptyOrNull() {

            }

            @Override
            public void onFailure(int error, String msg) {
                iLiveRoomView.showFailedError(error, msg);
            }
        });
    }

    public void postAddLive(Map<String, Object> params) {
    }

    public void getNppByLiveKey(Map<String, Object> params) {
    }


    public void postDeleteRoom(Map<String, Object> params, final int position) {
        // The response body is ignored; the captured `position` tells the view which row to
        // remove. Failures are shown as a toast.
        LeoHttp.getInstance(context).post("/api/npp/deleteLiveRoom", params, String.class, new LeoCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                iLiveRoomView.doDeleteLiveRoom(position);
            }

            @Override
            public void onSuccessEmptyOrNull() {

            }

            @Override
            public void onFailure(int error, String msg) {
                UiUtils.Toast(context, msg);
            }
        });
    }

    public void postEditPpt(Map<String, Object> params) {
        // The response is parsed as a plain `Object` and discarded; only success or failure
        // matters.
        LeoHttp.getInstance(context).post("api/ppt/updateFilename", params, Object.class, new LeoCallBack<Object>() {
            @Override
            public void onSuccess(Object data) {
                iPptView.doEditPptSucess();
            }

            @Override
            public void onSuccessEmptyOrNull() {

            }

            @Override
            public void onFailure(int error, String msg) {
                iPptView.showFailedError(error, msg);
            }
        });
    }

    public void deletePpt(Map<String, Object> params) {
        LeoHttp.getInstance(context).post("/api/ppt/delete", params, String.class, new LeoCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                iPptView.doDeletePptSucess();
            }

            @Override
            public void onSuccessEmptyOrNull() {

            }

            @Override
            public void onFailure(int error, String msg) {
                iPptView.showFailedError(error, msg);
            }
        });
    }

    public void postEditDiretory(Map<String, Object> params) {
        // Despite the method name, the request posts to the directory delete endpoint and reports
        // `doEditDeleteSucess`.
        LeoHttp.getInstance(context).post("/api/ppt/directory/delete", params, EmptyBean.class, new LeoCallBack<EmptyBean>() {
            @Override
            public void onSuccess(EmptyBean data) {
                iPptView.doEditDeleteSucess();
            }

            @Override
            public void onSuccessEmptyOrNull() {

            }

            @Override
            public void onFailure(int error, String msg) {
                iPptView.showFailedError(error, msg);
            }
        });
    }

    public void deleteDiretory(Map<String, Object> params) {
    }


    public void downLoadPpt(String zipURL, String path, String filename, final PptBean pptBean) {
    }

    public void getNppByNppId(Map<String, Object> params, final boolean throughNet) {
    }

    /**
     * Fetches the deck with the given id and hands it to `getNppById` together with the caller's
     * `nppBean` and `throghNet`, so the view receives the recording and its deck at once. Failures
     * are silent and the view gets no call.
     */
    private void getPptByPptId(int pptId, final NppBean nppBean, final boolean throghNet) {
        Map<String, Object> params = new HashMap<>();
        params.put("pptId", pptId);
        LeoHttp.getInstance(context).get("api/ppt", params, PptBean.class, new LeoCallBack<PptBean>() {
            @Override
            public void onSuccess(PptBean data) {
                iPptView.getNppById(nppBean, throghNet, data);
            }

            @Override
            public void onSuccessEmptyOrNull() {

            }

            @Override
            public void onFailure(int error, String msg) {
            }
        });
    }

    public void movePptToDir(String url, Map<String, Object> params) {
    }


    public void settingFace(String url, Map<String, Object> params) {
        // No outcome is reported anywhere; the result of the post is dropped.
        LeoHttp.getInstance(context).post(url, params, String.class, new LeoCallBack<String>() {
            @Override
            public void onSuccess(String data) {

            }

            @Override
            public void onSuccessEmptyOrNull() {

            }

            @Override
            public void onFailure(int error, String msg) {

            }
        });
    }

    public void postCreatePptDir(String url, Map<String, Object> params) {
        // Only success reaches the view; a failed directory creation produces no feedback.
        LeoHttp.getInstance(context).post(url, params, DiretoryBean.class, new LeoCallBack<DiretoryBean>() {
            @Override
            public void onSuccess(DiretoryBean data) {
                iPptView.doCreatePptDir(data);
            }

            @Override
            public void onSuccessEmptyOrNull() {

            }

            @Override
            public void onFailure(int error, String msg) {

            }
        });
    }

    public void makePptPrivate(String url, Map<String, Object> params) {
        // `makePptPrivate` and `makePptPublic` run the same request code. What changes is decided
        // entirely by the caller's url and params, and both report `doMakeSucess`.
        LeoHttp.getInstance(context).post(url, params, NppBean.class, new LeoCallBack<NppBean>() {
            @Override
            public void onSuccess(NppBean data) {
                iPptView.doMakeSucess();
            }

            @Override
            public void onSuccessEmptyOrNull() {

            }

            @Override
            public void onFailure(int error, String msg) {

            }
        });

    }

    public void makePptPublic(String url, Map<String, Object> params) {
        LeoHttp.getInstance(context).post(url, params, NppBean.class, new LeoCallBack<NppBean>() {
            @Override
            public void onSuccess(NppBean data) {
                iPptView.doMakeSucess();
            }

            @Override
            public void onSuccessEmptyOrNull() {

            }

            @Override
            public void onFailure(int error, String msg) {

            }
        });

    }

    public void doCollectPpt(String url, Map<String, Object> params, final int position) {
        // `position` is passed back so the view can mark that item; failures leave the view
        // unchanged.
        LeoHttp.getInstance(context).post(url, params, String.class, new LeoCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                iPptView.doCollect(position);
            }

            @Override
            public void onSuccessEmptyOrNull() {

            }

            @Override
            public void onFailure(int error, String msg) {

            }
        });
    }

    public void doCancleCollectPpt(String url, Map<String, Object> params, final int position) {
        // Mirrors `doCollectPpt` but reports `doCancleCollect`.
        LeoHttp.getInstance(context).post(url, params, String.class, new LeoCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                iPptView.doCancleCollect(position);
            }

            @Override
            public void onSuccessEmptyOrNull() {

            }

            @Override
            public void onFailure(int error, String msg) {

            }
        });
    }

    public void getPptStatu(String url, Map<String, Object> map, final int position) {
        // The response is read as a raw `Map`. The cast to `boolean` unboxes `isFavorite`, so it
        // must be present as a Boolean or `onSuccess` throws.
        LeoHttp.getInstance(context).get(url, map, Map.class, new LeoCallBack<Map>() {
            @Override
            public void onSuccess(Map data) {
                iPptView.getPptStatus((boolean) data.get("isFavorite"), position);
            }

            @Override
            public void onSuccessEmptyOrNull() {

            }

            @Override
            public void onFailure(int error, String msg) {

            }
        });

    }



    public void postPptLook(String url, Map<String, Object> mapnum) {
        // A request whose result is never read; every callback is empty.
        LeoHttp.getInstance(context).post(url, mapnum, Object.class, new LeoCallBack<Object>() {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onSuccessEmptyOrNull() {

            }

            @Override
            public void onFailure(int error, String msg) {

            }
        });
    }

    public void addLive(Map<String, Object> map) {
        // All three outcomes hide the `UiUtils` dialog, so it does not stay open whatever the
        // server returns. Only success reaches `iLiveRoomView`, and a failure shows its message as
        // a toast.
        LeoHttp.getInstance(context).post("api/npp/addLive", map, LiveRoomBean.class, new LeoCallBack<LiveRoomBean>() {
            @Override
            public void onSuccess(LiveRoomBean data) {
                UiUtils.hideDialog();
                iLiveRoomView.addLive(data);
            }

            @Override
            public void onSuccessEmptyOrNull() {
                UiUtils.hideDialog();
            }

            @Override
            public void onFailure(int error, String msg) {
                UiUtils.hideDialog();
                UiUtils.Toast(context, msg.toString());
            }
        });
    }
}
