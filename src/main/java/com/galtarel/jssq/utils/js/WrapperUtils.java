package com.galtarel.jssq.utils.js;

import android.content.Context;
import android.util.Log;

import com.orhanobut.logger.Logger;
import com.galtarel.jssq.module.model.PptBean;
import com.galtarel.jssq.module.net.NetApi;
import com.galtarel.jssq.module.net.ServiceFactory;
import com.galtarel.jssq.utils.PackageInfoTool;
import com.galtarel.jssq.utils.file.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import rx.Subscriber;

/**
 * 这个类和webview里面加载的html文件有密切关系
 * 建议：不做修改
 */
public final class WrapperUtils {

    /**
     * Static and set by the constructor; the download and script-writing methods fetch it again
     * from the stored context if it is null.
     */
    private static FileUtils fileUtils;

    private static volatile WrapperUtils instance;
    // 相对路径，完整路径为 应用路径 + H5_WRAPPER
    private static final String H5_WRAPPER = "/h5_wrapper";
    // 资源头位置,远程服务器
    private static final String CONTROL_WRAPPER = (NetApi.SERVER != null ? NetApi.SERVER : "https://wrapper.example") + "/static/";
    // 控制端的js文件名字
    private static final String CONTROL_WRAPPER_JS = "controlWrapper.js";
    // 回放端的js文件名字
    private static final String REPLAY_WRAPPER_JS = "replayWrapper.js";
    /**
     * Name of the JavaScript variable assigned in the generated wrapper script.
     */
    private static final String KEY = "relativeAddress";
    private static final String ANDROID_PARAM = "deviceType=android";
    private static final String FILE = "file:///";
    private static final String CHECK_UPDATE = "";

    /**
     * 短地址转换根目录
     */
    static String H5_ABS_PATH;

    Context context;

