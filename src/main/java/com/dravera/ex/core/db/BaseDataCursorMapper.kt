/*
 * Turns rows of a database Cursor into market objects. toSpotCoinData builds a HomeCoin from the
 * current row. resultToFutures builds a FuturesDataWrapper from that same row by running two
 * private readers: one for contract settings and one for ticker figures. Both readers read the row
 * the cursor already points to, so the caller must position the cursor first. The futures path
 * turns failures into a null result, while the spot path lets exceptions reach the caller.
 */
package com.dravera.ex.core.db

import android.database.Cursor
import android.text.TextUtils

import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.FuturesTickerData
import com.dravera.ex.newfutures.NewFuturesData
import com.dravera.ex.tools.bean.HomeCoin
import com.dravera.ex.tools.bean.HomeDetail

open class BaseDataCursorMapper {
    /**
     * Reads only the current row and never moves the cursor. Only base and quote go through
     * getValueElseEmpty and so tolerate a missing column. Every other column is looked up
     * directly, and there is no try block, so a read error propagates to the caller.
     */
    fun toSpotCoinData(cursor: Cursor): HomeCoin {
        return HomeCoin().apply {
            ID = cursor.getLong(cursor.getColumnIndex("spot_id"))
            symbol = cursor.getString(cursor.getColumnIndex("name"))
            detail = HomeDetail().apply {
                open = cursor.getDouble(cursor.getColumnIndex("open"))
                // The table column is spelled volumn, and it feeds the detail's volume field.
                volume = cursor.getDouble(cursor.getColumnIndex("volumn"))
                low = cursor.getDouble(cursor.getColumnIndex("low"))
                high = cursor.getDouble(cursor.getColumnIndex("high"))
                last = cursor.getDouble(cursor.getColumnIndex("last"))
                deal = cursor.getDouble(cursor.getColumnIndex("deal"))
            }
            recommend = cursor.getInt(cursor.getColumnIndex("isRec"))
            // Only a stored 1 counts as a favourite. A 0, NULL or any other number gives false.
            isFavor = cursor.getInt(cursor.getColumnIndex("spot_favorite")) == 1
            // If the base column is missing this is an empty string; if the column exists but
            // holds NULL, it is null.
            base_asset = getValueElseEmpty(cursor, "base")
            flag = cursor.getString(cursor.getColumnIndex("flag"))

            flag_order = cursor.getInt(cursor.getColumnIndex("flag_order"))
            gear = cursor.getInt(cursor.getColumnIndex("gear"))
            allowdeal_at = cursor.getLong(cursor.getColumnIndex("allow_at"))
            quote_asset = getValueElseEmpty(cursor, "quote")
            base_asset_precision = cursor.getInt(cursor.getColumnIndex("base_asset_precision"))
            quote_asset_precision = cursor.getInt(cursor.getColumnIndex("quote_asset_precision"))
            status = cursor.getInt(cursor.getColumnIndex("status"))
            min_quantity = cursor.getDouble(cursor.getColumnIndex("minquantity"))
            tick_size = cursor.getDouble(cursor.getColumnIndex("tick"))
            concat_classes = cursor.getString(cursor.getColumnIndex("classes"))
            base_asset_name = cursor.getString(cursor.getColumnIndex("asset_name"))
            list_search_black = cursor.getString(cursor.getColumnIndex("list_black"))
        }
    }

    // Empty string when the column is missing; the stored value (possibly null) otherwise
    private fun getValueElseEmpty(cursor: Cursor, quoteKey: String): String? {
        val columnIndex = cursor.getColumnIndex(quoteKey)
        return if (columnIndex != -1) cursor.getString(columnIndex) else ""
    }

