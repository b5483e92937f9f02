/*
 * Builds raw SQLite queries that merge spot markets from coin_market and futures contracts from
 * tb_futures_symbol and tb_futures_ticker into one list of IMarketData, and writes ordering values
 * into tb_all_favorite. Each query is a UNION ALL of a spot SELECT and a futures SELECT that share
 * one column layout. Each half fills the other half's columns with NULL and tags its rows with a
 * literal type of 'spot' or 'futures'. The cursor loop reads that tag to decide between
 * toSpotCoinData and resultToFutures. Favourites are scoped to the logged-in user's id, or "guest"
 * without one, and the order writers store larger values for rows that should sort first.
 */
package com.dravera.ex.core.db.merge

import android.content.ContentValues
import android.text.TextUtils
import com.dravera.ex.App
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.core.db.DatabaseExecutor
import com.dravera.ex.data.CoinType
import com.dravera.ex.deal.select.OrderByType
import com.dravera.ex.deal.select.SelectOrderByData
import com.dravera.ex.deal.select.SelectOrderByFrom

class AllCoinManager : BaseSpotAndFuturesCoinManager() {
    /**
     * Spot and futures both have base and quote columns, so each gets its own alias. This keeps
     * them in separate result slots, and the cursor loops read them back by these names after
     * building the row object.
     */
    private var SPOT_BASE: String = "spot_base"
    private var SPOT_QUOTE: String = "spot_quote"
    private var FUTURES_BASE: String = "futures_base"
    private var FUTURES_QUOTE: String = "futures_quote"

    /**
     * These aliases give the two union halves common sort columns. getAllOrderByParams can then
     * name one key that works for spot and futures rows alike.
     */
    private var COMBINE_PRICE: String = "combine_price"
    private var COMBINE_VOL: String = "combine_vol"
    private var COMBINE_NAME: String = "combine_name"
    private var COMBINE_CHANGE: String = "combine_change"

    /**
     * These are the names of the inline table and its three columns, built by queryCoinListByNames
     * in a WITH clause.
     */
    val TEMP_TABLE_NAME: String = "input"
    val TEMP_SYMBOL: String = "input_symbol"
    val TEMP_TYPE: String = "input_type"
    val TEMP_ORDER: String = "input_order"

    /**
     * A requested name paired with its CoinType. The type's allFavoriteTypeStr is compared with
     * 'spot' or 'futures' in the WHERE clauses, so a type whose string is neither of these matches
     * no row.
     */
    data class CoinData(val name: String, val type: CoinType)

    /**
     * Turns a sort rule into a "column direction" fragment for ORDER BY, or "" when there is no
     * rule. For example, Price with DESC gives "combine_price DESC" and Vol with ASC gives
     * "combine_vol ASC".
     */
    fun getAllOrderByParams(rule: SelectOrderByData?): String {
        var orderByStr = ""
        if (rule != null) {
            val byParams = when (rule.orderByType) {
                OrderByType.Normal -> ""
                OrderByType.ASC -> "ASC"
                OrderByType.DESC -> "DESC"
            }
            // Normal maps to an empty direction, so no column is chosen. The caller then sorts
            // only by all_order.
            if (!TextUtils.isEmpty(byParams)) {
                val byKey = when (rule.orderByFrom) {
                    SelectOrderByFrom.Pair -> COMBINE_NAME
                    SelectOrderByFrom.Vol -> COMBINE_VOL
                    SelectOrderByFrom.Price -> COMBINE_PRICE
                    SelectOrderByFrom.Change -> COMBINE_CHANGE
                }
                orderByStr = "$byKey $byParams"
            }
        }
        return orderByStr
    }

