/*
 * Answers the close position dialog by delegating to the fragment's listner. A confirmed close
 * forwards the price, volume, price type and closing side. Quantity units, PNL and reference
 * prices are also fetched from the listner. When there is no listner, each query returns a neutral
 * default.
 */
package com.dravera.ex.newfutures.list.positions

import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.FuturesSide
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.OpenType
import com.dravera.ex.newfutures.PriceType
import com.dravera.ex.widget.dialog.bottom.custom.FuturesClosePositionDialog

internal class PositionCloseListener(private val fragment: PositionsFragment) : FuturesClosePositionDialog.ClosePositionListener {
    override fun onCloseConfirm(positionData: PositionsData, currentPriceType: PriceType, closePrice: Double, closeVol: Double) {
        fragment.listner?.let {
            it.onClosePosition(positionData, closePrice, closeVol, currentPriceType,
                    when (positionData.openType_2) {
                        OpenType.Long -> FuturesSide.CloseLong
                        OpenType.Short -> FuturesSide.CloseShort
                        else -> FuturesSide.NULL
                    })
        }
    }

    override fun getQtyUnit(futuresData: FuturesDataWrapper, numType: NumType): String {
        // numType is not used, so the unit depends on the futures data alone.
        return fragment.listner?.getSizeUnit(futuresData) ?: ""
    }

    override fun getCurrentQtyType(): NumType {
        return fragment.listner?.currentQtyType() ?: NumType.Cont
    }

    /**
     * The listner takes faceValue before closeCont, unlike this method's own order. Without a
     * listner, the result is two empty strings and zero.
     */
    override fun calculatePNL(leverage: Int, openPrice: Double, closePrice: Double, closeCont: Double, openType: OpenType, faceValue: Double, oim: Double): Triple<String, String, Double> {
        return fragment.listner?.calculatePNL(leverage, openPrice, closePrice, openType, faceValue, closeCont, oim) ?: Triple("", "", 0.0)
    }

    override fun getMarketCalculatePrice(type: OpenType, futuresData: FuturesDataWrapper): Double {
        // Without a listner, this returns 0.0.
        return fragment.listner?.getCloseCalculateMarketPrice(type, futuresData)
                ?: 0.0
    }

    override fun getLimitCalculatePrice(inputPrice: Double, type: OpenType, futuresData: FuturesDataWrapper): Double {
        return fragment.listner?.getCloseCalculateLimitPrice(inputPrice, type, futuresData)
                ?: 0.0
    }

    override fun showToast(msg: String) {
        fragment.showFailToastMsg(msg)
    }

}