    /**
     * Only the first caller's Context is stored; later calls return the existing instance and
     * ignore the context they pass.
     */
    public static WrapperUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (WrapperUtils.class) {
                if (instance == null) {
                    instance = new WrapperUtils(context);
                }
            }
        }
        return instance;
    }

    private WrapperUtils(Context context) {
        this.context = context;
        // Example: an app path of <appPath> gives H5_ABS_PATH <appPath>/h5_wrapper.
        H5_ABS_PATH = PackageInfoTool.getInstance(context).initAppCacheAndAppPath().getAppPath() + H5_WRAPPER;
        fileUtils = FileUtils.getInstance(context);
    }

    /**
     * 不带 file:/// 前缀的绝对路径
     *
     * @param isLocal
     * @return
     */
    public String getLuzhiFile(boolean isLocal) {
        if (isLocal) {
            //如果 是本地播放文件。则使用个临时luzhi
            return H5_ABS_PATH + "/" + WrapperType.CONTROL1;
        } else {
            return H5_ABS_PATH + "/" + WrapperType.CONTROL;
        }
    }

    /**
     * 绝对URL地址
     *
     * @param isLocal
     * @return
     */
    public String getControlWrapperLocation(boolean isLocal) {
        String urlStr = "";
        if (isLocal) {//如果 是本地播放文件，把临时文件改为正式名字
            // For local playback a leftover controlWrapper1.html.tmp is renamed to its final name
            // first; the rename result is ignored, so the URL is returned whether or not a file is
            // there.
            File temp = new File(H5_ABS_PATH + "/" + WrapperType.CONTROL1 + ".tmp");
            File file2 = new File(H5_ABS_PATH + "/" + WrapperType.CONTROL1);
            temp.renameTo(file2);
            urlStr = FILE + this.H5_ABS_PATH + "/" + WrapperType.CONTROL1;
        } else {
            urlStr = FILE + this.H5_ABS_PATH + "/" + WrapperType.CONTROL;
        }
        return urlStr;
    }

    /**
     * 回放页面。绝对URL地址
     *
     * @return
     */
    public String getReplayWrapperLocation() {
        return FILE + this.H5_ABS_PATH + "/" + WrapperType.REPLAY;
    }

    /**
     * 读取 controlWrapper.js 的内容
     *
     * @return
     */
    public String getControlWrapperJsDetail() {
        // Returns null when the file is missing or reading fails.
        String result = null;
        File f = new File(H5_ABS_PATH, CONTROL_WRAPPER_JS);
        try {
            FileInputStream is = new FileInputStream(f);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int i = -1;
            // Copies one byte per read call, then toString decodes the bytes with the platform
            // default charset.
            while ((i = is.read()) != -1) {
                baos.write(i);
            }
            result = baos.toString();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * H5包的几种型号
     */
    public enum WrapperType {
        CONTROL("controlWrapper.html"),CONTROL1("controlWrapper1.html"),
        REPLAY("replayWrapper.html");
        private String type;

        WrapperType(String type) {
            this.type = type;
        }

        public String toString() {
            return type;
        }
    }

    /**
     * 有临时文件则转为正式文件
     *
     * @param type
     * @return
     */
    public boolean checkNoTemp(WrapperType type) {
        // Only CONTROL and REPLAY look for a .tmp file; CONTROL1 checks just the final file.
        boolean existTemp = false;
        switch (type) {
            case CONTROL:
                existTemp = fileUtils.exist(H5_ABS_PATH + "/" + type + ".tmp");
                break;
            case REPLAY:
                existTemp = fileUtils.exist(H5_ABS_PATH + "/" + type + ".tmp");
                break;
            default:
                break;
        }
        // Checked before any promotion, so it shows whether the final file was already there.
        boolean exist = fileUtils.exist(H5_ABS_PATH + "/" + type);

        // With a .tmp present the result is true if promotion succeeds or the final file already
        // existed; without one it is simply whether the final file exists.
        return existTemp ? fileUtils.changeTempToOfficial(H5_ABS_PATH + "/" + type + ".tmp") || exist : exist;
    }

    /**
     * Starts both downloads without waiting for either; CONTROL1 is not fetched here.
     */
    public void downloadAll() {
        downloadWrapper(WrapperType.CONTROL);
        downloadWrapper(WrapperType.REPLAY);
    }

    public void downloadWrapper(WrapperType type) {
        downloadWrapper(type, null);
    }

    /**
     * 下载完成（.tmp 已转为正式文件）后回调 listener
     */
    public void downloadWrapper(final WrapperType type, final CopyWrapperListener listener) {
        if (fileUtils == null) {
            fileUtils = FileUtils.getInstance(context);
        }
        String url = "";
        // CONTROL1 uses a fixed fallback host when NetApi.SERVER is null; other types use
        // CONTROL_WRAPPER, whose host has its own fallback.
        if(type.equals(WrapperType.CONTROL1)){
            url = NetApi.SERVER != null ? CONTROL_WRAPPER + type : "https://wrapper-alt.example/static/controlWrapper1.html";
        }else{
            url = CONTROL_WRAPPER + type;
        }

        // Creates the wrapper directory and any missing parents before the download writes into
        // it.
        File file = new File(H5_ABS_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Saves under H5_ABS_PATH with the type's file name (as .tmp, promoted when complete).
        // Success and failure reach the listener, if one is given.
        ServiceFactory.INSTANCE(context).download(url, H5_ABS_PATH, type.toString(), new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.failed();
                }
            }

            @Override
            public void onNext(Object o) {
                // The string form of the emitted value is passed to changeTempToOfficial as the
                // temporary file's path; the listener then gets success with the final path even
                // if promotion returned false.
                setDownLoadSuccess(type, fileUtils.changeTempToOfficial(o.toString()));
                if (listener != null) {
                    listener.success(H5_ABS_PATH + "/" + type);
                }
            }
        });

    }


    /**
     * 添加js内容
     *
     * @param type
     * @param dirToSave 要存储的目录
     * @return
     */
    public String createJsWrapper(WrapperType type, String dirToSave, PptBean pptBean) {
        // Example: an md5 of abc writes relativeAddress="<H5_ABS_PATH>/abc/index.html".
        String url = KEY + "=\"" + this.H5_ABS_PATH + "/" + pptBean.getMd5() + "/index.html" + "\"";
        Logger.d("---------->>>>>>>>>>" + url);
        String jsname = null;
        // Only CONTROL and REPLAY choose a script name; any other type leaves jsname null.
        switch (type) {
            case CONTROL:
                jsname = CONTROL_WRAPPER_JS;
                break;
            case REPLAY:
                jsname = REPLAY_WRAPPER_JS;
                break;
            default:
                break;
        }
        // Normally already set by the constructor.
        if (fileUtils == null) {
            fileUtils = FileUtils.getInstance(context);
        }
        fileUtils.saveFileInThread(url.getBytes(), dirToSave, jsname, false, null);
        Log.d("LU", dirToSave);
        return dirToSave;
    }

    /**
     * 添加js内容，地址前加 https:
     *
     * @param type
     * @param dirToSave
     * @param htmlUrl
     * @return
     */
    public String createJsWrapper(WrapperType type, String dirToSave, String htmlUrl) {
        String url = KEY + "=\"" + "https:"+htmlUrl+ "\"";
        Logger.d("---------->>>>>>>>>>" + url);
        String jsname = null;
        switch (type) {
            case CONTROL:
                jsname = CONTROL_WRAPPER_JS;
                break;
            case REPLAY:
                jsname = REPLAY_WRAPPER_JS;
                break;
            default:
                break;
        }
        if (fileUtils == null) {
            fileUtils = FileUtils.getInstance(context);
        }
        fileUtils.saveFileInThread(url.getBytes(), dirToSave, jsname, false, null);
        Log.d("LU", dirToSave);
        return dirToSave;
    }

    /**
     * 创建KEY
     *
     * @param htmlUrl
     * @return
     */
    public String createControlWrapper(String htmlUrl) {
        // Writes controlWrapper.js into H5_ABS_PATH itself, the same directory
        // getControlWrapperJsDetail reads from.
        return createJsWrapper(WrapperType.CONTROL, H5_ABS_PATH, htmlUrl);
    }

    /**
     * 创建KEY
     *
     * @param pptBean
     * @return
     */
    public String createControlWrapper(PptBean pptBean) {
        return createJsWrapper(WrapperType.CONTROL, H5_ABS_PATH, pptBean);
    }

    /**
     * 设置下载是否成功
     *
     * @return
     */
    private void setDownLoadSuccess(WrapperType type, boolean isSuccess) {
        // Only CONTROL and REPLAY have flags; a CONTROL1 result is not recorded.
        switch (type) {
            case CONTROL:
                downloadControl = isSuccess;
                break;
            case REPLAY:
                downloadReplay = isSuccess;
                break;
            default:
                break;
        }
    }

    /**
     * 是否都下载完
     *
     * @return
     */
    private boolean downloadControl,
    downloadReplay;

    public static class CopyWrapperListener {
        public void success(String urlStr) {

        }

        public void failed() {

        }
    }
}
