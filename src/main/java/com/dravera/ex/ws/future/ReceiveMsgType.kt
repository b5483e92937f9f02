/*
 * Names the channel strings of incoming messages: subscription responses, pushes, pong, login and
 * error replies. It resolves a received channel to its constant and returns NONE when no channel
 * matches.
 */
package com.dravera.ex.ws.future

enum class ReceiveMsgType(val channel: String){
    PONE("pong"),
    TICK("push.tickers"),
    LOGIN("response.login"),
    //订阅的深度信息（返回的是深度全量数据）
    DEPTH_STEP("response.subscribe.depth.step"),
    //订阅深度全量数据响应
    DEPTH_FULL("response.subscribe.depth.full"),
    DEAL("response.subscribe.deal"),
    FUNDING_RATE("response.subscribe.funding.rate"),
    RESPONSE_FAIR_PRICE("response.subscribe.fair.price"),
    PUSH_FAIR_PRICE("push.fair.price"),
    KLINE("response.subscribe.kline"),
    IndexKLine("response.subscribe.kline.index.price"),
    FairKLine("response.subscribe.kline.fair.price"),
    PUSH_USER_ASSET("push.user.asset"),
    PUSH_FUNDING_RATE("push.funding.rate"),
    PUSH_USER_LIQUIDATE_RISK("push.user.liquidate.risk"),
    PUSH_KLINE("push.kline"),
    PUSH_KLINE_INDEX("push.kline.index.price"),
    PUSH_KLINE_FAIR("push.kline.fair.price"),
    PUSH_USER_ORDER("push.user.order"),
    PUSH_USER_STOP_PLANORDER("push.user.stop.planorder"),
    PUSH_USER_DEAL("push.user.deal"),
    PUSH_USER_POSITION("push.user.position"),
    PUSH_DEPTH_STEP("push.depth.step"),
    PUSH_DEAL("push.deal"),
    PUSH_USER_PLAN_ORDER("push.user.plan.order"),
    PUSH_USER_GENERIC_NOTIFY("push.user.generic.notify"),
    PUSH_USER_RISK("push.user.risk"),
    PUSH_USER_STOP_ORDER("push.user.stop.order"),
    ERROR("response.error"),
    NONE("none");

    companion object {
        fun getTypeByChannel(channel: String): ReceiveMsgType {
            // Scans the constants in declaration order and needs an exact, case-sensitive match;
            // for example, "push.kline" gives PUSH_KLINE, while an unlisted channel falls through
            // to the end.
            ReceiveMsgType.values().forEach {
                if(it.channel == channel){
                    return  it
                }
            }
            // The literal channel "none" also resolves to NONE, inside the loop, so callers get
            // the same result for it as for an unknown channel.
            return NONE
        }
    }
}