    /**
     * Every column is read before the try, so a failing column read escapes this method and is
     * caught by resultToFutures. The try covers only the constructor call. The arguments follow
     * the constructor's order rather than the read order: holdVol is passed before low24Price.
     */
    private fun cursorToTickerData(cursor: Cursor): FuturesTickerData? {
        val contractId = cursor.getInt(cursor.getColumnIndex("contract_id"))
        val symbol = cursor.getString(cursor.getColumnIndex("symbol"))
        val bid1 = cursor.getDouble(cursor.getColumnIndex("bid1"))
        val ask1 = cursor.getDouble(cursor.getColumnIndex("ask1"))
        val vol24 = cursor.getDouble(cursor.getColumnIndex("volume_24"))
        val amount24 = cursor.getDouble(cursor.getColumnIndex("amount_24"))
        val low24Price = cursor.getDouble(cursor.getColumnIndex("lowest_24_price"))
        val holdVol = cursor.getDouble(cursor.getColumnIndex("hold_Vol"))
        val high24Price = cursor.getDouble(cursor.getColumnIndex("highest_24_price"))
        val riseFallRate = cursor.getDouble(cursor.getColumnIndex("rise_fall_rate"))
        val indexPrice = cursor.getDouble(cursor.getColumnIndex("index_price"))
        val fairPrice = cursor.getDouble(cursor.getColumnIndex("fair_price"))
        val fundingRate = cursor.getDouble(cursor.getColumnIndex("funding_Rate"))
        val curPrice = cursor.getDouble(cursor.getColumnIndex("cur_Price"))
        return try {
            FuturesTickerData(
                contractId,
                symbol,
                bid1,
                ask1,
                vol24,
                amount24,
                holdVol,
                low24Price,
                high24Price,
                riseFallRate,
                indexPrice,
                fairPrice,
                fundingRate,
                curPrice
            )
        } catch (exp: Exception) {
            null
        }
    }

