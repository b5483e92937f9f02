/*
 * Caches futures contract settings and live ticker data in local tables as an upsert: each save
 * first runs an update matched on symbol and, if that reports fewer than one row, inserts the same
 * values instead. Settings flow from NewFuturesData through futuresToContentValues into
 * tb_futures_symbol. Ticker data flows from FuturesTickerData through tickerToContentValues into
 * tb_futures_ticker, alongside separate funding-rate and fair-price writes. Batch saves run every
 * row inside one transaction from DatabaseExecutor and mark it successful only after the whole
 * loop. removeDelete and removeFuturesTickerDelete prune rows for symbols missing from a given
 * list.
 */
package com.dravera.ex.core.db.futures.coin

import android.content.ContentValues
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import com.dravera.ex.core.db.BaseDataCursorMapper
import com.dravera.ex.core.db.DatabaseExecutor
import com.dravera.ex.newfutures.FuturesTickerData
import com.dravera.ex.newfutures.NewFuturesData
import com.dravera.ex.ws.future.FuturesWebSocketManager

class FuturesCoinManager : BaseDataCursorMapper() {

    @WorkerThread
    fun saveAllTicker(futures: List<FuturesTickerData>) {
        // markSuccessful is reached only when every saveTicker call returns without throwing. end
        // runs in finally either way, so the transaction is always closed.
        val transaction = DatabaseExecutor.getInstance().dbTransaction
        try {
            for (coin in futures) {
                saveTicker(coin)
            }
            transaction.markSuccessful()
        } finally {
            transaction.end()
        }
    }

    /**
     * 缓存资金费率
     */
    @WorkerThread
    fun saveTickerFundRate(symbol: String, fundingRate: Double) {
        // Uses its own transaction even for a single symbol, since the helper may run both an
        // update and an insert.
        val transaction = DatabaseExecutor.getInstance().dbTransaction
        try {
            saveTickerFundRateContentValue(symbol, fundingRate)
            transaction.markSuccessful()
        } finally {
            transaction.end()
        }
    }

    /**
     * Holds the one shared manager; instance stays null until the first getInstance call.
     */
    companion object INSTANCE {
        private var instance: FuturesCoinManager? = null

        //单例模式
        fun getInstance(): FuturesCoinManager {
            // The null check and the creation both run while holding the class lock, so concurrent
            // first callers still end up sharing one instance, and every later call returns that
            // same object.
            synchronized(FuturesCoinManager::class) {
                if (instance == null) {
                    synchronized(FuturesCoinManager::class) {
                        instance = FuturesCoinManager()
                    }
                }
                return instance!!
            }
        }
    }


    @WorkerThread
    fun saveAllFutures(futures: List<NewFuturesData>) {
        // Same transaction pattern as saveAllTicker, applied to contract settings rows.
        val transaction = DatabaseExecutor.getInstance().dbTransaction
        try {
            for (coin in futures) {
                saveFutures(coin)
            }
            transaction.markSuccessful()
        } finally {
            transaction.end()
        }
    }

    @WorkerThread
    private fun saveFutures(coin: NewFuturesData) {
        val values = futuresToContentValues(coin)
        // The update's result is treated as a matched-row count. Only when it is below 1 is a new
        // row inserted, so a symbol seen for the first time is added and a known one is
        // overwritten in place.
        if (DatabaseExecutor.getInstance().updateAsynchronous(
                FuturesCoinDao.TABLE_NAME,
                values,
                FuturesCoinDao.SYMBOL + "= ? ",
                coin.symbol
            ) < 1
        ) {
            DatabaseExecutor.getInstance().insertAsynchronous(FuturesCoinDao.TABLE_NAME, values)
        }
    }

    @MainThread
    fun removeDelete(names: String) {
        // names is spliced verbatim into the SQL NOT IN list, so it must already be a
        // comma-separated list of quoted symbol literals, e.g. 'BTC_USDT','ETH_USDT'. Every row
        // whose symbol is not in that list is deleted.
        DatabaseExecutor.getInstance().deleteAsynchronous(
            FuturesCoinDao.TABLE_NAME,
            FuturesCoinDao.SYMBOL + " NOT IN(" + names + ")"
        )
    }
    @MainThread
    fun removeFuturesTickerDelete(names: String) {
        // Same pruning as removeDelete, applied to the ticker table, with the same formatting rule
        // for names.
        DatabaseExecutor.getInstance().deleteAsynchronous(
            FuturesTickerDao.TABLE_NAME,
            FuturesTickerDao.SYMBOL + " NOT IN(" + names + ")"
        )
    }

