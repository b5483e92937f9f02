/*
 * Names the coin_market table and its columns as constants. SpotCoinManager builds every
 * ContentValues key and where clause from these, so changing a value changes which column its
 * reads and writes target.
 */
package com.dravera.ex.core.db.spot.coin

object SpotCoinDao {

    const val TABLE_NAME: String = "coin_market"

    const val COLUMN_ID: String = "_id"
    const val COLUMN_SPOT_ID: String = "spot_id"
    const val COLUMN_NAME: String = "name"
    const val COLUMN_STATUS: String = "status"
    const val COLUMN_REC: String = "isRec"
    const val COLUMN_TICK_SIZE: String = "tick"
    const val COLUMN_MIN: String = "minquantity"
    const val COLUMN_FLAG: String = "flag"
    const val COLUMN_FLAG_ORDER: String = "flag_order"
    const val COLUMN_GEAR: String = "gear"
    const val COLUMN_ALLOWDEAL_AT: String = "allow_at"
    const val COLUMN_BASE_JING: String = "base_asset_precision"
    const val COLUMN_QUOTE_JING: String = "quote_asset_precision"
    const val COLUMN_LIST_BLACK: String = "list_black"
    const val COLUMN_ASSET_NAME: String = "asset_name"

    // ticker 数据
    const val COLUMN_VOLUME = "volumn"
    const val COLUMN_DEAL = "deal"
    const val COLUMN_HIGH = "high"
    const val COLUMN_LOW = "low"
    const val COLUMN_LAST = "last"
    const val COLUMN_OPEN = "open"

    const val COLUMN_BASE: String = "base"
    const val COLUMN_QUOTE: String = "quote"
    const val COLUMN_DISPLAY_ORDER: String = "display_order"
    /**
     * Holds class ids packed into one string in the form "#id1#id2#".
     */
    const val COLUMN_CLASSES: String = "classes"

    const val SPOT_FAVORITE = "spot_favorite"

}
