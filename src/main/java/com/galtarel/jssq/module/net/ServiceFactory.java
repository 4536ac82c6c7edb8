/*
 * Wraps the Retrofit API service in RxJava observables that do their network work on the io
 * scheduler and deliver results on the Android main thread. postCreateNpp and updateNpp unwrap the
 * server's BaseBean envelope through DataFunc, which turns a non-success code into a
 * ServerException on the error path. download instead streams the raw body into a .tmp file and
 * emits its absolute path. One shared instance holds the API service for the whole process.
 */
package com.galtarel.jssq.module.net;

import android.content.Context;

import com.galtarel.jssq.module.base.BaseBean;
import com.galtarel.jssq.module.model.NppBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.ResponseBody;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ServiceFactory {

    private static ServiceFactory instance;
    private final APIService apiService;

    private ServiceFactory(Context context) {
        apiService = RetrofitClient.getInstance(context).getApiService();
    }

    /**
     * Only the first call's context is used to build the instance; later calls return that
     * instance and ignore their argument.
     */
    public static ServiceFactory INSTANCE(Context context) {
        if (instance == null) {
            instance = new ServiceFactory(context);
        }
        return instance;
    }

    /**
     * url 形如 "npp/addNpp"
     */
    public Observable<NppBean> postCreateNpp(String url, Map<String, Object> params) {
        // The url must contain a '/', otherwise path[1] is out of range. "npp/addNpp" gives "npp"
        // and "addNpp", and any segments after the second are dropped.
        String[] path = url.split("/");
        return apiService.postCreateNpp(path[0], path[1], params)
                .map(new DataFunc<NppBean>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Object> updateNpp(Map<String, Object> map) {
        return apiService.updateNpp(map)
                .map(new DataFunc<Object>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 下载到 dir/fileName.tmp，由调用者改名
     */
    public void download(String url, final String dir, final String fileName, Subscriber subscriber) {
        apiService.download(url)
                .map(new Func1<ResponseBody, String>() {
                    @Override
                    public String call(ResponseBody body) {
                        File file = new File(dir, fileName + ".tmp");
                        // Creates dir if it does not exist yet, so the FileOutputStream below can
                        // open the file.
                        file.getParentFile().mkdirs();
                        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                            byte[] buf = new byte[8192];
                            int len;
                            while ((len = in.read(buf)) != -1) {
                                out.write(buf, 0, len);
                            }
                        } catch (Exception e) {
                            // Wrapping the checked I/O error lets it leave call(), and RxJava's
                            // map then delivers it to the subscriber's onError instead of a path.
                            throw new RuntimeException(e);
                        }
                        return file.getAbsolutePath();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    private static class DataFunc<T> implements Func1<BaseBean<T>, T> {
        @Override
        public T call(BaseBean<T> bean) {
            if (bean.getCode() != BaseBean.SUCCESS) {
                throw new ServerException(bean.getMsg());
            }
            return bean.getData();
        }
    }
}