    /**
     * Maps every contract setting into one row, SYMBOL included, so the same values serve as
     * either an update or a full insert.
     */
    private fun futuresToContentValues(bean: NewFuturesData): ContentValues {
        val values = ContentValues()
        values.put(FuturesCoinDao.POSITION_OPEN_TYPE, bean.positionOpenType())
        values.put(FuturesCoinDao.FUTURE_TYPE, bean.futureType())
        values.put(FuturesCoinDao.SETTLE_COIN, bean.settleCoin())
        values.put(FuturesCoinDao.PRICE_SCALE, bean.priceScale())
        values.put(FuturesCoinDao.VOL_SCALE, bean.volScale())
        values.put(FuturesCoinDao.PRICE_UNIT, bean.priceUnit())
        values.put(FuturesCoinDao.VOL_UNIT, bean.volUnit())
        values.put(FuturesCoinDao.MIN_VOL, bean.minVol())
        values.put(FuturesCoinDao.MAX_VOL, bean.maxVol())
        values.put(FuturesCoinDao.TAKER_FEE_RATE, bean.takerFeeRate())
        values.put(FuturesCoinDao.AMOUNT_SCALE, bean.amountScale())
        values.put(FuturesCoinDao.MAKER_FEE_RATE, bean.makerFeeRate())
        values.put(FuturesCoinDao.RISK_BASE_VOL, bean.riskBaseVol())
        values.put(FuturesCoinDao.RISK_INCR_VOL, bean.riskIncrVol())
        values.put(FuturesCoinDao.RISK_INCR_MMR, bean.riskIncrMmr())
        values.put(FuturesCoinDao.RISK_INCR_IMR, bean.riskIncrImr())
        values.put(FuturesCoinDao.STATE, bean.state)
        values.put(FuturesCoinDao.RISK_LIMIT_TYPE, bean.riskLimitType())
        values.put(FuturesCoinDao.MARKET_ORDER_MAX_LEVEL, bean.marketOrderMaxLevel())
        // Joins the depth steps with commas and no trailing separator, e.g. three steps a, b and c
        // give "a,b,c"; an empty list stores an empty string.
        val sbDepthStepList = StringBuilder()
        bean.depthStepList().forEachIndexed { index, step ->
            sbDepthStepList.append(step)
            if (index != bean.depthStepList().size - 1) {
                sbDepthStepList.append(",")
            }
        }
        values.put(FuturesCoinDao.DEPTH_STEP_LIST, sbDepthStepList.toString())
        values.put(FuturesCoinDao.SYMBOL, bean.symbol)
        values.put(FuturesCoinDao.SHOW_NAME, bean.showName())
        values.put(FuturesCoinDao.SHOW_NAME_EN, bean.showNameEn())
        values.put(FuturesCoinDao.BASE, bean.base())
        values.put(FuturesCoinDao.QUOTE, bean.quote())
        values.put(FuturesCoinDao.BASE_NAME, bean.bcn)
        values.put(FuturesCoinDao.QUOTE_NAME, bean.qcn)
        values.put(FuturesCoinDao.FACE_VALUE, bean.faceValue())
        values.put(FuturesCoinDao.MIN_LVG, bean.minLvg())
        values.put(FuturesCoinDao.MAX_LVG, bean.maxLvg())
        values.put(FuturesCoinDao.MMR, bean.mmr)
        values.put(FuturesCoinDao.IMR, bean.imr)
        values.put(FuturesCoinDao.RISK_LEVEL, bean.riskLevel())
        values.put(FuturesCoinDao.AUTO_DELIVERY, bean.autoDelivery())

        values.put(FuturesCoinDao.IS_NEW, bean.`in`)
        values.put(FuturesCoinDao.IS_HOT, bean.ih)
        values.put(FuturesCoinDao.IS_HIDE, bean.ihd)
        values.put(FuturesCoinDao.SHOW_APP_COUNTDOWN, bean.sac)
        values.put(FuturesCoinDao.SORT, bean.sort)
        values.put(FuturesCoinDao.LOGO, bean.bciu)
        values.put(FuturesCoinDao.LIMIT_MAX_VOL, bean.lmv)
        return values
    }


