/*
 * Tells whether a quantity is typed directly or derived from a percentage.
 */
package com.dravera.ex.newfutures

enum class NumInputType {
    // 用户输入方式
    Input,

    // 按照百分比计算
    Percent
}
