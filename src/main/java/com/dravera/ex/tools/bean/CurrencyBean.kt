/*
 * Holds one fiat currency's short name, full name and file URL.
 */
package com.dravera.ex.tools.bean

data class CurrencyBean(val file_url: String,val fiat_name: String, val fiat_full_name: String)
