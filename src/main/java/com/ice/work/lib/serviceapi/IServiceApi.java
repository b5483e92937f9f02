/*
 * Declares the Retrofit endpoints for the app's network calls, each taking a full or relative path
 * through @Url rather than a fixed path. All methods return the raw response body as an
 * Observable<String>, so parsing is left to the subscriber. The variants differ only in how
 * arguments travel: query string, form fields, multipart parts or a prebuilt body, with an
 * optional header map for a single call.
 */
package com.ice.work.lib.serviceapi;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface IServiceApi {

    /**
     * 通用Get请求
     *
     * @param methodurl 方法URL地址
     */
    @GET
    Observable<String> get(@Url String methodurl, @QueryMap Map<String, Object> maps);

    /**
     * Same as the query-string GET, with the given headers added to this one request only.
     */
    @GET
    Observable<String> get(@Url String methodurl, @QueryMap Map<String, Object> maps,@HeaderMap Map<String, String> headers);

    /**
     * 通用Get请求 json
     *
     * @param methodurl 方法URL地址
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @GET
    Observable<String> getHead(@Url String methodurl, @QueryMap Map<String, Object> maps);

    /**
     * 通用Post请求
     *
     * @param methodurl 方法URL地址
     */
    @FormUrlEncoded
    @POST
    Observable<String> post(@Url String methodurl, @FieldMap Map<String, Object> maps);

    /**
     * Form-encoded POST whose extra headers apply to this call alone.
     */
    @FormUrlEncoded
    @POST
    Observable<String> post(@Url String methodurl, @FieldMap Map<String, Object> maps, @HeaderMap Map<String, String> headers);

    /**
     * 通用Post请求
     *
     * @param methodurl 方法URL地址
     */
    @Multipart
    @POST
    Observable<String> postFile(@Url String methodurl, @PartMap Map<String, RequestBody> maps, @Part List<MultipartBody.Part> parts);

    /**
     * 通用Post请求({"key":"value"})
     *
     * @param methodurl 方法URL地址
     * @param jsonParam json字符串RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParam)
     */
    @POST
    Observable<String> postJson(@Url String methodurl, @Body RequestBody jsonParam);

    /**
     * The body is sent exactly as the caller built it, so its media type comes from the
     * RequestBody itself.
     */
    @POST
    Observable<String> postJson(@Url String methodurl, @Body RequestBody jsonParam, @HeaderMap Map<String, String> headers);

}
