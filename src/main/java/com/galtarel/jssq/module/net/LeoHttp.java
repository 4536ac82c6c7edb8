/*
 * Thin OkHttp wrapper that builds GET, form POST and multipart upload requests against
 * NetApi.BASE_URL, adds RetrofitClient's header map to each, and parses each reply as a JSON
 * envelope. Requests run on OkHttp's background threads. Parsed results, errors and upload
 * progress are posted to a main-looper Handler, so callbacks fire on the main thread. deliver
 * chooses between a failure, an empty result, a list, a string and an object, based on the
 * envelope code, the requested class and the list flag.
 */
package com.galtarel.jssq.module.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galtarel.jssq.module.base.BaseBean;
import com.galtarel.jssq.module.model.EmptyBean;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 网络请求：拼接地址、带上请求头、解析 BaseBean，回调都在主线程
 */
public class LeoHttp {

    private static LeoHttp instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private final Context context;

    private LeoHttp(Context context) {
        // Keeps the application context where one exists, so the long-lived singleton does not
        // hold an Activity; otherwise it falls back to the given context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static LeoHttp getInstance(Context ctx) {
        // Created on the first call; later calls return the same instance and ignore their context
        // argument.
        if (instance == null) {
            instance = new LeoHttp(ctx);
        }
        return instance;
    }

    /**
     * BASE_URL 和 path 之间只留一个 /
     */
    public static String url(String path) {
        // Trims one trailing slash from the base and adds one before the path if it lacks one. For
        // example, base "B/" with "api/x" or "/api/x" both give "B/api/x".
        String base = NetApi.BASE_URL.endsWith("/") ? NetApi.BASE_URL.substring(0, NetApi.BASE_URL.length() - 1) : NetApi.BASE_URL;
        return base + (path.startsWith("/") ? "" : "/") + path;
    }

    public <T> void get(String url, Map<String, Object> params, Class<T> clazz, LeoCallBack<T> callBack) {
        enqueue(getRequest(url, params), clazz, false, callBack);
    }

    public <T> void getList(String url, Map<String, Object> params, Class<T> clazz, LeoCallBack<List<T>> callBack) {
        // list=true makes deliver parse data as an array of clazz, which is why the callback is
        // typed List<T>.
        enqueue(getRequest(url, params), clazz, true, callBack);
    }

    public <T> void post(String url, Map<String, Object> params, Class<T> clazz, LeoCallBack<T> callBack) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                // Each value goes through String.valueOf, so numbers become their decimal text and
                // a null value becomes the text "null".
                form.add(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        // url(url) resolves the argument against BASE_URL, so callers pass API paths rather than
        // full addresses.
        enqueue(request(url(url)).post(form.build()).build(), clazz, false, callBack);
    }

