/*
 * Reads futures market rows from SQLite by building raw SQL that joins tb_futures_symbol,
 * tb_futures_ticker and the shared favorites table. Each query runs through DatabaseExecutor, and
 * every cursor row is mapped with resultToFutures. Rows that map to null are dropped.
 * getFuturesOrderByParams turns the user's sort choice into an ORDER BY fragment, which goes ahead
 * of the search-relevance rank and the stored order. Favorites are filtered by the signed-in
 * user's id (or DEFAULT_USER_ID) and the FUTURES type, and all text is escaped with escapeSql
 * before it is put into quoted literals.
 */
package com.dravera.ex.core.db.merge

import android.text.TextUtils
import com.dravera.ex.App
import com.dravera.ex.core.db.DatabaseExecutor
import com.dravera.ex.core.db.merge.SpotAndFuturesFavoriteDao.DEFAULT_USER_ID
import com.dravera.ex.core.db.merge.SpotAndFuturesFavoriteDao.FUTURES
import com.dravera.ex.core.db.merge.SpotAndFuturesFavoriteDao.KEY
import com.dravera.ex.core.db.merge.SpotAndFuturesFavoriteDao.SELF_ORDER
import com.dravera.ex.core.db.merge.SpotAndFuturesFavoriteDao.TYPE
import com.dravera.ex.core.db.merge.SpotAndFuturesFavoriteDao.USER_ID
import com.dravera.ex.deal.select.OrderByType
import com.dravera.ex.deal.select.SelectOrderByData
import com.dravera.ex.deal.select.SelectOrderByFrom
import com.dravera.ex.newfutures.FuturesDataWrapper
import java.util.Locale

class FuturesCoinManager : BaseSpotAndFuturesCoinManager() {

    companion object INSTANCE {

        private var sInstance: FuturesCoinManager? = null

        @get:JvmName("instance")
        val instance: FuturesCoinManager get() = getInstance()

        fun getInstance(): FuturesCoinManager {
            // The outer lock covers both the null check and the creation, so only one instance is
            // created across threads; the inner block re-enters the same monitor.
            synchronized(FuturesCoinManager::class) {
                if (sInstance == null) {
                    synchronized(FuturesCoinManager::class) {
                        sInstance = FuturesCoinManager()
                    }
                }
                return sInstance!!
            }
        }
    }

    /**
     * 转义 SQL 字符串字面量中的单引号
     */
    private fun escapeSql(value: String): String = value.replace("'", "''")

    /**
     * 根据用户配置的排序规则,获得查询排序语句
     */
    fun getFuturesOrderByParams(orderBy: SelectOrderByData?): String {
        // Stays empty when orderBy is null or its type is Normal, and callers then add no sort
        // prefix; for example, Price with DESC gives "tb_futures_ticker.cur_Price DESC".
        var orderParams = ""
        orderBy?.apply {
            val orderType =  when (orderByType) {
                    OrderByType.Normal -> ""
                    OrderByType.ASC -> "ASC"
                    OrderByType.DESC -> "DESC"
                }
            if (!TextUtils.isEmpty(orderType)) {
                val field = when (orderByFrom) {
                        SelectOrderByFrom.Pair -> "symbol"
                        SelectOrderByFrom.Vol -> "tb_futures_ticker.amount_24"
                        SelectOrderByFrom.Price -> "tb_futures_ticker.cur_Price"
                        SelectOrderByFrom.Change -> "tb_futures_ticker.rise_fall_rate"
                }
                orderParams = "$field $orderType"
            }
        }
        return  orderParams
    }

    /**
     * 获取当前用户收藏币种列表
     * 这个方法具备按名称搜索的功能
     */
    fun queryFuturesFavoriteList(name: String) : List<FuturesDataWrapper>
            = queryFuturesFavoriteList(name,null)


    fun queryFuturesFavoriteList(name: String, order: SelectOrderByData?) : MutableList<FuturesDataWrapper>
            =   queryFuturesFavoriteList(name,getFuturesOrderByParams(order))