    /**通过名字和类型查找记录
     *
     */
    fun queryCoinListByNames(vararg names: CoinData): List<IMarketData> {
        // Blank names are dropped before the index is assigned. The order value is therefore the
        // position among the kept entries, with no gaps where names were skipped.
        val entries = arrayListOf<Pair<String, CoinType>>()
        names.forEach { coin ->
            if (!TextUtils.isEmpty(coin.name)) {
                entries.add(Pair(coin.name, coin.type))
            }
        }
        val results = arrayListOf<IMarketData>()
        // An empty request returns an empty list without touching the database. The VALUES clause
        // below needs at least one row.
        if (entries.isEmpty()) {
            return results
        }

        val tempTableSql = StringBuffer()
        // The requested names become an inline table of (name, type, position). One query can then
        // join them against both markets and bring results back in request order.
        tempTableSql.append("WITH $TEMP_TABLE_NAME ($TEMP_SYMBOL,$TEMP_TYPE,$TEMP_ORDER) AS ( VALUES ")

        // Each entry becomes ('name' , 'typeString' , index). Single quotes inside a name are
        // doubled so the literal stays intact. Rows are separated by commas, and only the last one
        // is followed by a plain space. For example, two entries give ('A' , 't1' , 0), ('B' ,
        // 't2' , 1).
        entries.forEachIndexed { index, pair ->
            tempTableSql.append("('").append(pair.first.replace("'", "''")).append("' , '").append(pair.second.allFavoriteTypeStr)
                .append("' , ").append(index).append(")")
                .append(if (index == entries.size - 1) {
                    " "
                } else {
                    ", "
                })
        }
        tempTableSql.append(" ) ")

        // Favourite flags are looked up for the current user's id. Without a user, the rows stored
        // under "guest" are used.
        val userId = App.getApp().userInfo?.id ?: "guest"

        // In a SQLite compound SELECT, the result column names come from the first SELECT, and the
        // rows are combined by position. So every slot here must line up in count and order with
        // the futures half below, and adding a column means adding a matching slot in both halves.
        val spotSql = StringBuffer()
        spotSql.append("SELECT ")
        spotSql.append(TEMP_TABLE_NAME).append(".").append(TEMP_ORDER)
        spotSql.append(" , coin_market._id AS _id")
        spotSql.append(" , coin_market.name AS name")
        spotSql.append(" , coin_market.spot_id AS spot_id")
        spotSql.append(" , coin_market.deal AS deal")
        spotSql.append(" , coin_market.high AS high")
        spotSql.append(" , coin_market.last AS last")
        spotSql.append(" , coin_market.volumn AS volumn")
        spotSql.append(" , coin_market.low AS low")
        spotSql.append(" , coin_market.base AS ").append(SPOT_BASE)
        spotSql.append(" , coin_market.quote AS ").append(SPOT_QUOTE)
        spotSql.append(" , coin_market.isRec AS isRec")
        spotSql.append(" , coin_market.classes AS classes")
        spotSql.append(" , coin_market.base_asset_precision AS base_asset_precision")
        spotSql.append(" , coin_market.quote_asset_precision AS quote_asset_precision")
        spotSql.append(" , coin_market.status AS status")
        spotSql.append(" , coin_market.minquantity AS minquantity")
        spotSql.append(" , coin_market.tick AS tick")
        spotSql.append(" , coin_market.display_order AS display_order")
        spotSql.append(" , coin_market.open AS open")
        spotSql.append(" , coin_market.asset_name AS asset_name")
        spotSql.append(" , coin_market.flag AS flag")
        spotSql.append(" , coin_market.flag_order AS flag_order")
        spotSql.append(" , coin_market.allow_at AS allow_at")
        spotSql.append(" , coin_market.gear AS gear")
        spotSql.append(" , coin_market.list_black AS list_black")
        // spot_favorite is 1 when the LEFT JOIN found a 'spot' favourite row for this user, and 0
        // otherwise.
        spotSql.append(" , CASE WHEN tb_all_favorite.coin_key")
            .append(" IS NOT NULL THEN 1 ELSE 0 END AS spot_favorite")
        // These NULLs hold the futures slots so that the column positions match the futures half.
        spotSql.append(" , NULL AS position_open_type , NULL AS future_type , NULL AS settle_coin , NULL AS price_scale , NULL AS vol_scale , NULL AS amount_scale , NULL AS price_unit , NULL AS vol_unit , NULL AS min_vol , NULL AS max_vol , NULL AS taker_fee_rate , NULL AS maker_fee_rate , NULL AS risk_base_vol , NULL AS risk_incr_vol , NULL AS risk_incr_mmr , NULL AS risk_incr_imr , NULL AS state , NULL AS risk_limit_type , NULL AS market_order_max_level , NULL AS depth_step_list , NULL AS symbol , NULL AS show_name , NULL AS show_name_en")
        spotSql.append(" , NULL AS ").append(FUTURES_BASE)
        spotSql.append(" , NULL AS ").append(FUTURES_QUOTE)
        // The literal type tag ends the row. The cursor loop reads it back to pick how the row is
        // converted.
        spotSql.append(" , NULL AS base_name , NULL AS quote_name , NULL AS face_value , NULL AS min_lvg , NULL AS max_lvg , NULL AS mmr , NULL AS imr , NULL AS risk_level , NULL AS is_new , NULL AS is_hot , NULL AS is_hide , NULL AS show_app_countdown , NULL AS sort , NULL AS logo_icon_url , NULL AS limit_max_vol , NULL AS auto_delivery , NULL AS contract_id , NULL AS symbol , NULL AS bid1 , NULL AS ask1 , NULL AS volume_24 , NULL AS amount_24 , NULL AS lowest_24_price , NULL AS hold_Vol , NULL AS highest_24_price , NULL AS rise_fall_rate , NULL AS index_price , NULL AS fair_price , NULL AS funding_Rate , NULL AS cur_Price , NULL AS favorite")
            .append(" , ").append("'spot' AS type")
        spotSql.append(" FROM ")
            .append(TEMP_TABLE_NAME)
        // Names are compared case-insensitively, so a request for "btc_usdt" still matches a
        // stored "BTC_USDT".
        spotSql.append(" JOIN coin_market ON ")
            .append(TEMP_TABLE_NAME).append(".").append(TEMP_SYMBOL).append(" = coin_market.name COLLATE NOCASE")
        // The LEFT JOIN keeps markets the user has not favourited; for those the favourite columns
        // are NULL, which yields 0 above.
        spotSql.append(" LEFT JOIN tb_all_favorite")
            .append(" ON coin_key")
            .append(" = coin_market.name AND tb_all_favorite.user_id")
            .append(" = '").append(userId).append("'")
            .append(" AND tb_all_favorite.type")
            .append(" = 'spot'")
        // Only input rows tagged 'spot' take part in this half. Each requested entry is matched
        // only by the half whose tag it carries.
        spotSql.append(" WHERE ").append(TEMP_TABLE_NAME).append(".").append(TEMP_TYPE).append(" = 'spot' ")

        val futuresSql = StringBuffer()

        futuresSql.append("SELECT ")
        futuresSql.append(TEMP_TABLE_NAME).append(".").append(TEMP_ORDER)
        // These NULL placeholders fill the spot slots, in the same positions the spot half uses
        // for real columns.
        futuresSql.append(" , NULL AS _id , NULL AS name , NULL AS spot_id , NULL AS deal , NULL AS high , NULL AS last , NULL AS volumn , NULL AS low")
        futuresSql.append(" , NULL AS ").append(SPOT_BASE)
        futuresSql.append(" , NULL AS ").append(SPOT_QUOTE)
        futuresSql.append(" , NULL AS isRec , NULL AS classes , NULL AS base_asset_precision , NULL AS quote_asset_precision , NULL AS status , NULL AS minquantity , NULL AS tick , NULL AS display_order , NULL AS open , NULL AS asset_name , NULL AS flag , NULL AS flag_order , NULL AS allow_at , NULL AS gear , NULL AS list_black , NULL AS spot_favorite")
        futuresSql.append(" , tb_futures_symbol.position_open_type AS position_open_type")
        futuresSql.append(" , tb_futures_symbol.future_type AS future_type")
        futuresSql.append(" , tb_futures_symbol.settle_coin AS settle_coin")
        futuresSql.append(" , tb_futures_symbol.price_scale AS price_scale")
        futuresSql.append(" , tb_futures_symbol.vol_scale AS vol_scale")
        futuresSql.append(" , tb_futures_symbol.amount_scale AS amount_scale")
        futuresSql.append(" , tb_futures_symbol.price_unit AS price_unit")
        futuresSql.append(" , tb_futures_symbol.vol_unit AS vol_unit")
        futuresSql.append(" , tb_futures_symbol.min_vol AS min_vol")
        futuresSql.append(" , tb_futures_symbol.max_vol AS max_vol")
        futuresSql.append(" , tb_futures_symbol.taker_fee_rate AS taker_fee_rate")
        futuresSql.append(" , tb_futures_symbol.maker_fee_rate AS maker_fee_rate")
        futuresSql.append(" , tb_futures_symbol.risk_base_vol AS risk_base_vol")
        futuresSql.append(" , tb_futures_symbol.risk_incr_vol AS risk_incr_vol")
        futuresSql.append(" , tb_futures_symbol.risk_incr_mmr AS risk_incr_mmr")
        futuresSql.append(" , tb_futures_symbol.risk_incr_imr AS risk_incr_imr")
        futuresSql.append(" , tb_futures_symbol.state AS state")
        futuresSql.append(" , tb_futures_symbol.risk_limit_type AS risk_limit_type")
        futuresSql.append(" , tb_futures_symbol.market_order_max_level AS market_order_max_level")
        futuresSql.append(" , tb_futures_symbol.depth_step_list AS depth_step_list")
        futuresSql.append(" , tb_futures_symbol.symbol AS symbol")
        futuresSql.append(" , tb_futures_symbol.show_name AS show_name")
        futuresSql.append(" , tb_futures_symbol.show_name_en AS show_name_en")
        futuresSql.append(" , tb_futures_symbol.base AS ").append(FUTURES_BASE)
        futuresSql.append(" , tb_futures_symbol.quote AS ").append(FUTURES_QUOTE)
        futuresSql.append(" , tb_futures_symbol.base_name AS base_name")
        futuresSql.append(" , tb_futures_symbol.quote_name AS quote_name")
        futuresSql.append(" , tb_futures_symbol.face_value AS face_value")
        futuresSql.append(" , tb_futures_symbol.min_lvg AS min_lvg")
        futuresSql.append(" , tb_futures_symbol.max_lvg AS max_lvg")
        futuresSql.append(" , tb_futures_symbol.mmr AS mmr")
        futuresSql.append(" , tb_futures_symbol.imr AS imr")
        futuresSql.append(" , tb_futures_symbol.risk_level AS risk_level")
        futuresSql.append(" , tb_futures_symbol.is_new AS is_new")
        futuresSql.append(" , tb_futures_symbol.is_hot AS is_hot")
        futuresSql.append(" , tb_futures_symbol.is_hide AS is_hide")
        futuresSql.append(" , tb_futures_symbol.show_app_countdown AS show_app_countdown")
        futuresSql.append(" , tb_futures_symbol.sort AS sort")
        futuresSql.append(" , tb_futures_symbol.logo_icon_url AS logo_icon_url")
        futuresSql.append(" , tb_futures_symbol.limit_max_vol AS limit_max_vol")
        futuresSql.append(" , tb_futures_symbol.auto_delivery AS auto_delivery")
        futuresSql.append(" , tb_futures_ticker.contract_id AS contract_id")
        futuresSql.append(" , tb_futures_ticker.symbol AS symbol")
        futuresSql.append(" , tb_futures_ticker.bid1 AS bid1")
        futuresSql.append(" , tb_futures_ticker.ask1 AS ask1")
        futuresSql.append(" , tb_futures_ticker.volume_24 AS volume_24")
        futuresSql.append(" , tb_futures_ticker.amount_24 AS amount_24")
        futuresSql.append(" , tb_futures_ticker.lowest_24_price AS lowest_24_price")
        futuresSql.append(" , tb_futures_ticker.hold_Vol AS hold_Vol")
        futuresSql.append(" , tb_futures_ticker.highest_24_price AS highest_24_price")
        futuresSql.append(" , tb_futures_ticker.rise_fall_rate AS rise_fall_rate")
        futuresSql.append(" , tb_futures_ticker.index_price AS index_price")
        futuresSql.append(" , tb_futures_ticker.fair_price AS fair_price")
        futuresSql.append(" , tb_futures_ticker.funding_Rate AS funding_Rate")
        futuresSql.append(" , tb_futures_ticker.cur_Price AS cur_Price")
        futuresSql.append(" , CASE WHEN tb_all_favorite.coin_key")
            .append(" IS NOT NULL THEN 1 ELSE 0 END AS favorite")
        futuresSql.append(" , ").append("'futures' AS type")
        futuresSql.append(" FROM ")
            .append(TEMP_TABLE_NAME)
        // The symbol match is case-insensitive, and hidden contracts (is_hide not 0) are excluded.
        // A request for a hidden contract therefore returns nothing.
        futuresSql.append(" JOIN tb_futures_symbol ON tb_futures_symbol.symbol = ").append(TEMP_TABLE_NAME).append(".")
            .append(TEMP_SYMBOL).append(" COLLATE NOCASE")
            .append(" AND tb_futures_symbol.is_hide = 0")
        // A symbol with no ticker row is still returned, with its ticker columns left NULL.
        futuresSql.append(" LEFT JOIN tb_futures_ticker ON tb_futures_ticker.symbol")
            .append(" = tb_futures_symbol.symbol")
        // This sets favorite to 1 only when this user has a 'futures' favourite row for the
        // symbol.
        futuresSql.append(" LEFT JOIN tb_all_favorite")
            .append(" ON tb_all_favorite.coin_key")
            .append(" = tb_futures_symbol.symbol")
            .append(" AND tb_all_favorite.user_id")
            .append(" = '").append(userId).append("'")
            .append(" AND tb_all_favorite.type")
            .append(" = 'futures'")
        futuresSql.append(" WHERE ").append(TEMP_TABLE_NAME).append(".").append(TEMP_TYPE).append(" = 'futures' ")
        val orderSQL = StringBuffer()
        // input_order is the entry's position in the request. Sorting the whole compound by it
        // restores the caller's order across both markets.
        orderSQL.append("ORDER BY ").append(TEMP_ORDER)

        val finealSql = StringBuffer()
        // The statement is assembled in a fixed order: WITH prefix, spot SELECT, UNION ALL,
        // futures SELECT, then ORDER BY. The ORDER BY applies to the combined result.
        finealSql.append(tempTableSql.toString()).append(spotSql.toString()).append("UNION ALL ")
            .append(futuresSql.toString()).append(orderSQL.toString())

        val cursor = DatabaseExecutor.INSTANCE.getInstance().queryAsynchronous(finealSql.toString())

        while (cursor.moveToNext()) {
            // Rows are dispatched on the literal type column. A row with any other value is
            // ignored.
            var getType = cursor.getString(cursor.getColumnIndex("type"))
            if (getType == "spot") {
                //现货
                val coin = toSpotCoinData(cursor)
                // Base and quote are read from the spot-specific aliases and set after the row is
                // converted.
                coin.base_asset = cursor.getString(cursor.getColumnIndex(SPOT_BASE))
                coin.quote_asset = cursor.getString(cursor.getColumnIndex(SPOT_QUOTE))
                results.add(coin)
            } else if (getType == "futures") {
                val item = resultToFutures(cursor)
                // A null from resultToFutures skips the row. The result can therefore hold fewer
                // items than were requested.
                if (item != null) {
                    item.coin.base = cursor.getString(cursor.getColumnIndex(FUTURES_BASE))
                    item.coin.quote = cursor.getString(cursor.getColumnIndex(FUTURES_QUOTE))
                    results.add(item)
                }
            }
        }
        cursor.close()
        return results
    }

