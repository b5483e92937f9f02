/*
 * Keeps a per-user favorites table, tb_all_favorite, where each row holds a type, the user id, a
 * coin key and two order columns: all_order counts across all of the user's favorites, and
 * self_order counts within one type. Every query and write goes through the DatabaseExecutor
 * singleton, and the user id falls back to "guest" when there is no logged-in user. New rows get
 * the current maximum order plus one, so the latest added ranks highest. Removal builds a
 * parameterized WHERE clause, and orderBy returns a SQL sort expression for price change.
 */
package com.dravera.ex.core.db.merge

import android.content.ContentValues
import android.database.DatabaseUtils
import com.dravera.ex.App
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.core.db.BaseDataCursorMapper
import com.dravera.ex.core.db.DatabaseExecutor
import com.dravera.ex.data.CoinType

open class BaseSpotAndFuturesCoinManager : BaseDataCursorMapper(){

    /**
     * Counts rows that match this type, coin key and current user, and any match counts as a
     * favorite; the literal values are quoted with sqlEscapeString.
     */
    fun isFavorite(data : IMarketData) : Boolean {
        val userId = App.getApp().userInfo?.id ?: "guest"
        val sql = StringBuffer("SELECT * from tb_all_favorite")
        sql.append(" WHERE type = ").append(DatabaseUtils.sqlEscapeString(data.priceAlertCode.allFavoriteTypeStr))
        sql.append(" AND ").append("coin_key").append(" = ").
            append(DatabaseUtils.sqlEscapeString(data.getFavoriteCoinKey())).append(" AND user_id = ")
            .append(DatabaseUtils.sqlEscapeString(userId))


        val count = DatabaseExecutor.getInstance().queryAsynchronous(sql.toString()).count
        return count > 0
    }

    /**
     * Going from the end means the first element is inserted last and gets the highest orders: for
     * [A, B], B gets max+1 and A gets max+2.
     */
    fun addToFavorite(list: MutableList<IMarketData>) {
        // 倒序逐个添加
        val iterator = list.listIterator(list.size)
        while (iterator.hasPrevious())
        {
            addToFavorite(iterator.previous())
        }
    }

    /**
     * Both maxima are read before the insert; with an all_order max of 5 and a self_order max of 2
     * for this type, the row stores 6 and 3. The insert result is returned, and changeFavorite
     * treats a value above zero as success.
     */
    fun addToFavorite(data : IMarketData) : Long {
        val userId = App.getApp().userInfo?.id ?: "guest"
        val allOrder = DatabaseExecutor.getInstance().
            getMaxOrder(
                "tb_all_favorite",
                "all_order",
                "user_id" + " = " + DatabaseUtils.sqlEscapeString(userId)
            )

        val selfOrder = DatabaseExecutor.getInstance().
            getMaxOrder(
                "tb_all_favorite",
                "self_order",
                "type" +
                        " = " + DatabaseUtils.sqlEscapeString(data.priceAlertCode.allFavoriteTypeStr) +
                        " AND "+
                        "user_id" +
                        " = " + DatabaseUtils.sqlEscapeString(userId)
            )

        val cv = ContentValues()
        cv.put("type", data.priceAlertCode.allFavoriteTypeStr)
        cv.put("user_id",userId)
        cv.put("coin_key", data.getFavoriteCoinKey())
        cv.put("self_order", selfOrder + 1)
        cv.put("all_order", allOrder + 1)
        return DatabaseExecutor.getInstance().
            insertAsynchronous("tb_all_favorite", cv)
    }

    /**
     * Stores the given orders unchanged; at the first insert that returns zero or less it returns
     * false, and rows inserted before it stay in the table.
     */
    fun addToFavoriteList2(dataList : MutableList<Pair<Pair<String, CoinType>, Pair<Int, Int>>>) : Boolean {
        val userId = App.getApp().userInfo?.id ?: "guest"
        for(i in dataList)
        {
            val cv = ContentValues()
            val c = i.first
            val o = i.second
            cv.put("type", c.second.allFavoriteTypeStr)
            cv.put("user_id",userId)
            cv.put("coin_key", c.first)
            cv.put("self_order", o.first)
            cv.put("all_order", o.second)
            if(DatabaseExecutor.getInstance().
                    insertAsynchronous("tb_all_favorite", cv) <= 0)
            {
                return false
            }
        }
        return true
    }

