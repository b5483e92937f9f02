/*
 * Names three earn wallet display modes, with no behavior attached.
 */
package com.dravera.ex.index.earn

enum class EarnWalletShowType {
    Recommend,Coin,Product
}
