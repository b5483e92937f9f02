/*
 * Column names and type values for the tb_all_favorite table shared by spot and futures favorites,
 * with "guest" as the fallback user.
 */
package com.dravera.ex.core.db.merge

object SpotAndFuturesFavoriteDao {
    const val TABLE_NAME = "tb_all_favorite"
    const val USER_ID = "user_id"
    const val KEY = "coin_key"
    const val All_ORDER = "all_order"
    const val SELF_ORDER = "self_order"
    const val TYPE = "type"
    const val DEFAULT_USER_ID = "guest"

    const val SPOT = "spot"
    const val FUTURES = "futures"

}
