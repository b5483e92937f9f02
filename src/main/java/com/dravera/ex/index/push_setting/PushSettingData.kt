/*
 * Settings response as parsed by Gson; getPushLanguage turns the raw language string into a
 * LanguageType.
 */
package com.dravera.ex.index.push_setting

import com.dravera.ex.tools.utils.LanguageType

data class PushSettingData(
    val language:String,
    val trading_notifications:Boolean,
    val system_notifications:Boolean,
    val market_movement_alerts:Boolean,
){
    fun getPushLanguage():LanguageType{
      return   LanguageType.getLanguageType(language)
    }

}
