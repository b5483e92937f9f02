/*
 * Receives the raw string body of a request and routes it to an ApiCallback according to the
 * endpoint kind that DefaultInterceptor.getRequestType2 reports for the URL. Depending on that
 * kind, the body is either passed on untouched or unwrapped from one of three envelope shapes,
 * each with its own field names and success rule. Transport errors are logged with a short stack
 * excerpt and turned into a localized message through handleError. HTTP 400 and 401 instead go to
 * the application's token-expiry handling. Each path that reaches the listener ends with its
 * onComplete.
 */
package com.ice.work.lib.subscriber;

import android.content.Context;

import com.elvishew.xlog.XLog;
import com.google.gson.JsonParseException;
import com.ice.work.lib.BaseApplication;
import com.ice.work.lib.bean.BaseResponse;
import com.ice.work.lib.biz.DefaultInterceptor;
import com.ice.work.lib.exception.ApiExceptionCode;
import com.ice.work.lib.exception.RequestGoingException;
import com.ice.work.lib.listener.ApiCallback;

import io.reactivex.observers.DisposableObserver;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.ParseException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

public class ApiDisposable<T> extends DisposableObserver<String> {

    /**
     * When null, onNext does nothing and onError only logs.
     */
    private ApiCallback mListener;
    protected String mUrl;

    public ApiDisposable(ApiCallback listener, String requestUrl) {
        mListener = listener;
        mUrl = requestUrl;
    }


    @Override
    public void onNext(String response) {
        if (mListener != null) {
            DefaultInterceptor.RequestType2 requestType = DefaultInterceptor.getRequestType2(mUrl);//根据URL路径简单分类
            // A type that matches none of these cases sends nothing to onNext or onFailed, yet
            // still reaches onComplete below.
            switch (requestType) {
                case NULL://空/普通
                case FP://活动接口
                    mListener.onNext(response);
                    break;
                case Spot://普通
                case AliYun://普通
                case OTC://普通
                case APISpot://普通
                    // Envelope of code, message and result, where code 0 means success.
                    onNormalSuccess(response);
                    break;
                case Futures://合约
                    analyzeFutures(response);
                    break;
                case CopyTrading://跟单
                    analyzeCopyTreading(response);
                    break;
            }
            mListener.onComplete();
        }
    }

    /**
     * 注意：http请求出错回调此方法
     *
     * @param e throwable
     */
    @Override
    public void onError(Throwable e) {

        String errorText;
        if (e != null) {
            StringBuilder errorInfo = new StringBuilder();
            errorInfo.append(e);
            errorInfo.append("\n");
            StackTraceElement[] arr = e.getStackTrace();
            // At most five frames are kept, each written as file, method and line, for example
            // "Foo.java.bar:(line:42)"; the loop stops early at a null frame.
            if (arr.length>0) {
                // 只记录前5层调用栈
                for (int i = 0; i < 5 && i < arr.length; i++) {
                    StackTraceElement st = arr[i];
                    if (st==null)
                        break;
                    errorInfo.append(st.getFileName());
                    errorInfo.append(".");
                    errorInfo.append(st.getMethodName());
                    errorInfo.append(":");
                    errorInfo.append("(line:");
                    errorInfo.append(st.getLineNumber());
                    errorInfo.append(")");
                    errorInfo.append("\n");
                }
            }
            errorText = errorInfo.toString();
        } else {
            errorText = "";
        }
        XLog.w("netRequestError,url="+mUrl+";error:"+errorText,e);


        if (mListener != null) {
            if (e instanceof HttpException) {
                HttpException err = (HttpException) e;
                // Both codes go to onTokenIsExpired and skip onFailed, so the listener only gets
                // onComplete.
                if (401 == err.code() || 400 == err.code()) {
                    BaseApplication.INSTANCE.getInstance().onTokenIsExpired();//code=401非法请求||code=400令牌无效
                } else {
                    Context context = BaseApplication.INSTANCE.getInstance().getContext();
                    // Without a context no message string can be resolved, so onFailed is skipped.
                    if (context!=null) {
                        mListener.onFailed(context.getString(handleError(e).getTipStrRes()));
                    }
                }
            } else {
                Context context = BaseApplication.INSTANCE.getInstance().getContext();
                if (context!=null) {
                    mListener.onFailed(context.getString(handleError(e).getTipStrRes()));
                }
            }
            mListener.onComplete();
        }
    }

