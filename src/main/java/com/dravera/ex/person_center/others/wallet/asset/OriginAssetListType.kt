/*
 * Gson type token that keeps the generic List<NewAssetData> type so each JSON element parses as
 * NewAssetData.
 */
package com.dravera.ex.person_center.others.wallet.asset

import com.google.gson.reflect.TypeToken

class OriginAssetListType : TypeToken<List<NewAssetData>>()