    /**查询全部
     *
     */
    @JvmOverloads
    fun queryAllCoinList(orderByRule: SelectOrderByData? = null): List<IMarketData> {
        // Returns the current user's favourites from both markets in one list. Spot favourites
        // come from tb_all_favorite joined with coin_market, and futures favourites come from it
        // joined with the futures tables. The list is sorted by the optional rule first, then by
        // all_order descending.
        val list = arrayListOf<IMarketData>()
        val userId = App.getApp().userInfo?.id ?: "guest"
        val params = getAllOrderByParams(orderByRule)

        val spotSql = StringBuffer()
        spotSql.append("SELECT ")
        // all_order is selected in both halves so it can act as the default sort and the
        // tie-breaker.
        spotSql.append("tb_all_favorite.all_order")
        // For spot rows, the common sort keys map to name, deal and last. The futures half maps
        // the same aliases to symbol, amount_24 and cur_Price.
        spotSql.append(" , coin_market.name AS ").append(COMBINE_NAME)
        spotSql.append(" , coin_market.deal AS ").append(COMBINE_VOL)
        spotSql.append(" , coin_market.last AS ").append(COMBINE_PRICE)
        // The spot change value is whatever SQL expression orderBy() returns, inserted verbatim.
        // The futures half uses rise_fall_rate instead.
        spotSql.append(
            " , ${orderBy()} AS ${COMBINE_CHANGE}"
        )

        spotSql.append(" , coin_market._id AS _id")
        spotSql.append(" , coin_market.name AS name")
        spotSql.append(" , coin_market.spot_id AS spot_id")
        spotSql.append(" , coin_market.deal AS deal")
        spotSql.append(" , coin_market.high AS high")
        spotSql.append(" , coin_market.last AS last")
        spotSql.append(" , coin_market.volumn AS volumn")
        spotSql.append(" , coin_market.low AS low")
        spotSql.append(" , coin_market.base AS ").append(SPOT_BASE)
        spotSql.append(" , coin_market.quote AS ").append(SPOT_QUOTE)
        spotSql.append(" , coin_market.isRec AS isRec")
        spotSql.append(" , coin_market.classes AS classes")
        spotSql.append(" , coin_market.base_asset_precision AS base_asset_precision")
        spotSql.append(" , coin_market.quote_asset_precision AS quote_asset_precision")
        spotSql.append(" , coin_market.status AS status")
        spotSql.append(" , coin_market.minquantity AS minquantity")
        spotSql.append(" , coin_market.tick AS tick")
        spotSql.append(" , coin_market.display_order AS display_order")
        spotSql.append(" , coin_market.open AS open")
        spotSql.append(" , coin_market.asset_name AS asset_name")
        spotSql.append(" , coin_market.flag AS flag")
        spotSql.append(" , coin_market.flag_order AS flag_order")
        spotSql.append(" , coin_market.allow_at AS allow_at")
        spotSql.append(" , coin_market.gear AS gear")
        spotSql.append(" , coin_market.list_black AS list_black")
        // Every row here comes from tb_all_favorite, so the favourite flag is the constant 1.
        spotSql.append(" , 1 AS ").append("spot_favorite")
        spotSql.append(" , NULL AS position_open_type , NULL AS future_type , NULL AS settle_coin , NULL AS price_scale , NULL AS vol_scale , NULL AS amount_scale , NULL AS price_unit , NULL AS vol_unit , NULL AS min_vol , NULL AS max_vol , NULL AS taker_fee_rate , NULL AS maker_fee_rate , NULL AS risk_base_vol , NULL AS risk_incr_vol , NULL AS risk_incr_mmr , NULL AS risk_incr_imr , NULL AS state , NULL AS risk_limit_type , NULL AS market_order_max_level , NULL AS depth_step_list , NULL AS symbol , NULL AS show_name , NULL AS show_name_en")
        spotSql.append(" , NULL AS ").append(FUTURES_BASE)
        spotSql.append(" , NULL AS ").append(FUTURES_QUOTE)
        spotSql.append(" , NULL AS base_name , NULL AS quote_name , NULL AS face_value , NULL AS min_lvg , NULL AS max_lvg , NULL AS mmr , NULL AS imr , NULL AS risk_level , NULL AS is_new , NULL AS is_hot , NULL AS is_hide , NULL AS show_app_countdown , NULL AS sort , NULL AS logo_icon_url , NULL AS limit_max_vol , NULL AS auto_delivery , NULL AS contract_id , NULL AS symbol , NULL AS bid1 , NULL AS ask1 , NULL AS volume_24 , NULL AS amount_24 , NULL AS lowest_24_price , NULL AS hold_Vol , NULL AS highest_24_price , NULL AS rise_fall_rate , NULL AS index_price , NULL AS fair_price , NULL AS funding_Rate , NULL AS cur_Price , NULL AS favorite")
            .append(" , ").append("'spot' AS type")
        spotSql.append(" FROM ")
        spotSql.append("tb_all_favorite")
        // The INNER JOIN drops spot favourites whose name has no row in coin_market.
        spotSql.append(" INNER JOIN coin_market ON ").append("coin_key")
        spotSql.append(" = ").append("coin_market.name")
        spotSql.append(" WHERE tb_all_favorite.user_id")
        spotSql.append(" = '").append(userId).append("'")
        spotSql.append(" AND tb_all_favorite.type")
        spotSql.append(" = 'spot' ")

        val futuresSql = StringBuffer()

        futuresSql.append("SELECT ")
        // The first five slots of this half mirror the spot half's all_order and combine_* columns
        // in the same order.
        futuresSql.append("tb_all_favorite.all_order")
        futuresSql.append(" , tb_futures_symbol.symbol")
            .append(" AS ").append(COMBINE_NAME)
        futuresSql.append(" , tb_futures_ticker.amount_24")
            .append(" AS ").append(COMBINE_VOL)
        futuresSql.append(" , tb_futures_ticker.cur_Price")
            .append(" AS ").append(COMBINE_PRICE)
        futuresSql.append(" , tb_futures_ticker.rise_fall_rate")
            .append(" AS ").append(COMBINE_CHANGE)

        futuresSql.append(" , NULL AS _id , NULL AS name , NULL AS spot_id , NULL AS deal , NULL AS high , NULL AS last , NULL AS volumn , NULL AS low")
        futuresSql.append(" , NULL AS ").append(SPOT_BASE)
        futuresSql.append(" , NULL AS ").append(SPOT_QUOTE)
        futuresSql.append(" , NULL AS isRec , NULL AS classes , NULL AS base_asset_precision , NULL AS quote_asset_precision , NULL AS status , NULL AS minquantity , NULL AS tick , NULL AS display_order , NULL AS open , NULL AS asset_name , NULL AS flag , NULL AS flag_order , NULL AS allow_at , NULL AS gear , NULL AS list_black , NULL AS spot_favorite")
        futuresSql.append(" , tb_futures_symbol.position_open_type AS position_open_type")
        futuresSql.append(" , tb_futures_symbol.future_type AS future_type")
        futuresSql.append(" , tb_futures_symbol.settle_coin AS settle_coin")
        futuresSql.append(" , tb_futures_symbol.price_scale AS price_scale")
        futuresSql.append(" , tb_futures_symbol.vol_scale AS vol_scale")
        futuresSql.append(" , tb_futures_symbol.amount_scale AS amount_scale")
        futuresSql.append(" , tb_futures_symbol.price_unit AS price_unit")
        futuresSql.append(" , tb_futures_symbol.vol_unit AS vol_unit")
        futuresSql.append(" , tb_futures_symbol.min_vol AS min_vol")
        futuresSql.append(" , tb_futures_symbol.max_vol AS max_vol")
        futuresSql.append(" , tb_futures_symbol.taker_fee_rate AS taker_fee_rate")
        futuresSql.append(" , tb_futures_symbol.maker_fee_rate AS maker_fee_rate")
        futuresSql.append(" , tb_futures_symbol.risk_base_vol AS risk_base_vol")
        futuresSql.append(" , tb_futures_symbol.risk_incr_vol AS risk_incr_vol")
        futuresSql.append(" , tb_futures_symbol.risk_incr_mmr AS risk_incr_mmr")
        futuresSql.append(" , tb_futures_symbol.risk_incr_imr AS risk_incr_imr")
        futuresSql.append(" , tb_futures_symbol.state AS state")
        futuresSql.append(" , tb_futures_symbol.risk_limit_type AS risk_limit_type")
        futuresSql.append(" , tb_futures_symbol.market_order_max_level AS market_order_max_level")
        futuresSql.append(" , tb_futures_symbol.depth_step_list AS depth_step_list")
        futuresSql.append(" , tb_futures_symbol.symbol AS symbol")
        futuresSql.append(" , tb_futures_symbol.show_name AS show_name")
        futuresSql.append(" , tb_futures_symbol.show_name_en AS show_name_en")
        futuresSql.append(" , tb_futures_symbol.base AS ").append(FUTURES_BASE)
        futuresSql.append(" , tb_futures_symbol.quote AS ").append(FUTURES_QUOTE)
        futuresSql.append(" , tb_futures_symbol.base_name AS base_name")
        futuresSql.append(" , tb_futures_symbol.quote_name AS quote_name")
        futuresSql.append(" , tb_futures_symbol.face_value AS face_value")
        futuresSql.append(" , tb_futures_symbol.min_lvg AS min_lvg")
        futuresSql.append(" , tb_futures_symbol.max_lvg AS max_lvg")
        futuresSql.append(" , tb_futures_symbol.mmr AS mmr")
        futuresSql.append(" , tb_futures_symbol.imr AS imr")
        futuresSql.append(" , tb_futures_symbol.risk_level AS risk_level")
        futuresSql.append(" , tb_futures_symbol.is_new AS is_new")
        futuresSql.append(" , tb_futures_symbol.is_hot AS is_hot")
        futuresSql.append(" , tb_futures_symbol.is_hide AS is_hide")
        futuresSql.append(" , tb_futures_symbol.show_app_countdown AS show_app_countdown")
        futuresSql.append(" , tb_futures_symbol.sort AS sort")
        futuresSql.append(" , tb_futures_symbol.logo_icon_url AS logo_icon_url")
        futuresSql.append(" , tb_futures_symbol.limit_max_vol AS limit_max_vol")
        futuresSql.append(" , tb_futures_symbol.auto_delivery AS auto_delivery")
        futuresSql.append(" , tb_futures_ticker.contract_id AS contract_id")
        futuresSql.append(" , tb_futures_ticker.symbol AS symbol")
        futuresSql.append(" , tb_futures_ticker.bid1 AS bid1")
        futuresSql.append(" , tb_futures_ticker.ask1 AS ask1")
        futuresSql.append(" , tb_futures_ticker.volume_24 AS volume_24")
        futuresSql.append(" , tb_futures_ticker.amount_24 AS amount_24")
        futuresSql.append(" , tb_futures_ticker.lowest_24_price AS lowest_24_price")
        futuresSql.append(" , tb_futures_ticker.hold_Vol AS hold_Vol")
        futuresSql.append(" , tb_futures_ticker.highest_24_price AS highest_24_price")
        futuresSql.append(" , tb_futures_ticker.rise_fall_rate AS rise_fall_rate")
        futuresSql.append(" , tb_futures_ticker.index_price AS index_price")
        futuresSql.append(" , tb_futures_ticker.fair_price AS fair_price")
        futuresSql.append(" , tb_futures_ticker.funding_Rate AS funding_Rate")
        futuresSql.append(" , tb_futures_ticker.cur_Price AS cur_Price")
        // As with spot, every row here is a favourite, so the flag is fixed at 1.
        futuresSql.append(" , 1 AS ").append("favorite")
        futuresSql.append(" , ").append("'futures' AS type")
        futuresSql.append(" FROM ")
            .append("tb_all_favorite")

        // Although these are LEFT JOINs, the WHERE test tb_futures_symbol.is_hide = 0 is not true
        // when no symbol matched, because is_hide is then NULL. Only favourites with a visible
        // symbol row remain.
        futuresSql.append(" LEFT JOIN tb_futures_symbol ON ")
            .append("tb_all_favorite.coin_key")
            .append(" = ")
            .append("tb_futures_symbol.symbol ")

        // The ticker is joined on the favourite key. A contract without a ticker row keeps NULL
        // price and volume columns.
        futuresSql.append(" LEFT JOIN tb_futures_ticker ON ")
            .append("tb_all_favorite.coin_key")
            .append(" = ")
            .append("tb_futures_ticker.symbol")

        futuresSql.append(" WHERE tb_all_favorite.user_id")
        futuresSql.append(" = '").append(userId).append("'")
        futuresSql.append(" AND tb_all_favorite.type")
        futuresSql.append(" = 'futures' AND tb_futures_symbol.is_hide")
        futuresSql.append(" = 0 ")

        val orderSQL = StringBuffer()
        orderSQL.append("ORDER BY ")
        // With a rule of Vol and ASC, the clause is "ORDER BY combine_vol ASC ,
        // tb_all_favorite.all_order DESC". With no rule, or with Normal, it is only "ORDER BY
        // tb_all_favorite.all_order DESC", so the highest all_order comes first.
        if (!TextUtils.isEmpty(params)) {
            orderSQL.append(params).append(" , ")
        }
        orderSQL.append("tb_all_favorite.all_order DESC")


        val finealSql = StringBuffer()
        // Unlike queryCoinListByNames, there is no WITH prefix here; both halves read
        // tb_all_favorite directly.
        finealSql.append(spotSql.toString()).append("UNION ALL ").append(futuresSql.toString())
            .append(orderSQL.toString())

        val cursor = DatabaseExecutor.INSTANCE.getInstance().queryAsynchronous(finealSql.toString())
        while (cursor.moveToNext()) {
            val getType = cursor.getString(cursor.getColumnIndex("type"))
            if (getType == "spot") {
                //现货
                val coin = toSpotCoinData(cursor)
                coin.base_asset = cursor.getString(cursor.getColumnIndex(SPOT_BASE))
                coin.quote_asset = cursor.getString(cursor.getColumnIndex(SPOT_QUOTE))
                list.add(coin)
            } else if (getType == "futures") {
                //期货
                val item = resultToFutures(cursor)
                // A null from resultToFutures skips the row, as in queryCoinListByNames.
                if (item != null) {
                    item.coin.base = cursor.getString(cursor.getColumnIndex(FUTURES_BASE))
                    item.coin.quote = cursor.getString(cursor.getColumnIndex(FUTURES_QUOTE))
                    list.add(item)
                }
            }
        }
        cursor.close()
        return list
    }

