/*
 * Builds SQLite query strings over coin_market, left-joined with tb_all_favorite for the current
 * user id (or "guest" when no user info is present), and turns each cursor row into a HomeCoin
 * through toSpotCoinData. Every querySpotAllList overload funnels into the four-argument string
 * form, after getSpotOrderByParams has turned a SelectOrderByData into an ORDER BY fragment.
 * Lookups by search text, id, exact name, explicit name list and favorites each assemble their own
 * SELECT but reuse the same join and cursor loop. One shared instance comes from the companion's
 * getInstance.
 */
package com.dravera.ex.core.db.merge

import android.text.TextUtils
import com.dravera.ex.App
import com.dravera.ex.core.db.DatabaseExecutor
import com.dravera.ex.deal.select.OrderByType
import com.dravera.ex.deal.select.SelectOrderByData
import com.dravera.ex.deal.select.SelectOrderByFrom
import com.dravera.ex.tools.bean.HomeCoin

class SpotCoinManager : BaseSpotAndFuturesCoinManager() {

    /**
     * An empty name adds no WHERE filter, so every coin comes back ordered only by display_order
     * ASC.
     */
    fun querySpotAllList(): List<HomeCoin> {
        return querySpotAllList("")
    }

    fun querySpotAllList(name: String): List<HomeCoin> {
        return querySpotAllList(name, "", null)
    }

    fun querySpotAllList(name: String, order: SelectOrderByData?): List<HomeCoin> {
        return querySpotAllList(name, "", getSpotOrderByParams(order))
    }

    fun querySpotAllList(name: String, where: String, order: SelectOrderByData?): List<HomeCoin> {
        // A limit of -1 means no LIMIT clause, because only a limit greater than zero is appended.
        return querySpotAllList(name, where, getSpotOrderByParams(order), -1)
    }

    fun querySpotAllList(name: String, where: String, orderByRule: String): List<HomeCoin> {
        return querySpotAllList(name, where, orderByRule, -1)
    }

    fun querySpotAllList(name: String, where: String, order: SelectOrderByData?, limit: Int): List<HomeCoin> {
        return querySpotAllList(name, where, getSpotOrderByParams(order), limit)
    }

    fun querySpotAllList(name: String, where: String, orderByRule: String, limit: Int): List<HomeCoin> {
        val list: MutableList<HomeCoin> = ArrayList()
        // The user id decides which favorite rows the join can match; without user info, favorites
        // stored under "guest" are used.
        val user_id = App.getApp().getUserInfo()?.id ?: "guest"
        // 转义单引号，避免搜索词破坏 SQL
        val safeName = name.replace("'", "''")
        // Because the user and type tests sit in the ON clause rather than WHERE, coins with no
        // favorite row still appear, with spot_favorite 0 and the joined columns NULL.
        val stringBuffer = java.lang.StringBuffer("SELECT coin_market.* , CASE WHEN tb_all_favorite.coin_key IS NOT NULL THEN 1 ELSE 0 END AS spot_favorite FROM coin_market")
        stringBuffer.append(" LEFT JOIN tb_all_favorite ON coin_key = coin_market.name AND user_id = '$user_id' AND type = 'spot'")
        val whereBuffer = java.lang.StringBuffer().apply {
            // The name filter is a case-insensitive substring match, and the caller's where text
            // is added verbatim as raw SQL after AND, or alone when name is empty.
            if (!TextUtils.isEmpty(name)) {
                append(" WHERE ").append("coin_market.name COLLATE NOCASE like '%$safeName%'")
                if (!TextUtils.isEmpty(where)) {
                    append(" AND ").append(where)
                }
            } else {
                if (!TextUtils.isEmpty(where)) {
                    append(" WHERE ").append(where)
                }
            }
        }
        if (whereBuffer.isNotEmpty()) {
            stringBuffer.append(whereBuffer.toString())
        }
        val orderByBuffer = java.lang.StringBuffer().apply {
            // When searching, the caller's rule comes first and a relevance rank breaks ties: for
            // "btc", base "BTC" ranks 0, "BTCUP" 1, "WBTC" 2, anything else 3.
            if (!TextUtils.isEmpty(name)) {
                if (!TextUtils.isEmpty(orderByRule)) {
                    // Each branch ends its part with " ," so that display_order ASC can always
                    // follow as the last sort key.
                    append(" ").append(orderByRule).append(" ,")
                }
                append(" CASE WHEN coin_market.base COLLATE NOCASE = '").append(safeName);
                append("' THEN 0 WHEN coin_market.base COLLATE NOCASE LIKE '").append(safeName);
                append("%' THEN 1 WHEN coin_market.base COLLATE NOCASE LIKE '%").append(safeName);
                append("%' THEN 2 ELSE 3 END ,");
            } else if (!TextUtils.isEmpty(orderByRule)){
                append(" ").append(orderByRule).append(" ,")
            }
            append(" coin_market.display_order ASC")
            // LIMIT is kept in the order buffer because SQLite needs it after the ORDER BY terms.
            if (limit > 0) {
                append(" LIMIT ").append(limit)
            }
        }
        // ORDER BY is always written because the buffer always holds at least display_order.
        stringBuffer.append(" ORDER BY").append(orderByBuffer.toString())
        val cursor = DatabaseExecutor.INSTANCE.getInstance().queryAsynchronous(stringBuffer.toString())
        while (cursor.moveToNext()) {
            list.add(toSpotCoinData(cursor))
        }
        cursor.close()
        return list
    }

