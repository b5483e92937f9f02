/*
 * Holds a futures symbol and a Boolean change flag for it.
 */
package com.dravera.ex.data.message

data class FuturesFavoriteData(val symbol:String,val change:Boolean)