    /**
     * 更新公允价格
     */
    fun updateFairPrice(coin: FuturesWebSocketManager.PriceEntity) {
        val values = ContentValues()
        values.put(FuturesTickerDao.FAIR_PRICE, coin.price)
        // Update only: if no ticker row exists yet for the symbol, the fair price is dropped
        // rather than inserted.
        DatabaseExecutor.getInstance().updateAsynchronous(
            FuturesTickerDao.TABLE_NAME,
            values,
            FuturesTickerDao.SYMBOL + "= ? ",
            coin.symbol
        )
    }

    @WorkerThread
    private fun saveTicker(coin: FuturesTickerData) {
        // Same update-then-insert pattern as saveFutures, keyed on the ticker table's symbol
        // column.
        val values = tickerToContentValues(coin)
        if (DatabaseExecutor.getInstance().updateAsynchronous(
                FuturesTickerDao.TABLE_NAME,
                values,
                FuturesTickerDao.SYMBOL + "= ? ",
                coin.symbol
            ) < 1
        ) {
            DatabaseExecutor.getInstance().insertAsynchronous(FuturesTickerDao.TABLE_NAME, values)
        }

    }

    @WorkerThread
    private fun saveTickerFundRateContentValue(symbol: String, fundingRate: Double) {
        val values = ContentValues()
        values.put(FuturesTickerDao.FUNDING_RATE, fundingRate)

        // The values hold only the funding rate here, so an existing row keeps all its other
        // ticker columns.
        if (DatabaseExecutor.getInstance().updateAsynchronous(
                FuturesTickerDao.TABLE_NAME,
                values,
                FuturesTickerDao.SYMBOL + "= ? ",
                symbol
            ) < 1
        ) {
            // a new row needs its symbol so later updates can find it
            values.put(FuturesTickerDao.SYMBOL, symbol)
            DatabaseExecutor.getInstance().insertAsynchronous(FuturesTickerDao.TABLE_NAME, values)
        }
    }

    /**
     * Builds the ticker row with SYMBOL included, so an insert carries the key that later updates
     * match on.
     */
    private fun tickerToContentValues(bean: FuturesTickerData): ContentValues {
        val values = ContentValues()
        values.put(FuturesTickerDao.SYMBOL, bean.symbol)
        values.put(FuturesTickerDao.BID1, bean.bid1)
        values.put(FuturesTickerDao.ASK1, bean.ask1)
        values.put(FuturesTickerDao.AMOUNT_24, bean.amount24)
        values.put(FuturesTickerDao.VOLUME_24, bean.volume24)
        values.put(FuturesTickerDao.LOWEST_24_PRICE, bean.lowest24Price)
        values.put(FuturesTickerDao.HIGHEST_24_PRICE, bean.highest24Price)
        values.put(FuturesTickerDao.RISE_FALL_RATE, bean.riseFallRate)
        values.put(FuturesTickerDao.INDEX_PRICE, bean.indexPrice)
        values.put(FuturesTickerDao.FAIR_PRICE, bean.fairPrice)

        // A zero funding rate, contract id or hold volume is left out rather than written, so an
        // update keeps what the row already holds. For example, a rate of 0.0001 stored by
        // saveTickerFundRate survives a ticker save whose fundingRate is 0.0.
        if (bean.fundingRate != 0.0) {
            values.put(FuturesTickerDao.FUNDING_RATE, bean.fundingRate)
        }

        if (bean.contractId != 0) {
            values.put(FuturesTickerDao.CONTRACT_ID, bean.contractId)
        }

        if (bean.holdVol != 0.0) {
            values.put(FuturesTickerDao.HOLD_VOL, bean.holdVol)
        }

        values.put(FuturesTickerDao.CUR_PRICE, bean.curPrice)

        return values
    }

}
