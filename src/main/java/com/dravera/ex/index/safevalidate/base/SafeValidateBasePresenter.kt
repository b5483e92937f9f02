/*
 * Provides the shared presenter logic for security validation: sending a verification-code request
 * and running a 60-step countdown. The countdown's start, ticks and finish are forwarded to the
 * view along with the security type. sendGetCodeRequest assembles the parameters and lets
 * subclasses adjust them and the request builder through hooks. It starts the countdown only when
 * the request succeeds, and subclasses must supply the use type and URL.
 */
package com.dravera.ex.index.safevalidate.base

import android.text.TextUtils
import com.dravera.ex.index.safevalidate.SecurityType
import com.dravera.ex.index.safevalidate.base.multiple.SafeValidateDialog
import com.dravera.ex.widget.dialog.BicSlideDialog
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.biz.ICountCallback
import com.ice.work.lib.biz.RxCountDownUtil
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import com.ice.work.lib.request.HttpRequest
import io.reactivex.observers.DisposableObserver
import java.util.HashMap

/**
 * 安全验证的base presenter
 */
abstract class SafeValidateBasePresenter<V : ISafeValidateBaseVIew> : BasePresenter<V>() {
    /**
     * Each callback reaches the view only if one is attached, and the returned observer can be
     * disposed to stop the countdown.
     */
    open fun loadInterval(type: SecurityType): DisposableObserver<Long> {
        //倒计时
        return RxCountDownUtil.coundDown(60, object : ICountCallback {
            override fun onStart() {
                view?.countStart(type)
            }

            override fun onCompleted() {
                view?.countDownFinish(type)
            }

            override fun onNext(value: Long) {
                view?.countDownInterval(type, value)
            }
        })
    }

    fun showToast(resId: Int) {
        view?.let {
            val msg = it.context.getString(resId)
            showToast(msg)
        }
    }

    fun showToast(msg: String) {
        view?.showToastMsg(msg)
    }

    /**
     * 发送获取验证码的request
     * @param securityType 获取验证码的type 邮箱或手机
     * @param humanId 验证码实例
     * @param fingerPrint 指纹
     */
    fun sendGetCodeRequest(securityType: SecurityType, humanId: Pair<BicSlideDialog.VerifyType, String>?, fingerPrint: String?) {
        val tokenInfo = HashMap<String, String>()
        tokenInfo["use_type"] = getUseType().typeStr
        // Example: EMAIL with this hook returning true sends type set to CodeType.email, and any
        // other security type sends CodeType.phone.
        if (sendCodeRequestNeedAddType()) {
            //使用邮箱或手机
            tokenInfo["type"] = if (securityType == SecurityType.EMAIL) SafeValidateDialog.CodeType.email else SafeValidateDialog.CodeType.phone
        }
        //指纹
        if (!TextUtils.isEmpty(fingerPrint)) {
            // The non-null assertion holds because TextUtils.isEmpty is true for null.
            tokenInfo["fingerprint"] = fingerPrint!!
        }
        //验证码
        if (humanId != null) {
            // The map key is the verification kind's type string, so each kind sends its own
            // parameter name.
            tokenInfo[humanId.first.type] = humanId.second
        }
        //自己的定制的参数
        dealSendCodeRequestParams(securityType, tokenInfo)
        val builder = HttpProxy.createBuilder().setMthod(HttpMethod.POST)//发送网络请求
        //发送自己建造的request
        val buildRequest = dealSendCodeRequest(builder) ?: return
        view?.showLoading(true)
        buildRequest.setUrl(sendUrl()).setCallback(object : ApiCallback {
            override fun onNext(text: String) {
                // The countdown begins only on success, while failures just show the message, and
                // onComplete hides the loading indicator.
                loadInterval(securityType)
            }

            override fun onFailed(msg: String) {
                view?.showToastMsg(msg)
            }

            override fun onComplete() {
                view?.showLoading(false)
            }

        }).setMap(tokenInfo).build().executeIt()
    }

    /**
     * Override to adjust the builder; returning null skips the request.
     */
    open fun dealSendCodeRequest(requestBuilder: HttpRequest.Builder): HttpRequest.Builder? = requestBuilder

    open fun dealSendCodeRequestParams(type: SecurityType, params: MutableMap<String, String>) {}

    abstract fun getUseType(): SafeValidateDialog.UseType

    /**
     * Defaults to false, leaving the type parameter out.
     */
    open fun sendCodeRequestNeedAddType(): Boolean {
        return false
    }

    abstract fun sendUrl(): String

}
