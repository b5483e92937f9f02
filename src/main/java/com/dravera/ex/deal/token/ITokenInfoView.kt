/*
 * View contract through which loaded token details are handed to the screen.
 */
package com.dravera.ex.deal.token

import com.dravera.ex.index.kline.TokenInfoData
import com.ice.work.lib.base.IViewBase

interface ITokenInfoView : IViewBase {
    fun onDetail(info: TokenInfoData)
}