    fun queryFuturesFavoriteList(name: String,  orderByRule :String): MutableList<FuturesDataWrapper> {
        val dbResData = mutableListOf<FuturesDataWrapper>()
        //联合查询


        val sqlBuilder = StringBuffer()
        // The query starts from tb_all_favorite, so only favorited keys produce rows; symbol and
        // ticker data are left-joined, and favorite is 1 when a symbol row matched.
        sqlBuilder.append("SELECT tb_futures_symbol.* , tb_futures_ticker.* , ")
            .append("CASE WHEN tb_futures_symbol.symbol = tb_all_favorite.$KEY THEN 1 ELSE 0 END AS favorite " )
            .append("FROM tb_all_favorite ")
            .append("LEFT JOIN ")
            .append("tb_futures_symbol")
            .append(" ON tb_all_favorite.$KEY = tb_futures_symbol.symbol ")
            .append("LEFT JOIN ").append("tb_futures_ticker").append(" ")
            .append("ON tb_all_favorite.$KEY = tb_futures_ticker.symbol")

        // Limits rows to this user's futures favorites; the LIKE with % on both sides matches any
        // symbol containing the search text, ignoring case, so an empty name matches every row
        // whose joined symbol is not NULL.
        sqlBuilder.append(" WHERE tb_all_favorite.$USER_ID = '${App.getApp().userInfo?.id ?: DEFAULT_USER_ID}' AND tb_all_favorite.$TYPE = '$FUTURES' AND ")
            .append("tb_futures_symbol")
            .append(".symbol COLLATE NOCASE like '%" + escapeSql(name) + "%'")


        //排序
        sqlBuilder.append(" ORDER BY")
        val order= StringBuffer()
        // Both branches put the user's sort first; with a search name a relevance rank follows,
        // where an exact base match is 0, a base starting with the name is 1, a base containing it
        // is 2, and anything else is 3, so searching "btc" lists base "BTC" before a base such as
        // "BTCDOM".
        if (TextUtils.isEmpty(name)) {
            if (!TextUtils.isEmpty(orderByRule)) order.append(" $orderByRule ,")
        } else {
            if (!TextUtils.isEmpty(orderByRule)) order.append(" $orderByRule ,")
            order.append(" CASE WHEN tb_futures_symbol.base COLLATE NOCASE == '")
              .append(escapeSql(name)).append("' THEN 0 WHEN tb_futures_symbol.base COLLATE NOCASE LIKE '")
                .append(escapeSql(name)).append("%' THEN 1 WHEN tb_futures_symbol.base COLLATE NOCASE LIKE '%")
                .append(escapeSql(name)).append("%' THEN 2 ELSE 3 END ,")
        }
       //按自定义顺序倒序
        order.append(" tb_all_favorite.$SELF_ORDER DESC")
        // self_order DESC always ends the clause, so ORDER BY is never empty and each earlier
        // fragment can end with a comma.
        sqlBuilder.append(order.toString())

        //执行查询
        val cursor = DatabaseExecutor.getInstance().queryAsynchronous(sqlBuilder.toString())
        // The cursor is read to the end and closed before the list is returned.
        while (cursor.moveToNext()) {
            val futures = resultToFutures(cursor)
            futures?.let {
                dbResData.add(futures)
            }
        }
        cursor.close()

        return dbResData
    }

    /**
     * 获取全部币种列表
     */
    fun queryFuturesList(): MutableList<FuturesDataWrapper> {
     // A null order and empty name mean no user sort, no relevance rank and no LIMIT.
     return queryFuturesList(null)
    }