    /**
     * Reads the contract settings of the current row, including scales, units, volume limits, fee
     * rates, risk tiers, leverage bounds and flags. As in the ticker reader, column reads happen
     * outside the try. The try covers the non-null assertions and the constructor, so either
     * failing there gives null.
     */
    private fun cursorToFuturesData(cursor: Cursor): NewFuturesData? {
        val positionOpenType = cursor.getInt(cursor.getColumnIndex("position_open_type"))
        val futureType = cursor.getInt(cursor.getColumnIndex("future_type"))
        val settleCoin = cursor.getString(cursor.getColumnIndex("settle_coin"))
        val priceScale = cursor.getInt(cursor.getColumnIndex("price_scale"))
        val volScale = cursor.getInt(cursor.getColumnIndex("vol_scale"))
        val amountScale = cursor.getInt(cursor.getColumnIndex("amount_scale"))
        val priceUnit = cursor.getDouble(cursor.getColumnIndex("price_unit"))
        val volUnit = cursor.getDouble(cursor.getColumnIndex("vol_unit"))
        val minVol = cursor.getDouble(cursor.getColumnIndex("min_vol"))
        val maxVol = cursor.getDouble(cursor.getColumnIndex("max_vol"))
        val takerFeeRate = cursor.getDouble(cursor.getColumnIndex("taker_fee_rate"))
        val makerFeeRate = cursor.getDouble(cursor.getColumnIndex("maker_fee_rate"))
        val riskBaseVol = cursor.getDouble(cursor.getColumnIndex("risk_base_vol"))
        val riskIncrVol = cursor.getDouble(cursor.getColumnIndex("risk_incr_vol"))
        val riskIncrMmr = cursor.getDouble(cursor.getColumnIndex("risk_incr_mmr"))
        val riskIncrImr = cursor.getDouble(cursor.getColumnIndex("risk_incr_imr"))

        val state = cursor.getInt(cursor.getColumnIndex("state"))
        val riskLimitType = cursor.getString(cursor.getColumnIndex("risk_limit_type"))
        val marketOrderMaxLevel = cursor.getInt(cursor.getColumnIndex("market_order_max_level"))
        val depthStepList = cursor.getString(cursor.getColumnIndex("depth_step_list"))

        // Turns the comma-separated text into a list of strings. For example, "0.1,1,10" gives
        // [0.1, 1, 10], "0.5" gives [0.5], and null or "" gives an empty list. Split keeps empty
        // pieces, so "1,,2" gives [1, "", 2].
        val depthStepArrays = if (!TextUtils.isEmpty(depthStepList)) {
            if (depthStepList.contains(",")) {
                depthStepList.split(",")
            } else {
                arrayListOf(depthStepList)
            }
        } else {
            ArrayList<String>()
        }

        val symbol = cursor.getString(cursor.getColumnIndex("symbol"))
        val divideName = cursor.getString(cursor.getColumnIndex("show_name"))
        val divideNameEng = cursor.getString(cursor.getColumnIndex("show_name_en"))
        // These values are empty strings when the column is missing, but null when the column
        // holds NULL. In the NULL case, the !! below throws inside the try and the whole result
        // becomes null.
        val baseAssetName = getValueElseEmpty(cursor, "base")
        val quoteAssetName = getValueElseEmpty(cursor, "quote")
        val baseContractName = cursor.getString(cursor.getColumnIndex("base_name"))
        val quoteContractName = cursor.getString(cursor.getColumnIndex("quote_name"))
        val faceValue = cursor.getDouble(cursor.getColumnIndex("face_value"))
        val minLvg = cursor.getInt(cursor.getColumnIndex("min_lvg"))
        val maxLvg = cursor.getInt(cursor.getColumnIndex("max_lvg"))
        val mmr = cursor.getDouble(cursor.getColumnIndex("mmr"))
        val imr = cursor.getDouble(cursor.getColumnIndex("imr"))
        val riskLevel = cursor.getInt(cursor.getColumnIndex("risk_level"))
        val autoDelivery = cursor.getInt(cursor.getColumnIndex("auto_delivery"))

        // Each flag is true only for a stored 1.
        val isNew = cursor.getInt(cursor.getColumnIndex("is_new")) == 1
        val isHide = cursor.getInt(cursor.getColumnIndex("is_hide")) == 1
        val isHot = cursor.getInt(cursor.getColumnIndex("is_hot")) == 1
        val showAppCountdown = cursor.getInt(cursor.getColumnIndex("show_app_countdown"))
        val sort = cursor.getInt(cursor.getColumnIndex("sort"))
        val logoIconUrl = cursor.getString(cursor.getColumnIndex("logo_icon_url"))
        val limitMaxVol = cursor.getDouble(cursor.getColumnIndex("limit_max_vol"))
        val isFavorite = cursor.getInt(cursor.getColumnIndex("favorite")) == 1
        return try {
            NewFuturesData(
                symbol,
                divideName,
                divideNameEng,
                positionOpenType,
                baseAssetName!!,
                quoteAssetName!!,
                baseContractName,
                quoteContractName,
                futureType,
                settleCoin,
                faceValue,
                minLvg,
                maxLvg,
                priceScale,
                volScale,
                amountScale,
                priceUnit,
                volUnit,
                minVol,
                maxVol,
                takerFeeRate,
                makerFeeRate,
                riskBaseVol,
                mmr,
                imr,
                riskIncrVol,
                riskIncrMmr,
                riskIncrImr,
                riskLevel,
                state,
                isNew,
                isHot,
                isHide,
                riskLimitType,
                marketOrderMaxLevel,
                showAppCountdown,
                autoDelivery,
                depthStepArrays.toMutableList(),
                limitMaxVol,
                logoIconUrl,
                sort,
                isFavorite
            )
        } catch (exp: Exception) {
            null
        }
    }

    /**
     * Both readers read the same current row, so a single cursor position yields one matched pair.
     * The result is null when either reader returns null or any column read throws, so callers see
     * null rather than an exception.
     */
    fun resultToFutures(cursor: Cursor): FuturesDataWrapper? = try {
        val futuresData = cursorToFuturesData(cursor)
        val tickerData = cursorToTickerData(cursor)
        if (futuresData != null && tickerData != null) {
            FuturesDataWrapper(futuresData, tickerData)
        } else {
            null
        }
    } catch (e: Exception) {
        null
    }


}
