package com.ice.work.lib.exception

import com.ice.work.lib.R

/**
 * 将错误类型的文案对应到R文件的值上
 */
enum class ApiExceptionCode(val tipStrRes: Int) {
    /**
     * 请求超时
     */
    NetTimeout(R.string.key_common_request_time_out),
    /**
     * 不稳定的网络
     */
    NetUnstable(R.string.key_common_unstable_network),
    /**
     * 不稳定的网络，请稍后再尝试
     */
    NetTryLater(R.string.key_common_unstable_network_pls_try_later),
    /**
     * 服务器延迟
     */
    NetServerLatency(R.string.key_common_server_latency),

    /**
     * 请求正在进行中
     */
    RequestIsGoing(R.string.request_going)
}
