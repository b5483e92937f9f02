/*
 * Immutable pair of a symbol string and a type string.
 */
package com.dravera.ex.search.top

data class TopSearchData (val symbol:String,
                          val type:String)