    /**按列表顺序写入排序值，越靠前的值越大
     *
     */
    fun updateAllOrderFull2(list: List<IMarketData>, isALl: Boolean): Boolean {
        // An empty list returns false without issuing any update.
        if (list.isEmpty()) {
            return false
        }
        val userId = App.getApp().userInfo?.id ?: "guest"
        val updateParams = arrayListOf<Triple<ContentValues, String, Array<String>>>()
        list.forEachIndexed { index, iMarketData ->
            val coin_key = iMarketData.getFavoriteCoinKey()
            val type = iMarketData.priceAlertCode.allFavoriteTypeStr
            // The first item gets the largest value. For three items the values are 3, 2 and 1,
            // which the DESC sort in queryAllCoinList reads back in the same order as the list.
            val newOrder = list.size - index
            val value = ContentValues()
            // isALl writes all_order, used by the combined favourites view; otherwise self_order
            // is written.
            if (isALl) {
                value.put("all_order", newOrder)
            } else {
                value.put("self_order", newOrder)
            }
            // Each update matches a single favourite by user, type string and coin key. An item
            // with no matching row is not inserted; it just updates nothing.
            val params = Triple(
                value,
                "user_id = ? AND type = ? AND coin_key = ?",
                arrayOf(userId, type, coin_key)
            )
            updateParams.add(params)
        }
        // All updates go through one batchUpdateValues call. The method returns true only when
        // that call reports a positive result.
        return DatabaseExecutor.INSTANCE.getInstance()
            .batchUpdateValues("tb_all_favorite", updateParams) > 0
    }