    /**
     * Same reversed ordering as addToFavorite, but all_order is read once and counted up locally,
     * and each type's self_order maximum is read once and cached in tempList.
     */
    fun addToFavoriteList(dataList : List<IMarketData>) : Boolean {
        val userId = App.getApp().userInfo?.id ?: "guest"
        var allOrder = DatabaseExecutor.getInstance().
            getMaxOrder(
                "tb_all_favorite",
                "all_order",
                "user_id" + " = " + DatabaseUtils.sqlEscapeString(userId)
            )

        val tempList = mutableMapOf<String, Int>()
        for (marketData in dataList.asReversed()) {
            val type = marketData.priceAlertCode.allFavoriteTypeStr
            // Holds the coin key, not an order, and is written to coin_key.
            val selfOrder = marketData.getFavoriteCoinKey()
            tempList[type] = tempList[type] ?: DatabaseExecutor.getInstance().getMaxOrder(
                    "tb_all_favorite",
                    "self_order",
                    "type" +
                            " = " + DatabaseUtils.sqlEscapeString(type) +
                            " AND " +
                            "user_id" +
                            " = " + DatabaseUtils.sqlEscapeString(userId))

            val cv = ContentValues()
            cv.put("type", type)
            cv.put("user_id", userId)
            cv.put("coin_key", selfOrder)
            cv.put("self_order", tempList[type]!!.plus(1))
            allOrder++
            cv.put("all_order", allOrder)
            if(DatabaseExecutor.getInstance().
                            insertAsynchronous("tb_all_favorite", cv) <= 0){
                return false
            }else{
                // The cached self_order only moves after a successful insert, so two items of one
                // type with a stored max of 3 get 4 and then 5.
                tempList[type] = tempList[type]!!.plus(1)
            }
        }
        return true
    }

    fun removeToFavorite(coinId : IMarketData) : Boolean {
        return removeFromFavoriteList(mutableListOf(coinId))
    }

    fun removeFromFavoriteList(dataList : List<IMarketData>) : Boolean {
        val ids = dataList.map { Pair(it.getFavoriteCoinKey(), it.priceAlertCode.allFavoriteTypeStr)}
        return removeFromFavoriteList1(ids)
    }

    /**
     * Deletes every row for the current user; any exception is reported as false.
     */
    fun removeAllFavoriteList() : Boolean{
        try {
            val userId = App.getApp().userInfo?.id ?: "guest"
            DatabaseExecutor.getInstance()
                .deleteAsynchronous("tb_all_favorite", "user_id" + " = ?", userId)
        }catch (e : Exception){
            return false
        }
        return true

    }


    /**
     * Each pair is (coin key, type); an empty list returns false without touching the database.
     */
    fun removeFromFavoriteList1(dataList : List<Pair<String, String>>) : Boolean {
        if(dataList.isEmpty()){
            return false
        }
        val userId = App.getApp().userInfo?.id ?: "guest"
        val where = "user_id = ? AND (" +
                dataList.joinToString(" OR ") {
                    "(coin_key = ? AND type = ?)"
                } + ")"  // 拼接为 (coin_key = ? AND type = ?) OR (coin_key = ? AND type = ?)

        // Arguments must follow placeholder order: for two pairs this gives [userId, key1, type1,
        // key2, type2].
        val s = mutableListOf<String>().apply {
            add(userId)  // 添加 userId 参数
            dataList.forEach { add(it.first); add(it.second) }  // 添加每个组合的 coin_key 和 type
        }.toTypedArray()

        // True only if at least one row was deleted.
        return DatabaseExecutor.getInstance().
                deleteAsynchronous("tb_all_favorite", where, *(s)) > 0

    }


    /**
     * Toggles the favorite: removes it if present, otherwise inserts it.
     */
    fun changeFavorite(coinData : IMarketData) : Boolean{
        return if (isFavorite(coinData)) removeToFavorite(coinData) else addToFavorite(coinData) > 0
    }

    /**
     * Gives 0 when open and last are both 0 and 100 when open is 0 but last is above 0; otherwise
     * the percent change, so open 200 and last 210 give 10*100/200 = 5.
     */
    fun orderBy() : String {
        return " CASE WHEN coin_market.open = 0 AND coin_market.last = 0 THEN 0" +
                " WHEN coin_market.open = 0 AND coin_market.last > 0 THEN 100" +
                " else (coin_market.last - coin_market.open)*100/coin_market.open" +
                " END"

    }

}
