/*
 * Event names written as the first element of each outgoing "42" frame.
 */
package com.dravera.ex.ws.inner

enum class EventType(val eventName: String) {
    /**
     * 登录
     */
    Login("login"),

    /**
     * 订阅
     */
    Subscribe("subscribe"),

    /**
     * 取消订阅
     */
    UnSubscribe("unsubscribe");
}