    /**将某个交易对至顶
     * @param type 是否自选。 null 表示 全部，否则表示【自选】
     */
    fun updateTop(data: IMarketData, type: CoinType?): Boolean {
        // Moves one favourite to the top by giving it an order value one above the current
        // maximum. The type argument is only tested for null; the type scope comes from
        // data.priceAlertCode.
        val userId = App.getApp().userInfo?.id ?: "guest"
        val coin_key = data.getFavoriteCoinKey()
        val favoriteType = data.priceAlertCode.allFavoriteTypeStr

        // A null type takes the maximum all_order across all of the user's favourites. Otherwise
        // the maximum is taken over self_order, limited to rows of the same favourite type. If the
        // maximum is 7, the row gets 8 and sorts first under a DESC order.
        val orderKeyAndValue: Pair<String, Int> = if (type == null) {
            //获取全部数据中的order最大值
            val maxOrder = DatabaseExecutor.INSTANCE.getInstance().getMaxOrder(
                "tb_all_favorite",
                "all_order",
                "user_id = '${userId}'"
            )
            val currentOrder = maxOrder + 1
            Pair("all_order", currentOrder)
        } else {
            //获取某个圈子【自选】中的order最大值
            val maxOrder = DatabaseExecutor.INSTANCE.getInstance().getMaxOrder(
                "tb_all_favorite",
                "self_order",
                "type = '${favoriteType}' AND user_id = '${userId}'"
            )
            val currentOrder = maxOrder + 1
            Pair("self_order", currentOrder)
        }
        val key = orderKeyAndValue.first
        val value = orderKeyAndValue.second
        val values = ContentValues()
        values.put(key, value)
        val updateParams = mutableListOf<Triple<ContentValues, String, Array<String>>>()
        updateParams.add(
            Triple(
                values,
                "user_id = ? AND type = ? AND coin_key = ?",
                arrayOf(userId, favoriteType, coin_key)
            )
        )
        // Only the single matching row is updated. The method returns true when batchUpdateValues
        // reports a positive result.
        return DatabaseExecutor.INSTANCE.getInstance()
            .batchUpdateValues("tb_all_favorite", updateParams) > 0
    }

    /**
     * The companion object is named INSTANCE, so Java callers reach the shared manager through
     * AllCoinManager.INSTANCE.getInstance().
     */
    companion object INSTANCE {

        private var instance: AllCoinManager? = null

        /**
         * The manager is created on the first call while holding the class lock. Every later call
         * returns that same object.
         */
        fun getInstance(): AllCoinManager {
            synchronized(AllCoinManager::class) {
                if (instance == null) {
                    synchronized(AllCoinManager::class) {
                        instance = AllCoinManager()
                    }
                }
                return instance!!
            }
        }
    }
}