    /**
     * Results follow the order of the given names, unless a rule is passed to the array overload.
     */
    fun querySpotAllListByNames(vararg names: String): List<HomeCoin> {
        return querySpotAllListByNames(names, "")
    }

    fun querySpotAllListByNames(names: Array<out String>, orderByRule: String): List<HomeCoin> {
        // An empty array returns at once, so no query with an empty IN list is built.
        if (names.isEmpty()) {
            return ArrayList()
        }
        val list: MutableList<HomeCoin> = ArrayList()
        val user_id = App.getApp().getUserInfo()?.id ?: "guest"
        val stringBuffer = java.lang.StringBuffer("SELECT coin_market.* , CASE WHEN tb_all_favorite.coin_key IS NOT NULL THEN 1 ELSE 0 END AS spot_favorite FROM coin_market")
        stringBuffer.append(" LEFT JOIN tb_all_favorite ON coin_key = coin_market.name AND user_id = '$user_id' AND type = 'spot'")
        // 转义单引号，避免名称破坏 SQL
        val safeNames = names.map { it.replace("'", "''") }
        val whereBuffer = " WHERE name IN (${safeNames.joinToString(",") { "'$it'" }}) "
        stringBuffer.append(whereBuffer)
        stringBuffer.append(" ORDER BY ")
        if (TextUtils.isEmpty(orderByRule)) {
            // Each name maps to its index, so ("ETH", "BTC") sorts ETH as 0 and BTC as 1; with a
            // repeated name, the first WHEN wins, giving its earlier index.
            stringBuffer.append("CASE name ")
            safeNames.forEachIndexed { index, item ->
                stringBuffer.append("WHEN '$item' THEN $index ")
            }
            // ELSE uses names.size, one past the largest index, so any row not matched by a WHEN
            // sorts last.
            stringBuffer.append("ELSE ${names.size} END")
        } else {
            // With a rule, the rule is the main key and the position in names only breaks ties.
            stringBuffer.append(orderByRule).append(" , ")
                .append(" CASE ").append("name").append(" ")
            safeNames.forEachIndexed { index, item ->
                stringBuffer.append("WHEN '$item' THEN $index ")
            }
            stringBuffer.append("ELSE ${names.size} END")
        }
        val cursor = DatabaseExecutor.INSTANCE.getInstance().queryAsynchronous(stringBuffer.toString())
        while (cursor.moveToNext()) {
            list.add(toSpotCoinData(cursor))
        }
        cursor.close()
        return list
    }

    fun querySpotFavoriteList(): List<HomeCoin> {
        return querySpotFavoriteList("", null)
    }

    fun querySpotFavoriteList(name: String, order: SelectOrderByData?): List<HomeCoin> {
        val list: MutableList<HomeCoin> = ArrayList()
        val orderByRule = getSpotOrderByParams(order)
        // 转义单引号，避免搜索词破坏 SQL
        val safeName = name.replace("'", "''")
        // Starting from tb_all_favorite limits rows to favorites; spot_favorite is 1 for rows
        // whose coin_market name equals the favorite's key.
        val stringBuffer =
            java.lang.StringBuffer("SELECT coin_market.* , CASE WHEN coin_market.name = tb_all_favorite.coin_key THEN 1 ELSE 0 END AS spot_favorite FROM tb_all_favorite LEFT JOIN coin_market ON tb_all_favorite.coin_key = coin_market.name")
        // The LIKE on coin_market.name also drops favorites with no matching market row, since a
        // NULL name never matches; with an empty name the pattern '%%' keeps every other favorite.
        val whereBuffer =
            java.lang.StringBuffer(" WHERE tb_all_favorite.user_id = '" + (App.getApp().getUserInfo()?.id
                ?: "guest") + "' AND tb_all_favorite.type = 'spot' AND ").append("coin_market.name COLLATE NOCASE like '%$safeName%'")
        stringBuffer.append(whereBuffer.toString()).append(" ORDER BY")

        val orderByBuffer = java.lang.StringBuffer().apply {
            if (!name.isNullOrEmpty()) {
                if (!TextUtils.isEmpty(orderByRule)) {
                    append(" ").append(orderByRule).append(" ,")
                }
                append(" CASE WHEN coin_market.base COLLATE NOCASE = '").append(safeName);
                append("' THEN 0 WHEN coin_market.base COLLATE NOCASE LIKE '").append(safeName);
                append("%' THEN 1 WHEN coin_market.base COLLATE NOCASE LIKE '%").append(safeName);
                append("%' THEN 2 ELSE 3 END ,");
            } else if (!TextUtils.isEmpty(orderByRule)){
                append(" ").append(orderByRule).append(" ,")
            }
            // self_order DESC is the last key, so favorites with a larger self_order come first
            // when the earlier keys tie.
            append(" tb_all_favorite.self_order DESC")
        }
        stringBuffer.append(orderByBuffer.toString())

        val cursor = DatabaseExecutor.INSTANCE.getInstance().queryAsynchronous(stringBuffer.toString())
        while (cursor.moveToNext()) {
            list.add(toSpotCoinData(cursor))
        }
        cursor.close()
        return list
    }

