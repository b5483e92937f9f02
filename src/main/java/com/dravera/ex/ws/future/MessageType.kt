/*
 * Maps each outgoing request kind to the method string sent to the server. Most subscribe entries
 * have a matching unsubscribe entry, while Ping, Login and User stand alone.
 */
package com.dravera.ex.ws.future

enum class MessageType(val method: String) {
    Ping("ping"),
    Ticker("subscribe.tickers"),
    UnTicker("unsubscribe.tickers"),
    Depth("subscribe.depth.step"),
    UnDepth("unsubscribe.depth.step"),
    Deal("subscribe.deal"),
    UnDeal("unsubscribe.deal"),
    KLine("subscribe.kline"),
    UnKLine("unsubscribe.kline"),
    KLineFair("subscribe.kline.fair.price"),
    UnKLineFair("unsubscribe.kline.fair.price"),
    KLineIndex("subscribe.kline.index.price"),
    UnKLineIndex("unsubscribe.kline.index.price"),
    FundingRate("subscribe.funding.rate"),
    UnFundingRate("unsubscribe.funding.rate"),
    FairPrice("subscribe.fair.price"),
    UnFairPrice("unsubscribe.fair.price"),
    Login("login"),
    User("user")

}