    fun queryFuturesList(name: String, order: SelectOrderByData?, limit: Int): MutableList<FuturesDataWrapper> {
        val queryOrder = getFuturesOrderByParams(order)

        val dbResData = mutableListOf<FuturesDataWrapper>()
        //联合查询
        val sqlBuilder = StringBuffer()
        // The query starts from tb_futures_symbol so every futures symbol is returned; the user
        // and type filters sit inside the favorites ON clause, which keeps non-favorited symbols
        // with favorite 0 instead of dropping them.
        sqlBuilder.append("SELECT tb_futures_symbol.* , tb_futures_ticker.* , ")
                .append("CASE WHEN tb_all_favorite.$KEY IS NOT NULL THEN 1 ELSE 0 END AS favorite " )
                .append("FROM ").append("tb_futures_symbol").append(" ")
                .append("LEFT JOIN ")
                .append("tb_futures_ticker")
                .append(" ON tb_futures_symbol.symbol = tb_futures_ticker.symbol ")
                .append("LEFT JOIN ").append("tb_all_favorite").append(" ")
                .append("ON tb_all_favorite.$KEY = tb_futures_symbol.symbol AND tb_all_favorite.$USER_ID = '${App.getApp().userInfo?.id ?: DEFAULT_USER_ID}' AND tb_all_favorite.$TYPE = '$FUTURES'")



        //搜索币种
        sqlBuilder.append(" WHERE ").append("tb_futures_symbol")
                .append(".symbol COLLATE NOCASE like '%" + escapeSql(name) + "%'")
                .append(" OR ").append("tb_futures_ticker").append(".symbol COLLATE NOCASE like '%" + escapeSql(name) + "%'")


        //排序
        sqlBuilder.append(" ORDER BY")
        val orderBuilder= StringBuffer()
        // Same ordering scheme as the favorites query, but the final key is tb_futures_symbol.sort
        // ascending.
        if (TextUtils.isEmpty(name)) {

            if (!TextUtils.isEmpty(queryOrder)) orderBuilder.append(" $queryOrder ,")

        } else {
            if (!TextUtils.isEmpty(queryOrder)) orderBuilder.append(" $queryOrder ,")

            orderBuilder.append(" CASE WHEN tb_futures_symbol.base COLLATE NOCASE == '")
                    .append(escapeSql(name)).append("' THEN 0 WHEN tb_futures_symbol.base COLLATE NOCASE LIKE '")
                    .append(escapeSql(name)).append("%' THEN 1 WHEN tb_futures_symbol.base COLLATE NOCASE LIKE '%")
                    .append(escapeSql(name)).append("%' THEN 2 ELSE 3 END ,")
        }
        //自定义排序
        orderBuilder.append(" tb_futures_symbol.sort ASC")
        // orderBuilder always ends with the sort key, so the ORDER BY clause is complete here.
        sqlBuilder.append(orderBuilder)

        //limit
        var isLimit = limit>0
        // Only a positive limit adds LIMIT; the -1 passed by the two-argument overload returns all
        // rows.
        if (isLimit)sqlBuilder.append(" LIMIT ").append(limit)

        //执行查询
        val cursor = DatabaseExecutor.getInstance().queryAsynchronous(sqlBuilder.toString())
        while (cursor.moveToNext()) {
            val futures = resultToFutures(cursor)
            futures?.let {
                dbResData.add(futures)
            }
        }
        cursor.close()

        return dbResData
    }

    /**
     * 获取全部币种列表
     */
    fun queryFuturesList(name: String, order: SelectOrderByData?)
                : MutableList<FuturesDataWrapper> = queryFuturesList(name,order,-1)

    /**
     * An empty name matches every symbol, so this returns the full list in the given order.
     */
    fun queryFuturesList(order: SelectOrderByData?)
                : MutableList<FuturesDataWrapper> = queryFuturesList("",order)

