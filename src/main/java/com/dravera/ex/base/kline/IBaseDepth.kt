/*
 * A depth entry exposes its numeric depth value and can return a copy of itself.
 */
package com.dravera.ex.base.kline

/**
 * 深度
 */
interface IBaseDepth {
    fun getDepthNumber(): Double
    fun copySelf(): IBaseDepth
}
