/*
 * Lists the Spot and Futures market kinds. Each carries an int alert key, several string keys and
 * a display string resource. The companion resolves a type from the int or from topSearchKeyType.
 */
package com.dravera.ex.data

import androidx.annotation.StringRes
import com.dravera.ex.R

enum class CoinType(
    val priceAlertType: Int,
    val tradeAnnouncementParams: String,
    val topSearchKeyType: String,
    val coinTypeStr: String,
    val allFavoriteTypeStr: String,
    @StringRes val typeStrRes: Int
) {

    Spot(1, "exchange", "spot", "spot", "spot", R.string.key_market_spot),
    Futures(2, "future", "futures", "future", "futures", R.string.key_futures_futures);

    companion object INSTANCE {
        /**
         * A null argument matches nothing and returns null.
         */
        fun getTypeByValue(priceAlertType: Int?): CoinType? {
            return entries.firstOrNull {
                priceAlertType != null && it.priceAlertType == priceAlertType
            }
        }

        /**
         * Matches topSearchKeyType ignoring case, so "SPOT" gives Spot, while "future" gives null
         * because Futures uses "futures".
         */
        fun getTypeByName(name: String): CoinType? {
            return entries.firstOrNull {
                it.topSearchKeyType.equals(name, ignoreCase = true)
            }
        }
    }
}