    /**
     * 根据指定币种名列表,获取币种列表(如果传入为空,则返回空列表)
     * @param names 币种对列表
     */
    fun queryFuturesByNames(vararg names: String): MutableList<FuturesDataWrapper> {
        val dbResData = mutableListOf<FuturesDataWrapper>()
        // An empty argument list returns an empty list without touching the database.
        if (names.isEmpty()) return dbResData

        //联合查询
        val sqlBuilder = StringBuffer()
        sqlBuilder.append("SELECT tb_futures_symbol.* , tb_futures_ticker.* , ")
                .append("CASE WHEN tb_all_favorite.$KEY IS NOT NULL THEN 1 ELSE 0 END AS favorite " )
                .append("FROM ").append("tb_futures_symbol").append(" ")
                .append("LEFT JOIN ").append("tb_futures_ticker")
                .append(" ON tb_futures_symbol.symbol = tb_futures_ticker.symbol ")
                .append("LEFT JOIN ").append("tb_all_favorite").append(" ")
                .append("ON tb_all_favorite.$KEY = tb_futures_symbol.symbol ")
                .append("AND tb_all_favorite.$USER_ID = '${App.getApp().userInfo?.id ?: DEFAULT_USER_ID}' AND tb_all_favorite.$TYPE = '$FUTURES'")

        //组装查询条件
        sqlBuilder.append(" WHERE ")
        // Each name becomes an escaped quoted literal; for example, names "a" and "b" give
        // "'a','b'", which is used in both IN lists.
        val multSymbol = names.joinToString(separator = ",") { "'${escapeSql(it)}'" }
        sqlBuilder.append("tb_futures_symbol.symbol COLLATE NOCASE ")
                .append("IN ($multSymbol) ")
                .append(" OR tb_futures_ticker.symbol COLLATE NOCASE ")
                .append("IN ($multSymbol) ")

        //组装排序条件(注 sqlite 可以通过 case when 实现指定数据间的排序)
        sqlBuilder.append(" ORDER BY ")
                .append("CASE tb_futures_ticker.symbol ")
        // The CASE maps each name to its argument index so rows come back in the caller's order; a
        // ticker symbol not in the list, or a NULL one, gets names.size and sorts last.
        var sortBuilder = StringBuffer()
        names.forEachIndexed { index, symbol ->
            sortBuilder.append("WHEN '${escapeSql(symbol)}' THEN $index ")
        }
        sortBuilder.append("ELSE ${names.size} END")

        sqlBuilder.append(sortBuilder)

        //执行查询
        val cursor = DatabaseExecutor.getInstance().queryAsynchronous(sqlBuilder.toString())
        while (cursor.moveToNext()) {
            val futures = resultToFutures(cursor)
            futures?.let {
                dbResData.add(futures)
            }
        }
        cursor.close()
        return dbResData
    }

    /**
     * 根据币种名获取币种
     */
    fun queryCoinByName(name: String): FuturesDataWrapper? {
        // A null result tells callers the name was empty, without running a query.
        if (TextUtils.isEmpty(name)) {
            return null
        }
        val dbResData = mutableListOf<FuturesDataWrapper>()

        //联合查询
        val sqlBuilder = StringBuffer()
        sqlBuilder.append("SELECT tb_futures_symbol.* , tb_futures_ticker.* , ")
                .append("CASE WHEN tb_all_favorite.$KEY IS NOT NULL THEN 1 ELSE 0 END AS favorite " )
                .append("FROM ").append("tb_futures_symbol").append(" ")
                .append("LEFT JOIN ")
                .append("tb_futures_ticker")
                .append(" ON tb_futures_symbol.symbol = tb_futures_ticker.symbol ")
                .append("LEFT JOIN ").append("tb_all_favorite").append(" ")
                .append("ON tb_all_favorite.$KEY = tb_futures_symbol.symbol ")
                .append("AND tb_all_favorite.$USER_ID = '${App.getApp().userInfo?.id ?: DEFAULT_USER_ID}' AND tb_all_favorite.$TYPE = '$FUTURES'")

        //组装查询条件
        sqlBuilder.append(" WHERE ")
                .append("tb_futures_symbol")
                .append(".symbol COLLATE NOCASE = '" + escapeSql(name.lowercase(Locale.ROOT)) + "'")
        //执行查询
        val cursor = DatabaseExecutor.getInstance().queryAsynchronous(sqlBuilder.toString())
        while (cursor.moveToNext()) {
            val futures = resultToFutures(cursor)
            futures?.let {
                dbResData.add(futures)
            }
        }
        cursor.close()
        // Only the first matching row is returned; NOCASE makes the comparison ignore case whether
        // or not the name is lowercased.
        return dbResData.firstOrNull()
    }


    /**
     * 是否已经收藏
     */
     fun isFavorite(symbol: String) : Boolean {
         // Returns false when no symbol row exists; otherwise it uses the base class check on the
         // loaded wrapper.
         val futures = queryCoinByName(symbol)

         futures?.let {
             return  isFavorite(futures)
         }
         return false
     }
}
