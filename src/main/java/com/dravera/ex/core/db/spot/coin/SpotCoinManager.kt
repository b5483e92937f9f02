/*
 * Copies spot coin listings and their ticker figures into the coin_market table through the shared
 * DatabaseExecutor. saveAll runs one save per coin inside a single transaction. Each save turns a
 * HomeCoin into a row with homeToContentValues, updates by name, and inserts only when the update
 * reports no changed row. updateLastPrice and updateTickers change price columns on rows that
 * already exist, keyed by symbol, and never insert. removeDelete drops rows whose names fall
 * outside a list the caller builds. Callers share one instance obtained from getInstance.
 */
package com.dravera.ex.core.db.spot.coin

import android.content.ContentValues
import com.dravera.ex.core.db.BaseDataCursorMapper
import com.dravera.ex.core.db.DatabaseExecutor
import com.dravera.ex.core.db.spot.coin.SpotCoinDao.COLUMN_ALLOWDEAL_AT
import com.dravera.ex.core.db.spot.coin.SpotCoinDao.COLUMN_ASSET_NAME
import com.dravera.ex.core.db.spot.coin.SpotCoinDao.COLUMN_BASE
import com.dravera.ex.core.db.spot.coin.SpotCoinDao.COLUMN_BASE_JING
import com.dravera.ex.core.db.spot.coin.SpotCoinDao.COLUMN_CLASSES
import com.dravera.ex.core.db.spot.coin.SpotCoinDao.COLUMN_DEAL
import com.dravera.ex.core.db.spot.coin.SpotCoinDao.COLUMN_DISPLAY_ORDER
import com.dravera.ex.core.db.spot.coin.SpotCoinDao.COLUMN_FLAG
import com.dravera.ex.core.db.spot.coin.SpotCoinDao.COLUMN_FLAG_ORDER
import com.dravera.ex.core.db.spot.coin.SpotCoinDao.COLUMN_GEAR
import com.dravera.ex.core.db.spot.coin.SpotCoinDao.COLUMN_HIGH
import com.dravera.ex.core.db.spot.coin.SpotCoinDao.COLUMN_LAST
import com.dravera.ex.core.db.spot.coin.SpotCoinDao.COLUMN_LIST_BLACK
import com.dravera.ex.core.db.spot.coin.SpotCoinDao.COLUMN_LOW
import com.dravera.ex.core.db.spot.coin.SpotCoinDao.COLUMN_MIN
import com.dravera.ex.core.db.spot.coin.SpotCoinDao.COLUMN_NAME
import com.dravera.ex.core.db.spot.coin.SpotCoinDao.COLUMN_OPEN
import com.dravera.ex.core.db.spot.coin.SpotCoinDao.COLUMN_QUOTE
import com.dravera.ex.core.db.spot.coin.SpotCoinDao.COLUMN_QUOTE_JING
import com.dravera.ex.core.db.spot.coin.SpotCoinDao.COLUMN_REC
import com.dravera.ex.core.db.spot.coin.SpotCoinDao.COLUMN_SPOT_ID
import com.dravera.ex.core.db.spot.coin.SpotCoinDao.COLUMN_STATUS
import com.dravera.ex.core.db.spot.coin.SpotCoinDao.COLUMN_TICK_SIZE
import com.dravera.ex.core.db.spot.coin.SpotCoinDao.COLUMN_VOLUME
import com.dravera.ex.core.db.spot.coin.SpotCoinDao.TABLE_NAME
import com.dravera.ex.tools.bean.HomeCoin
import com.dravera.ex.ws.spot.SpotTickerData

class SpotCoinManager: BaseDataCursorMapper() {

    /**
     * markSuccessful runs only after every saveCoin returns, while end() in finally runs even when
     * one throws. An empty list marks the transaction successful with no writes.
     */
    fun saveAll(homes: List<HomeCoin>) {
        val transaction = DatabaseExecutor.getInstance().dbTransaction
        try {
            homes.forEach {
                saveCoin(it)
            }
            transaction.markSuccessful()
        } finally {
            transaction.end()
        }
    }

    /**
     * The string goes verbatim between the parentheses, so it must already be a comma-separated
     * list of quoted SQL literals such as 'A','B'. Every row whose name is not in it is deleted.
     */
    fun removeDelete(names: String) {
        DatabaseExecutor.getInstance().deleteAsynchronous(
            TABLE_NAME,
            "$COLUMN_NAME NOT IN($names)"
        )
    }

