/*
 * Lists the places a mail item can jump to, with constant names in lower camel case as written.
 */
package com.dravera.ex.index

enum class NewMailJumpType {
    activity,
    spotTrade,
    spotKLine,
    futuresTrade,
    futuresKLine,
    homePage,
    earn,
    kickstarter,
    deposit,
    futuresRecord,
    spotOrderDetail,
    futuresLimitAndMarketOrderDetail,
    depositDetail,
    withdrawalDetail,
    coupon,
}
