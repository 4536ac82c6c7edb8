/*
 * Supplies the request headers shared by both HTTP stacks and a lazily built Retrofit APIService.
 * getHeaderMap starts from PackageInfoTool's header values and adds the saved login token. LeoHttp
 * and the interceptor here both call it on every request, so both send the same headers. The
 * APIService is built once, on first use, with Gson conversion, an RxJava call adapter and a base
 * URL from LeoHttp.url.
 */
package com.galtarel.jssq.module.net;

import android.content.Context;

import com.galtarel.jssq.module.model.SelfBean;
import com.galtarel.jssq.utils.PackageInfoTool;
import com.galtarel.jssq.utils.SharePrefHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    private static RetrofitClient instance;
    private final Context context;
    private APIService apiService;

    private RetrofitClient(Context context) {
        // Keeps the application context where available, as LeoHttp does, so the singleton does
        // not hold an Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static RetrofitClient getInstance(Context ctx) {
        if (instance == null) {
            instance = new RetrofitClient(ctx);
        }
        return instance;
    }

    /**
     * 请求头：设备信息和当前登录用户的 token
     */
    public Map<String, String> getHeaderMap(Context ctx) {
        // Copied into a new HashMap, so adding or removing the token here leaves the source map
        // alone.
        Map<String, String> header = new HashMap<>(PackageInfoTool.getHeader());
        SharePrefHelper.getInstance(ctx);
        SelfBean selfBean = (SelfBean) SharePrefHelper.getAsObject("selfBean");
        // With no saved login, or a login without a token, the header is removed, so no
        // x-access-token entry is sent, whatever the base map holds.
        if (selfBean != null && selfBean.getAccessToken() != null) {
            header.put("x-access-token", selfBean.getAccessToken());
        } else {
            header.remove("x-access-token");
        }
        return header;
    }

    public APIService getApiService() {
        if (apiService == null) {
            // The interceptor applies the current header map on every call, so login and logout
            // take effect without rebuilding the client.
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request.Builder builder = chain.request().newBuilder();
                    for (Map.Entry<String, String> e : getHeaderMap(context).entrySet()) {
                        // Null values are skipped because OkHttp's header() rejects null.
                        if (e.getValue() != null) {
                            builder.header(e.getKey(), e.getValue());
                        }
                    }
                    return chain.proceed(builder.build());
                }
            }).build();
            // LeoHttp.url("/") yields BASE_URL ending in exactly one slash, which Retrofit
            // requires of a base URL.
            apiService = new Retrofit.Builder()
                    .baseUrl(LeoHttp.url("/"))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(APIService.class);
        }
        return apiService;
    }
}