    fun queryCoinByID(id: Long): HomeCoin? {
        // Ids of zero or below return null without querying.
        if (id <= 0) {
            return null
        }
        val list: MutableList<HomeCoin> = ArrayList()
        val user_id = App.getApp().getUserInfo()?.id ?: "guest"
        val stringBuffer = java.lang.StringBuffer("SELECT coin_market.* , CASE WHEN tb_all_favorite.coin_key IS NOT NULL THEN 1 ELSE 0 END AS spot_favorite FROM coin_market")
        stringBuffer.append(" LEFT JOIN tb_all_favorite ON coin_key = coin_market.name AND user_id = '$user_id' AND type = 'spot'")
        // spot_id is compared as quoted text with NOCASE, and only the first matching row is
        // returned.
        val whereBuffer =
            java.lang.StringBuffer(" WHERE ").append("coin_market.spot_id COLLATE NOCASE = '$id'")

        stringBuffer.append(whereBuffer.toString())
        val cursor = DatabaseExecutor.INSTANCE.getInstance().queryAsynchronous(stringBuffer.toString())
        while (cursor.moveToNext()) {
            list.add(toSpotCoinData(cursor))
        }
        cursor.close()
        return if (list.isNotEmpty()) list.first() else null
    }

    fun queryCoinByName(name: String): HomeCoin? {
        // An empty name returns null without querying.
        if (TextUtils.isEmpty(name)) {
            return null
        }
        val list: MutableList<HomeCoin> = ArrayList()
        val user_id = App.getApp().getUserInfo()?.id ?: "guest"
        // 转义单引号，避免名称破坏 SQL
        val safeName = name.replace("'", "''")
        val stringBuffer = java.lang.StringBuffer("SELECT coin_market.* , CASE WHEN tb_all_favorite.coin_key IS NOT NULL THEN 1 ELSE 0 END AS spot_favorite FROM coin_market")
        stringBuffer.append(" LEFT JOIN tb_all_favorite ON coin_key = coin_market.name AND user_id = '$user_id' AND type = 'spot'")
        val whereBuffer =
            java.lang.StringBuffer(" WHERE ").append("coin_market.name COLLATE NOCASE = '$safeName'")

        stringBuffer.append(whereBuffer.toString())
        val cursor = DatabaseExecutor.INSTANCE.getInstance().queryAsynchronous(stringBuffer.toString())
        while (cursor.moveToNext()) {
            list.add(toSpotCoinData(cursor))
        }
        cursor.close()
        return if (list.isNotEmpty()) list.first() else null
    }

    fun isFavorite(id: Long): Boolean {
        // The favorite state is worked out by first loading the coin, then passing it to the
        // isFavorite overload that takes a HomeCoin; unknown ids and ids of zero or below give
        // false.
        queryCoinByID(id)?.let {
            return isFavorite(it)
        }
        return false
    }

    /**
     * 现货排序规则
     */
    fun getSpotOrderByParams(orderBy: SelectOrderByData?): String {
        // Null input or OrderByType.Normal yields "", which callers treat as no rule; otherwise it
        // is column plus direction, so Vol with DESC becomes "coin_market.deal DESC", and Change
        // takes its column text from orderBy().
        var orderByParams = ""
        orderBy?.let {
            val desc = when (it.orderByType) {
                OrderByType.Normal -> ""
                OrderByType.ASC -> "ASC"
                OrderByType.DESC -> "DESC"
            }
            if (!TextUtils.isEmpty(desc)) {
                orderByParams = when (it.orderByFrom) {
                    SelectOrderByFrom.Pair -> "coin_market.name"
                    SelectOrderByFrom.Vol -> "coin_market.deal"
                    SelectOrderByFrom.Price -> "coin_market.last"
                    SelectOrderByFrom.Change -> orderBy()
                } + " " + desc
            }
        }
        return orderByParams
    }

    companion object INSTANCE {
        /**
         * Created lazily on the first getInstance call and kept for the life of the process.
         */
        private var sInstance: SpotCoinManager? = null

        /**
         * JvmName renames the getter to instance() on the JVM, since its default name getInstance
         * would clash with the function below.
         */
        @get:JvmName("instance")
        val instance: SpotCoinManager get() = getInstance()

        fun getInstance(): SpotCoinManager {
            // The null check and creation both run under the class monitor, so only one instance
            // is made; the inner block takes the same monitor again, which succeeds because
            // monitors are reentrant.
            return synchronized(SpotCoinManager::class) {
                if (sInstance == null) {
                    synchronized(SpotCoinManager::class) {
                        sInstance = SpotCoinManager()
                    }
                }
                sInstance!!
            }
        }
    }
}
