/*
 * Presenter that sends network requests for npp items, albums and tags and hands each result to
 * one of two view interfaces. Every public method passes a caller-built parameter map through the
 * shared LeoHttp instance, or, for one update path, through a ServiceFactory observable.
 * Successful results go to INppView or IUploadView, while failures go either to the view's
 * showFailedError or to a toast. The two upload methods show a modal progress dialog kept in a
 * static field. Their progress callbacks update that dialog, and their success callbacks close it.
 */
package com.galtarel.jssq.module.presenter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.orhanobut.logger.Logger;
import com.galtarel.jssq.module.base.OnResultListener;
import com.galtarel.jssq.module.model.AlbumBean;
import com.galtarel.jssq.module.model.EmptyBean;
import com.galtarel.jssq.module.model.NppBean;
import com.galtarel.jssq.module.net.LeoCallBack;
import com.galtarel.jssq.module.net.LeoHttp;
import com.galtarel.jssq.module.net.LeoProgress;
import com.galtarel.jssq.module.net.ServiceFactory;
import com.galtarel.jssq.module.view.INppView;
import com.galtarel.jssq.module.view.IUploadView;
import com.galtarel.jssq.utils.UiUtils;
import com.galtarel.jssq.utils.file.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Subscriber;

/**
 * Holds no request state of its own: each call builds a fresh callback, so several requests can be
 * in flight at once.
 */
