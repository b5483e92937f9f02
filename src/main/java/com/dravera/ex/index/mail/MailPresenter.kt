/*
 * Loads one inbox tab as paged GET requests and posts read marks; the base list presenter drives
 * the paging with the URL, method, parse type and extra parameters given here. readMail calls
 * onDone only on success, and failures go to the view's onFailure, leaving the caller's state
 * unchanged.
 */
package com.dravera.ex.index.mail

import com.dravera.ex.base.list.BaseListData
import com.dravera.ex.base.list.SpotBaseListPresenter
import com.dravera.ex.tools.utils.Constants
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import java.lang.reflect.Type

/**
 * One tab of the inbox: pages of URL_MAIL_LIST for the view's MailType, and marking mails read
 * (URL_MAIL_READ: one mail by id, or every mail of the type).
 */
class MailPresenter : SpotBaseListPresenter<MailData, IMailView>() {

    override fun parseType(): Type {
        return object : TypeToken<BaseListData<MailData>?>() {}.type
    }

    override fun getRequestMethod(): HttpMethod {
        return HttpMethod.GET
    }

    override fun getRequestUrl(): String {
        return Constants.URL_MAIL_LIST
    }

    override fun getOtherParams(): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        // A detached view (null) requests the All tab, type 0.
        map["type"] = (view?.getMailType() ?: MailType.All).type.toString()
        return map
    }

    /** Marks one mail read, or with a null id every mail of this tab's type; onDone after success. */
    fun readMail(id: Int?, onDone: () -> Unit) {
        val map = LinkedHashMap<String, String>()
        // id and type exclude each other: with an id only that mail is marked, and without one the
        // type selects the whole tab, so System sends type 1.
        if (id != null) {
            map["id"] = id.toString()
        } else {
            map["type"] = (view?.getMailType() ?: MailType.All).type.toString()
        }
        HttpProxy.createBuilder().setUrl(Constants.URL_MAIL_READ).setMthod(HttpMethod.POST).setMap(map).setCallback(object : ApiCallback {
            override fun onNext(t: String?) {
                onDone()
            }

            override fun onFailed(msg: String) {
                view?.onFailure(msg)
            }
        }).build().executeIt()
    }
}
