/*
 * Declares Retrofit endpoints for creating and updating NPPs, downloading a file by full URL and
 * uploading an image archive, each returned as an RxJava Observable. Retrofit generates the
 * implementation from these annotations and resolves the relative paths against its configured
 * base URL.
 */
package com.galtarel.jssq.module.net;

import com.galtarel.jssq.module.base.BaseBean;
import com.galtarel.jssq.module.model.NppBean;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

public interface APIService {


    /**
     * Both path segments come from the arguments. For example, type "npp" and visibility "addNpp"
     * post to api/npp/addNpp. The map entries are sent as form fields.
     */
    @FormUrlEncoded
    @POST("api/{type}/{typeInfo}")
    Observable<BaseBean<NppBean>> postCreateNpp(@Path("type") String type
            , @Path("typeInfo") String visibility
            , @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("api/npp/updateNpp/V2")
    Observable<BaseBean<Object>> updateNpp(@FieldMap Map<String, Object> map);

    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String downloadUrl);


    /**
     * The file goes out as a single multipart part; the map entries are added as query parameters,
     * not as parts.
     */
    @Multipart
    @POST("api/npp/uploadImageFromAlbum")
    Observable<Object> updateNppZip(@Part MultipartBody.Part file, @QueryMap Map<String,String> pptId);
}