    /**
     * Maps an exception type to an ApiExceptionCode whose getTipStrRes supplies the message shown.
     * An HttpException reaching this method always has a code other than 400 or 401 and is
     * reported like a socket timeout. Anything unmatched, including a null throwable, falls back
     * to NetTryLater, the same as a refused connection.
     */
    private ApiExceptionCode handleError(Throwable e) {
        //网络超时
        if (e instanceof HttpException || e instanceof SocketTimeoutException) {
            return ApiExceptionCode.NetTimeout;
            //均视为解析错误
        } else if (e instanceof JsonParseException || e instanceof JSONException || e instanceof ParseException) {
            return ApiExceptionCode.NetUnstable;
            //网络连接错误
        } else if (e instanceof ConnectException) {
            return ApiExceptionCode.NetTryLater;
        } else if (e instanceof SSLHandshakeException) {
            return ApiExceptionCode.NetServerLatency;
            // 自定义异常
        } else if (e instanceof RequestGoingException) {
            return ApiExceptionCode.RequestIsGoing;
        } else {
            return ApiExceptionCode.NetTryLater;
        }
    }

    @Override
    public void onComplete() {
        if (mListener != null) {
            mListener.onComplete();
        }
    }

    private void onNormalSuccess(String response) {
        try {
            JSONObject json = new JSONObject(response);
            BaseResponse baseResponse = new BaseResponse();
            // optInt yields 0 when the field is absent, so a body with no code field counts as
            // success and delivers result, or an empty string if that field is missing too.
            baseResponse.code = json.optInt("code");
            baseResponse.message = json.optString("message");
            baseResponse.objData = json.optString("result");

            if (baseResponse.code == 0) {//服务器状态码以code字段为准
                mListener.onNext(baseResponse.objData);
            } else {
                if (baseResponse.code == 401 || baseResponse.code == 400) {//code=401非法请求||code=400令牌无效
                    BaseApplication.INSTANCE.getInstance().onTokenIsExpired();
                } else if (baseResponse.code == 11011) {
                    BaseApplication.INSTANCE.getInstance().loginExpired(baseResponse.message);
                } else if (!mListener.onFailedDeal(baseResponse.code, baseResponse.message)) {//错误类型
                    mListener.onFailed(baseResponse.message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e.getMessage() == null) {
                mListener.onFailed("Error");
            } else {
                mListener.onFailed(e.getMessage());
            }
        }
    }

    private void analyzeFutures(String response) {
        try {
            JSONObject json = new JSONObject(response);
            BaseResponse baseResponse = new BaseResponse();
            baseResponse.code = json.optInt("code");
            baseResponse.message = json.optString("message");
            baseResponse.objData = json.optString("data");
            // optBoolean gives false when success is missing, so a futures reply needs code 0 and
            // an explicit true, e.g. {"code":0,"success":true,"data":...}. This path has no
            // token-expiry handling.
            boolean success = json.optBoolean("success");

            if (baseResponse.code == 0 && success) {//服务器状态码以code字段为准
                mListener.onNext(baseResponse.objData);
            } else {
                mListener.onFailed(baseResponse.message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e.getMessage() == null) {
                mListener.onFailed("Error");
            } else {
                mListener.onFailed(e.getMessage());
            }
        }
    }

    /**
     * The copy-trading envelope uses msg and data and treats code 200 as success; a missing code
     * reads as 0 and so fails.
     */
    private void analyzeCopyTreading(String response) {
        try {
            JSONObject json = new JSONObject(response);
            BaseResponse baseResponse = new BaseResponse();
            baseResponse.code = json.optInt("code");
            baseResponse.message = json.optString("msg");
            baseResponse.objData = json.optString("data");

            if (baseResponse.code == 200) {//服务器状态码以code字段为准
                mListener.onNext(baseResponse.objData);
            } else {
                mListener.onFailed(baseResponse.message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e.getMessage() == null) {
                mListener.onFailed("Error");
            } else {
                mListener.onFailed(e.getMessage());
            }
        }
    }


}