    public <T> void uploadFile(String url, File file, Map<String, Object> params, Class<T> clazz, final LeoProgress<T> progress) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The file part is always named file, with a generic binary media type; extra params
        // follow as plain text parts.
        body.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                body.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        // ProgressBody counts the bytes as OkHttp writes the multipart body out.
        Request request = request(url(url)).post(new ProgressBody(body.build(), progress)).build();
        // Adapts LeoCallBack to LeoProgress so that one object gets progress, result and errors;
        // failures of any kind go to onOtherCode.
        enqueue(request, clazz, false, new LeoCallBack<T>() {
            @Override
            public void onSuccess(T o) {
                progress.onSuccess(o);
            }

            @Override
            public void onSuccessEmptyOrNull() {
                progress.onSuccessEmptyOrNull();
            }

            @Override
            public void onFailure(int code, String msg) {
                progress.onOtherCode(code, msg);
            }
        });
    }

    private Request getRequest(String url, Map<String, Object> params) {
        // BASE_URL must form an absolute http or https address, because HttpUrl.parse gives null
        // for anything else.
        HttpUrl.Builder builder = HttpUrl.parse(url(url)).newBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                // addQueryParameter percent-encodes both names and values.
                builder.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return request(builder.build().toString()).get().build();
    }

    private Request.Builder request(String url) {
        Request.Builder builder = new Request.Builder().url(url);
        // Headers are rebuilt for every request, so a token saved after login is used by the next
        // call. Null values are skipped because OkHttp's header() rejects them.
        for (Map.Entry<String, String> e : RetrofitClient.getInstance(context).getHeaderMap(context).entrySet()) {
            if (e.getValue() != null) {
                builder.header(e.getKey(), e.getValue());
            }
        }
        return builder;
    }

    private void enqueue(final Request request, final Class<?> clazz, final boolean list, final LeoCallBack callBack) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.d("request failed " + request.url() + " " + e);
                // Transport failures have no HTTP status, so they report code -1; a timeout gets
                // its own message.
                fail(callBack, -1, e instanceof SocketTimeoutException ? "服务器请求超时" : "请求失败，请稍后再试...");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read on the OkHttp thread, before anything switches to the
                // main thread.
                String body = response.body().string();
                final JsonObject bean;
                try {
                    // A body that is not a JSON object, such as an empty body or a bare value,
                    // lands in the catch and fails with the HTTP status code.
                    bean = new JsonParser().parse(body).getAsJsonObject();
                } catch (RuntimeException e) {
                    fail(callBack, response.code(), "请求失败，请稍后再试...");
                    return;
                }
                // Envelope inspection and all success callbacks run on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(bean, clazz, list, callBack);
                    }
                });
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void deliver(JsonObject bean, Class<?> clazz, boolean list, LeoCallBack callBack) {
        // A reply with no code counts as -1 and fails like any other code that is not 200. For
        // example, {"code":401,"msg":"x"} gives onFailure(401, "x"), and a missing or null msg
        // uses the default text.
        int code = bean.has("code") ? bean.get("code").getAsInt() : -1;
        if (code != BaseBean.SUCCESS) {
            JsonElement msg = bean.get("msg");
            callBack.onFailure(code, msg == null || msg.isJsonNull() ? "请求失败，请稍后再试..." : msg.getAsString());
            return;
        }
        JsonElement data = bean.get("data");
        // EmptyBean requests succeed on code 200 whatever data holds, including null.
        if (clazz == EmptyBean.class) {
            callBack.onSuccess(new EmptyBean());
        } else if (data == null || data.isJsonNull() || (data.isJsonPrimitive() && data.getAsString().isEmpty())) {
            callBack.onSuccessEmptyOrNull();
        } else if (list) {
            List<Object> items = new ArrayList<>();
            // data must be a JSON array here; Gson maps each element to clazz in turn.
            for (JsonElement e : data.getAsJsonArray()) {
                items.add(gson.fromJson(e, clazz));
            }
            callBack.onSuccess(items);
        } else if (clazz == String.class) {
            // String requests get primitives unquoted (5 becomes "5") and objects or arrays as
            // their JSON text.
            callBack.onSuccess(data.isJsonPrimitive() ? data.getAsString() : data.toString());
        } else {
            callBack.onSuccess(gson.fromJson(data, clazz));
        }
    }

    /**
     * Failures are posted to the main thread, just as successes are, so callers only ever see one
     * thread.
     */
    private void fail(final LeoCallBack callBack, final int code, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(code, msg);
            }
        });
    }

    /**
     * 上传时回报写入进度
     */
    private class ProgressBody extends RequestBody {
        /**
         * Type and length come from the wrapped multipart body; this class only counts bytes on
         * the way out.
         */
        private final RequestBody body;
        private final LeoProgress<?> progress;

        ProgressBody(RequestBody body, LeoProgress<?> progress) {
            this.body = body;
            this.progress = progress;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // total is the wrapped body's length; the done flag becomes true on the write where
            // the running count reaches it.
            final long total = contentLength();
            // The counting sink sits between the multipart body and OkHttp's sink, and Okio.buffer
            // puts a buffer in front of it, so progress arrives in buffered chunks rather than per
            // small write.
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    // For example, a 20000-byte body written in chunks of 8000, 8000 and 4000
                    // reports 8000, 16000 and then 20000, with done true on the last.
                    written += byteCount;
                    // A final copy is taken because written keeps changing before the posted
                    // Runnable runs.
                    final long current = written;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progress.onProgress(current, total, current == total);
                        }
                    });
                }
            });
            body.writeTo(counting);
            // Flush pushes the last buffered bytes through the counting sink; without it the tail
            // of the body would stay in the buffer and never reach the network.
            counting.flush();
        }
    }
}
