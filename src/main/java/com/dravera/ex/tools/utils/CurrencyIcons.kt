/*
 * Groups a host string and a path string with a list of CurrencyBean entries.
 */
package com.dravera.ex.tools.utils

import com.dravera.ex.tools.bean.CurrencyBean

data class CurrencyIcons(val host: String,val icons: List<CurrencyBean>,val path: String)
