/*
 * A bottom confirm dialog base that, before a withdrawal, asks the server which verification
 * methods the user has enabled and passes the result to the subclass. requestSecurity turns
 * loading on through the listener and sends a GET to the security URL. It reads a JSON array of
 * objects, mapping each "type" value into email, phone or two-step flags. It then calls onSecurity
 * with the stored phone and email, using empty strings for methods that are off. onComplete turns
 * loading off, and onDialogDismiss disposes the saved request handle.
 */
package com.dravera.ex.widget.dialog.bottom.custom.widthdraw

import android.content.Context
import android.text.TextUtils

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.ShowToastListener
import com.dravera.ex.tools.bean.ValidateBean
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.widget.dialog.bottom.custom.CustomConfirmBottomDialog
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod

import io.reactivex.disposables.Disposable

import org.json.JSONArray

abstract class BaseWithdrawConfirmDialog(private val withdrawConfirmContext:Context,private val withdrawBaseListener: WithdrawBaseConfirmListener):CustomConfirmBottomDialog(withdrawConfirmContext,withdrawBaseListener) {

    /**
     * Each requestSecurity call overwrites this, so only the latest request is disposed on
     * dismiss.
     */
    private var securityRequest: Disposable?=null

    /**
     * Reached only when user info exists and at least one method is on; phone or email is an empty
     * string when that method is off.
     */
    abstract fun onSecurity(phone:String,email:String,twoStep:Boolean)

    fun requestSecurity(){
        withdrawBaseListener.showLoading(true)
        securityRequest=HttpProxy.createBuilder().setUrl(Constants.URL_SECURITY)
            .setMthod(HttpMethod.GET)
            .setMap(null)
            .setCallback(object :ApiCallback{
                override fun onNext(t:String) {
                    // An empty body returns without a toast and without calling onSecurity.
                    if (TextUtils.isEmpty(t)){
                        return
                    }

                    // JSONArray(t) throws JSONException when the body is not a JSON array, and
                    // nothing in this callback catches it.
                    val array=JSONArray(t)
                    val len=array.length()
                    var isEmail=false
                    var isPhone=false
                    var isTwo=false
                    // type: 0 = email, 1 = phone, 2 = two-step verification
                    for (i in 0 until len) {
                        val objectJ=array.optJSONObject(i)
                        val type=objectJ.optInt("type")
                        // Unknown types are ignored and repeated types just set the same flag
                        // again, so [{"type":1},{"type":2},{"type":1}] gives phone and two-step
                        // true and email false.
                        when (type) {
                            0 -> {
                                isEmail=true
                            }
                            1 -> {
                                isPhone=true
                            }
                            2 -> {
                                isTwo=true
                            }
                        }
                    }


                    val validateBean=ValidateBean()
                    validateBean.isEmail=isEmail
                    validateBean.isPhone=isPhone
                    validateBean.isTwoStep=isTwo

                    // User info is checked only after parsing, so a missing user gives the generic
                    // error toast even when methods came back.
                    val  userInfo = App.getApp().userInfo
                    if (userInfo == null){
                        withdrawBaseListener.showToast(withdrawConfirmContext.getString(R.string.error))
                        return
                    }

                    // No recognised type at all, such as an empty array, ends here with the
                    // missing-method toast.
                    if (!validateBean.isEmail&&!validateBean.isPhone&&!validateBean.isTwoStep) {
                        withdrawBaseListener.showToast(withdrawConfirmContext.getString(R.string.missing_auth_method))
                        return
                    }
                    // With the example above, phone is userInfo.phone, email is "" and twoStep is
                    // true.
                    val phone = if (validateBean.isPhone) {
                        userInfo.phone
                    } else {
                        ""
                    }
                    val email =  if (validateBean.isEmail) {
                        userInfo.email
                    } else {
                        ""
                    }
                    onSecurity(phone,email,validateBean.isTwoStep)

                }

                override fun onFailed(msg:String) {
                    withdrawBaseListener.showToast(msg)
                }

                override fun onComplete() {
                    super.onComplete()
                    // Loading is cleared here and not in onNext or onFailed, so the early returns
                    // above need no cleanup of their own.
                    withdrawBaseListener.showLoading(false)
                }
            }).build().executeIt()
    }

    override fun onDialogDismiss() {
        super.onDialogDismiss()
        // Cancels the pending security request, if one was started.
        securityRequest?.dispose()
    }

    /**
     * showLoading(true) is called when a request starts and showLoading(false) in onComplete;
     * showToast carries error text and server failure messages.
     */
    interface WithdrawBaseConfirmListener: ShowToastListener {
        fun showLoading(show:Boolean)
    }

}