    /**
     * Builds a complete row, covering listing fields, the detail ticker fields, flags, the
     * blacklist, gear, packed class ids and asset name, so saveCoin can use it for both update and
     * insert.
     */
    fun homeToContentValues(bean: HomeCoin): ContentValues {
        val initialValues = ContentValues()

        initialValues.put(COLUMN_SPOT_ID, bean.ID)
        initialValues.put(COLUMN_NAME, bean.symbol)
        initialValues.put(COLUMN_STATUS, bean.status)
        initialValues.put(COLUMN_TICK_SIZE, bean.tick_size)
        initialValues.put(COLUMN_REC, bean.recommend)
        initialValues.put(COLUMN_MIN, bean.min_quantity)
        initialValues.put(COLUMN_BASE, bean.base_asset)
        initialValues.put(COLUMN_QUOTE, bean.quote_asset)
        initialValues.put(COLUMN_BASE_JING, bean.base_asset_precision)
        initialValues.put(COLUMN_QUOTE_JING, bean.quote_asset_precision)

        initialValues.put(COLUMN_DEAL, bean.detail.deal)
        initialValues.put(COLUMN_HIGH, bean.detail.high)
        initialValues.put(COLUMN_LAST, bean.detail.last)
        initialValues.put(COLUMN_LOW, bean.detail.low)
        initialValues.put(COLUMN_OPEN, bean.detail.open)
        initialValues.put(COLUMN_VOLUME, bean.detail.volume)

        initialValues.put(COLUMN_FLAG, bean.flag)
        initialValues.put(COLUMN_FLAG_ORDER, bean.flag_order)
        initialValues.put(COLUMN_ALLOWDEAL_AT, bean.allowdeal_at)

        // A null blacklist is stored as an empty string rather than as SQL null.
        val listSearchBlack = bean.list_search_black ?: ""
        initialValues.put(COLUMN_LIST_BLACK, listSearchBlack)
        initialValues.put(COLUMN_GEAR, bean.gear)

        // class ids stored as "#id1#id2#"
        val classes = StringBuilder()
        // Each id is prefixed with "#" and only the last gets a closing "#". Ids 3 and 7 give
        // "#3", then "#3#7", then "#3#7#". An empty classes list leaves the string empty, with no
        // hashes.
        for (index in bean.classes.indices) {
            val itemSymbolInClass = bean.classes[index]
            val id = itemSymbolInClass.symbol_class_id
            classes.append("#")
            classes.append(id)
            if (index == bean.classes.size - 1) {
                classes.append("#")
            }
        }
        initialValues.put(COLUMN_DISPLAY_ORDER, bean.display_order)
        initialValues.put(COLUMN_CLASSES, classes.toString())
        // 币种资产名
        initialValues.put(COLUMN_ASSET_NAME, bean.base_asset_name)

        return initialValues
    }

    /**
     * Works as an upsert keyed on name. It tries the update first and inserts the same values only
     * when the update result is below 1, meaning no row matched that symbol.
     */
    private fun saveCoin(homeCoin: HomeCoin) {
        val initialValues = homeToContentValues(homeCoin)
        val id = DatabaseExecutor.getInstance().updateAsynchronous(
            TABLE_NAME,
            initialValues,
            "$COLUMN_NAME= ? ",
            homeCoin.symbol
        )
        if (id < 1) {
            DatabaseExecutor.getInstance().insertAsynchronous(TABLE_NAME, initialValues)
        }
    }

    /**
     * Changes only the last price. It returns false when no row has that symbol and does not
     * insert one.
     */
    fun updateLastPrice(symbol: String,  price: Double):Boolean{
        val initialValues = ContentValues()
        initialValues.put(COLUMN_LAST, price)
        val count = DatabaseExecutor.getInstance().updateAsynchronous(TABLE_NAME, initialValues,
            "$COLUMN_NAME= ? ", symbol)
        return count>0
    }

    /**
     * Maps q, h, c, l, o and v onto deal, high, last, low, open and volume, keyed by s, and sends
     * everything in one batch call. An unparsable or empty string becomes 0.0, so "abc" overwrites
     * the stored value with 0.0. Symbols with no row change nothing.
     */
    fun updateTickers(tickersList: List<SpotTickerData>){

        val where = "$COLUMN_NAME = ? "
        val tuples =
            ArrayList<Triple<ContentValues, String, Array<String>>>()

        tickersList.forEach {
            val initialValues = ContentValues()
            initialValues.put(COLUMN_DEAL, it.q.toDoubleOrNull()?:0.0)
            initialValues.put(COLUMN_HIGH, it.h.toDoubleOrNull()?:0.0)
            initialValues.put(COLUMN_LAST, it.c.toDoubleOrNull()?:0.0)
            initialValues.put(COLUMN_LOW, it.l.toDoubleOrNull()?:0.0)
            initialValues.put(COLUMN_OPEN, it.o.toDoubleOrNull()?:0.0)
            initialValues.put(COLUMN_VOLUME, it.v.toDoubleOrNull()?:0.0)

            // Each triple carries the values, the shared where clause and that ticker's symbol as
            // the only argument.
            tuples.add(Triple(initialValues, where, arrayOf(it.s)))
        }

        DatabaseExecutor.getInstance().batchUpdateValues(TABLE_NAME, tuples)
    }

    companion object INSTANCE {
        private var instance: SpotCoinManager? = null

        /**
         * Creates the instance on the first call while holding the class lock, so concurrent first
         * calls build only one. The inner synchronized re-enters the same lock.
         */
        fun getInstance(): SpotCoinManager {
            synchronized(SpotCoinManager::class) {
                if (instance == null) {
                    synchronized(SpotCoinManager::class) {
                        instance = SpotCoinManager()
                    }
                }
                return instance!!
            }
        }
    }
}