public class NppPresenter {
    Context context;
    /**
     * Set only by the three-argument constructor, so it stays null when the two-argument one is
     * used.
     */
    IUploadView iUploadView;
    /**
     * Static, so it is shared by every presenter instance: the most recent uploadNpp or uploadZip
     * call replaces it, and all progress callbacks write to whichever dialog is stored here at
     * that moment.
     */
    public static MaterialDialog dialog=null;
    private INppView nppView;
    /**
     * Use this constructor only with methods that never reach iUploadView. createTag, uploadNpp,
     * the one-argument updateNpp, postCreateNpp, editNpp and uploadZip all call it.
     */
    public NppPresenter(Context context, INppView nppView){
        this.context=context;
        this.nppView=nppView;

    }
    public NppPresenter(Context context, INppView nppView, IUploadView iUploadView){
        this.context=context;
        this.iUploadView=iUploadView;
        this.nppView=nppView;
    }
    /**
     * Sends the url exactly as given, with an empty parameter map. The list goes to doGetLunBoNpp
     * with the refresh flag always true.
     */
    public void getNpp(String url ){
        Map<String,Object> map=new HashMap<>();
        LeoHttp.getInstance(context).getList(url, map, NppBean.class, new LeoCallBack<List<NppBean>>() {
            @Override
            public void onSuccess(List<NppBean> data) {
                nppView.doGetLunBoNpp(data,true);
            }

            // An empty or null body is swallowed: the view gets no callback, so it keeps whatever
            // it showed before.
            @Override
            public void onSuccessEmptyOrNull() {

            }

            @Override
            public void onFailure(int code, String content) {
                nppView.showFailedError(code,content);
            }
        });
    }
    /**
     * Prefixes the path segment, so "hot" becomes "/api/npp/hot". The refresh flag is passed
     * through unchanged to doGetNpp, which receives it together with the list.
     */
    public void getNpp(String url, Map<String,Object> map, boolean refresh){
        url="/api/npp/"+url;
        LeoHttp.getInstance(context).getList(url, map, NppBean.class, new LeoCallBack<List<NppBean>>() {
            @Override
            public void onSuccess(List<NppBean> data) {
                nppView.doGetNpp(data,refresh);
            }

            @Override
            public void onSuccessEmptyOrNull() {

            }

            @Override
            public void onFailure(int code, String content) {
                nppView.showFailedError(code,content);
            }
        });
    }
    /**
     * Same flow as the three-argument getNpp, but the url is used without the "/api/npp/" prefix,
     * so the caller must supply the full path.
     */
    public void getFabuNpp(String url, Map<String,Object> map, boolean refresh){
        LeoHttp.getInstance(context).getList(url, map, NppBean.class, new LeoCallBack<List<NppBean>>() {
            @Override
            public void onSuccess(List<NppBean> data) {
                nppView.doGetNpp(data,refresh);
            }

            @Override
            public void onSuccessEmptyOrNull() {

            }

            @Override
            public void onFailure(int code, String content) {
                nppView.showFailedError(code,content);
            }
        });
    }
    /**
     * Fetches a list of albums from the caller's url and delivers it through doGetAlbum. Empty
     * results produce no callback.
     */
    public void getAlbum( String url, Map<String,Object> map){
        LeoHttp.getInstance(context).getList(url, map, AlbumBean.class, new LeoCallBack<List<AlbumBean>>() {
            @Override
            public void onSuccess(List<AlbumBean> data) {
                nppView.doGetAlbum(data);
            }

            @Override
            public void onSuccessEmptyOrNull() {

            }

            @Override
            public void onFailure(int code, String content) {
                nppView.showFailedError(code,content);
            }
        });
    }
    /**
     * Posts the map and expects a single AlbumBean back, which is handed to doCreateAlbum.
     */
    public void createAlbum(String url, Map<String,Object> map){
        LeoHttp.getInstance(context).post(url, map, AlbumBean.class, new LeoCallBack<AlbumBean>() {
            @Override
            public void onSuccess(AlbumBean data) {
                nppView.doCreateAlbum(data);
            }

            @Override
            public void onSuccessEmptyOrNull() {

            }

            @Override
            public void onFailure(int code, String content) {
                nppView.showFailedError(code,content);
            }
        });
    }
    /**
     * Needs both views: the Integer result goes to iUploadView, but errors go to nppView.
     */
    public void createTag(String url, Map<String,Object> map){
        LeoHttp.getInstance(context).post(url, map, Integer.class, new LeoCallBack<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                iUploadView.doCreateTag(data);
            }

            @Override
            public void onSuccessEmptyOrNull() {

            }

            @Override
            public void onFailure(int code, String content) {
                nppView.showFailedError(code,content);
            }
        });
    }
    public void uploadNpp( String filename, final String nppid) {
          // Captured here so that each progress tick can append to the log file kept for this
          // nppid.
          FileUtils fileUtils=FileUtils.getInstance(context);
        File file = new File(filename);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        // Modal dialog with a determinate range of 0 to 100 that the back button cannot close. Its
        // only button dismisses the dialog; it does not touch the request started below.
        dialog=new MaterialDialog.Builder(context)
                .title("文件上传中")
                .content("正在上传音频文件，请稍候...")
                .progress(false, 100, false)
                .cancelable(false)
                .positiveText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();

        // nppId travels as an extra form field beside the file, so the server can link the audio
        // to its npp.
        Map<String,Object> map=new HashMap<>();
        map.put("nppId", nppid);
            LeoHttp.getInstance(context).uploadFile("api/npp/uploadAudio", file, map, String.class, new LeoProgress<String>() {
            @Override
            public void onProgress(long progress, long total, boolean done) {
               // The float cast avoids integer division, which would yield 0 until the upload
               // finishes. For example, 512 of 2048 bytes gives 0.25 × 100 = 25.
               int progress2= (int) ((float)progress/total*100);
                if (progress2==200){
                    progress2=100;
                }
                 // Appends one line per progress callback, so a large upload writes many lines to
                 // the log for this nppid.
                 fileUtils.saveLog("上传音频的进度:"+progress2+"%\n",nppid);
                dialog.setProgress(progress2);

            }

            @Override
            public void onSuccess(String data) {
                dialog.dismiss();
                iUploadView.uploadSucess(data);
            }

            // An empty response still counts as success: the dialog closes and uploadSucess
            // receives an empty string.
            @Override
            public void onSuccessEmptyOrNull() {
                dialog.dismiss();
                iUploadView.uploadSucess("");
            }

            // A non-success status code goes to the upload view together with the server's error
            // text.
            @Override
            public void onOtherCode(int code, String errorInfo) {
                iUploadView.showFailedError(code,errorInfo);

            }


        });
    }
    /**
     * Wraps the observable-based overload with this presenter's own context and logs the outcome
     * under the map's nppId. That value is cast to String, so it must be a String or null.
     */
    public void updateNpp(final HashMap<String, Object> map){
        updateNpp(context, map, new OnResultListener<Object>() {
            @Override
            public void onSuccess(Object data) {
                FileUtils.getInstance(context).saveLog("更新npp成功",(String) map.get("nppId"));
                Logger.d("@@@@@@@@@16842798");
                iUploadView.updateSucess(android.R.attr.data);
            }

            @Override
            public void onFailure(String message) {
                // Logs the failure message before passing it on. The view always receives code 1
                // here, because the Rx path carries no status code.
                FileUtils.getInstance(context).saveLog("更新npp失败"+message,(String) map.get("nppId"));

                iUploadView.showFailedError(1,message);
            }
        });
    }
    /**
     * After a "修改成功" toast, the renamed album goes back through doCreateAlbum, so the view treats
     * it the same way as a newly created album.
     */
    public void renameAlbum( String url,Map<String,Object> map){
        LeoHttp.getInstance(context).post(url, map, AlbumBean.class, new LeoCallBack<AlbumBean>() {
            @Override
            public void onSuccess(AlbumBean data) {
                UiUtils.Toast(context, "修改成功");
                nppView.doCreateAlbum(data);
            }

            @Override
            public void onSuccessEmptyOrNull() {

            }

            @Override
            public void onFailure(int code, String content) {
                nppView.showFailedError(code,content);
            }
        });
    }
    /**
     * Only a failure reaches the view. Both success callbacks are empty, so the caller gets no
     * sign of completion.
     */
    public void moveNpp( String url,Map<String,Object> map){
        LeoHttp.getInstance(context).post(url, map, String.class, new LeoCallBack<String>() {
            @Override
            public void onSuccess(String data) {

            }
            @Override
            public void onSuccessEmptyOrNull() {

            }
            @Override
            public void onFailure(int code, String content) {
                nppView.showFailedError(code,content);
            }
        });
    }
    /**
     * Both success paths show the same "设置成功" toast whether or not a body came back, and the view
     * is not notified.
     */
    public void setAlbumFace( String url,Map<String,Object> map){
        LeoHttp.getInstance(context).post(url, map, String.class, new LeoCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                UiUtils.Toast(context, "设置成功");
            }

            @Override
            public void onSuccessEmptyOrNull() {
                UiUtils.Toast(context, "设置成功");
            }

            @Override
            public void onFailure(int code, String content) {
                nppView.showFailedError(code,content);
            }
        });
    }
    /**
     * Uses a fixed endpoint. Unlike the list requests, failures here show a toast instead of going
     * to showFailedError.
     */
    public void deletNpp( Map<String,Object> map){
        LeoHttp.getInstance(context).post("/api/npp/delete", map, EmptyBean.class, new LeoCallBack<EmptyBean>() {
            @Override
            public void onSuccess(EmptyBean data) {
                nppView.doDeleteNpp();
            }

            @Override
            public void onSuccessEmptyOrNull() {

            }

            @Override
            public void onFailure(int code, String content) {
                UiUtils.Toast(context,content);
            }
        });
    }
    /**
     * doDeleteAlbum is called only when the body is non-empty. An empty success body produces no
     * callback at all.
     */
    public void deleteAlbum(Map<String,Object> map){
        LeoHttp.getInstance(context).post("/api/npp/deleteAlbum", map, String.class, new LeoCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                nppView.doDeleteAlbum();
            }

            @Override
            public void onSuccessEmptyOrNull() {

            }

            @Override
            public void onFailure(int code, String content) {
                UiUtils.Toast(context,content);
            }
        });
    }
    /**
     * Hands the created NppBean to the upload view; errors are shown only as a toast.
     */
    public void postCreateNpp( String url,Map<String,Object> map){
        LeoHttp.getInstance(context).post(url, map, NppBean.class, new LeoCallBack<NppBean>() {

            @Override
            public void onSuccess(NppBean data) {
                 iUploadView.creatNppSucess(data);
            }

            @Override
            public void onSuccessEmptyOrNull() {

            }

            @Override
            public void onFailure(int code, String content) {
                UiUtils.Toast(context,content);
            }
        });
    }

    /**
     * 编辑npp
     * @param map
     */
    public void editNpp(Map<String,Object> map){
        // The EmptyBean body is discarded, and editNppSucess is called without arguments as a bare
        // completion signal.
        LeoHttp.getInstance(context).post("/api/npp/editNPP", map, EmptyBean.class, new LeoCallBack<EmptyBean>() {

            @Override
            public void onSuccess(EmptyBean data) {
                iUploadView.editNppSucess();
            }

            @Override
            public void onSuccessEmptyOrNull() {

            }

            @Override
            public void onFailure(int code, String content) {
                UiUtils.Toast(context,content);
            }
        });
    }
    /**
     * Subscribes to the ServiceFactory observable. Each onNext emission calls onSuccess, and an
     * error shows a toast of the exception text before calling onFailure with that same text.
     * onCompleted does nothing.
     */
    public void updateNpp(final Context context, Map<String, Object> map, final OnResultListener<Object> onResultListener) {
        ServiceFactory.INSTANCE(context).updateNpp( map).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                UiUtils.Toast(context, ""+e.toString());
                onResultListener.onFailure(e.toString());
            }

            @Override
            public void onNext(Object data) {
                onResultListener.onSuccess(data);
            }
        });
    }
    /**
     * Follows the same dialog-and-progress pattern as uploadNpp, but sends an image file to the
     * album upload endpoint and passes the caller's map through as form fields.
     */
    public void uploadZip(Map<String,Object>  map,File file){
        FileUtils.getInstance(context);
        dialog=new MaterialDialog.Builder(context)
                .title("文件上传中")
                .content("正在上传图片文件，请稍候...")
                .progress(false, 100, false)
                .cancelable(false)
                .positiveText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
            // The progress arithmetic is the same as in uploadNpp: the byte count is cast to
            // float, divided by the total and scaled to 0 to 100.
            LeoHttp.getInstance(context).uploadFile("/api/npp/uploadImageFromAlbum", file, map, String.class, new LeoProgress<String>() {
            @Override
            public void onProgress(long progress, long total, boolean done) {
                Logger.d(progress);
                int progress2= (int) ((float)progress/total*100);
                if (progress2==200){
                    progress2=100;
                }
                dialog.setProgress(progress2);
            }
            @Override
            public void onSuccess(String data) {
                // Closes any dialog that UiUtils manages as well as the static upload dialog, then
                // tells the view through doUploadZip.
                UiUtils.hideDialog();
                UiUtils.Toast(context, "上传成功");
                iUploadView.doUploadZip();
                dialog.dismiss();

            }
            @Override
            public void onSuccessEmptyOrNull() {
                UiUtils.hideDialog();
                UiUtils.Toast(context, "上传成功");
                iUploadView.doUploadZip();
                dialog.dismiss();
            }

            // A non-success status code shows only a toast. The view receives no error callback
            // from this path.
            @Override
            public void onOtherCode(int code, String errorInfo) {
                UiUtils.Toast(context, errorInfo);
            }
        });
    }
    /**
     * Fetches a single npp by the parameters in the map and delivers it through doGetNppInfo.
     */
    public void getNppInfo(Map<String,Object> map){
        LeoHttp.getInstance(context).get("/api/npp", map, NppBean.class, new LeoCallBack<NppBean>() {
            @Override
            public void onSuccess(NppBean data) {
                 nppView.doGetNppInfo(data);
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
     * Handler's no-argument constructor binds to the Looper of the constructing thread, so the
     * presenter must be created on a thread that has one, such as the main thread.
     */
    private Handler mHandler=new Handler();
}
