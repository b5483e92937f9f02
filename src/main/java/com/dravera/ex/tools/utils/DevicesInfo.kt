/*
 * Gathers fields from the current user record, the app language, build and device identifiers into
 * one JSONObject. It serializes that object with Gson and encrypts the text with AES under a key
 * obtained from NativeKeys. Any exception anywhere in that sequence becomes a fixed error string.
 * Callers therefore always receive a String and can only detect failure by comparing it against
 * that string.
 */
package com.dravera.ex.tools.utils

import android.content.Context
import com.dravera.ex.App
import com.dravera.ex.NativeKeys
import com.google.gson.Gson
import com.ice.work.lib.BaseApplication
import com.ice.work.lib.utils.BaseTools
import com.valdanix.meet.util.StringUtil
import org.json.JSONObject

class DevicesInfo {
    // Collects user and device details and returns them AES-encrypted
    fun doPass(context: Context): String {
        try {
            val info = App.getApp().userInfo
            val jsonUserInfo = JSONObject()
            // LinkedHashMap keeps the keys in the insertion order written below.
            val map = LinkedHashMap<String, Any?>()
            // Each field falls back to "--" when userInfo is null or the field itself is null, so
            // the map always carries the same sixteen keys.
            map["id"] = info?.id ?: "--"
            map["phishing_code"] = info?.anti_phishing_code ?: "--"
            map["email"] = info?.email_origin ?: "--"
            map["email_bound"] = info?.email_bound ?: "--"
            map["email_open"] = info?.email_open ?: "--"
            map["korean_white"] = info?.isKoreanWhite ?: "--"
            map["ip"] = info?.last_ip ?: "--"
            map["address_lock"] = info?.newAddressLockIsEnable() ?: "--"
            map["phone"] = info?.phone_origin ?: "--"
            map["phone_bound"] = info?.phone_bound ?: "--"
            map["phone_open"] = info?.phone_open ?: "--"
            map["t"] = info?.token ?: "--"
            map["t_expire"] = info?.token_expire ?: "--"
            map["two_set"] = info?.two_step_set ?: "--"
            map["two_open"] = info?.two_step_open ?: "--"
            map["securities"] = info?.twoStepOpen ?: "--"
            jsonUserInfo.put("u", map)
            jsonUserInfo.put("l", App.getApp().languageType)
            jsonUserInfo.put("v", StringUtil.getInstance().plus(Constants.getCurrentEnv().envName, BaseTools.getAppVersionName(context)))
            jsonUserInfo.put("av", BaseApplication.instance.getAppVersion())
            jsonUserInfo.put("pb", BaseTools.getPhoneBrand())
            jsonUserInfo.put("pm", BaseTools.getPhoneModel())
            jsonUserInfo.put("po", BaseTools.getVersionRelease())
            jsonUserInfo.put("di", BaseApplication.instance.getDevicesId())
            jsonUserInfo.put("oui", BaseApplication.instance.getOneSignalUserId())
            return AESUtil.encryptAES(Gson().toJson(jsonUserInfo), NativeKeys.getSeU())
        } catch (e: Exception) {
            // Returned instead of ciphertext for any failure, including one during encryption, so
            // its type does not distinguish it from a successful result.
            return "User Info Error"
        }
    }
}
