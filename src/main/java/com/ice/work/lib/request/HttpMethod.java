/*
 * Request kinds the builder can create. Builder.build compares their value codes to pick the
 * request class.
 */
package com.ice.work.lib.request;

/**
 * 请求类型枚举
 */

 public enum HttpMethod {

    POST(1),
    GET(2),
    GET_HEAD(3);
    int value;

    HttpMethod(int i) {
        this.value =i;
    }
}
