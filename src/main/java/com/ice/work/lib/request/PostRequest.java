/*
 * Sends a POST through the service api in one of three forms. With the JSON flag, JsonUtils
 * serializes the entity object, or else the query map, into an application/json body. Without the
 * flag, if any query value is a File, the values are split into file parts and text parts for
 * postFile; otherwise the map is posted as a form. Custom headers are sent only on the JSON and
 * form paths. executeIt subscribes an ApiDisposable to the resulting observable on io_main
 * scheduling.
 */
package com.ice.work.lib.request;

import com.ice.work.lib.biz.HttpManager;
import com.ice.work.lib.serviceapi.IServiceApi;
import com.ice.work.lib.subscriber.ApiDisposable;
import com.ice.work.lib.utils.JsonUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 封装Post请求
 *
 */

public class PostRequest extends HttpRequest {
    public static final String APPLICATION_JSON = "application/json; charset=utf-8";
    private static final String TAG = "PostRequest";

    /**
     * False unless the two-argument constructor sets it; Builder.build passes its isJsonRequest
     * flag there.
     */
    private boolean isJsonPost;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest(String url, boolean isJsonPost) {
        super(url);
        this.isJsonPost = isJsonPost;
    }

    @Override
    public Observable execute() {

        String mUrl = this.mUrl;
        Map<String, Object> params = getParams();

        IServiceApi serverServiceApi = HttpManager.getInstance().getServerServiceApi();
        Map<String, String> headers = getHeaders();
        if (isJsonPost) {
            Object entityObject = getEntityParams();
            String toJson;
            MediaType jsonContentType = MediaType.parse(APPLICATION_JSON);
            // The entity takes priority over the query map. If neither is set, Builder's empty map
            // is what gets serialized.
            if (entityObject != null) {
                toJson = JsonUtils.toJson(entityObject);
            } else {
                toJson = JsonUtils.toJson(params);
            }
            RequestBody requestBody = RequestBody.create(jsonContentType, toJson);
            // An empty headers map chooses the overload without headers, just as null does.
            if (headers != null && !headers.isEmpty()) {
                return serverServiceApi.postJson(mUrl, requestBody, headers).compose(io_main());
            }
            return serverServiceApi.postJson(mUrl, requestBody).compose(io_main());
        } else {
            if (hasFile(params)) {
                // 有文件上传，构建 multipart/form-data 请求
                List<MultipartBody.Part> parts = new ArrayList<>();
                List<String> fileparamsKey = new ArrayList<>();

                Map<String, String> filterMap = new HashMap<>();
                // Example: {avatar: File, name: "a"} yields one file part named avatar, with the
                // file's own name as filename, plus the text map {name: "a"}.
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    if (entry.getValue() instanceof File) {
                        parts.add(createFilePart(entry.getKey(), (File) entry.getValue()));
                        fileparamsKey.add(entry.getKey());
                    } else {
                        filterMap.put(entry.getKey(), entry.getValue().toString());
                    }
                }
                // File keys are removed after the loop because removing them while iterating
                // entrySet would throw ConcurrentModificationException. This also strips the files
                // from the request's own map.
                for (String key : fileparamsKey) {
                    params.remove(key);
                }
                // 其他普通表单参数
                return serverServiceApi.postFile(mUrl, generateRequestBody(filterMap), parts).compose(io_main());
            } else {
                if (headers != null && !headers.isEmpty()) {
                    return serverServiceApi.post(mUrl, params, headers).compose(io_main());
                }
                return serverServiceApi.post(mUrl, params).compose(io_main());
            }
        }

    }

    /**
     * 将Map<String,Object>转换为Map<String,String>
     *
     * @param inputMap 要转换的Map
     * @return 转换后的Map
     */
    private Map<String, String> convertToStringMap(Map<String, Object> inputMap) {
        // Null values become empty strings, so every key survives the conversion.
        Map<String, String> resultMap = new HashMap<>();

        // 遍历输入Map，将每个Object类型的值转换为String类型后存入新的Map
        for (Map.Entry<String, Object> entry : inputMap.entrySet()) {
            if (entry.getValue() != null) {
                resultMap.put(entry.getKey(), entry.getValue().toString());
            } else {
                // 值为null时保留空字符串
                resultMap.put(entry.getKey(), "");
            }
        }

        return resultMap;
    }

    private boolean hasFile(Map<String, Object> params) {
        // 检查参数中是否有 File 类型的参数
        if (params == null || params.isEmpty()) {
            return false;
        }
        for (Object value : params.values()) {
            if (value instanceof File) {
                // 如果参数值是 File，返回 true，表示有文件上传
                return true;
            }
        }
        return false;
    }

    public static MultipartBody.Part createFilePart(String key, File file) {
        // Sends the file content with the multipart/form-data type, as a part named by key whose
        // filename is the file's own name.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        return MultipartBody.Part.createFormData(key, file.getName(), requestFile);
    }

    @Override
    public Disposable executeIt() {
        ApiDisposable<String> disposable = new ApiDisposable<>(mCallback, mUrl);
        execute().subscribe(disposable);
        return disposable;
    }

    public static Map<String, RequestBody> generateRequestBody(Map<String, String> params) {
        Map<String, RequestBody> requestBodyMap = new HashMap<>();
        // Wraps each text value as its own multipart body keyed by field name, and a null value
        // becomes an empty body.
        for (String key : params.keySet()) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), params.get(key) == null ? "" : params.get(key));
            requestBodyMap.put(key, requestBody);
        }
        return requestBodyMap;
    }
}
