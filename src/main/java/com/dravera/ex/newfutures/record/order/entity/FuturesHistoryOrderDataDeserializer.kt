/*
 * Lets Gson turn each history JSON object into the matching IOrderHistoryData subtype. It reads
 * the integer orderHistoryType field and compares it with the allType of each OrderHistoryType. It
 * then asks the context to deserialize the same object as that concrete class. Codes that match no
 * branch produce an ErrorHistoryData.
 */
package com.dravera.ex.newfutures.record.order.entity

import com.dravera.ex.newfutures.list.openorders.OpenOrderConditionalData
import com.dravera.ex.newfutures.list.openorders.OpenOrderLimitData
import com.dravera.ex.newfutures.list.openorders.OpenOrderTpSlData
import com.dravera.ex.newfutures.record.order.OrderHistoryType
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class FuturesHistoryOrderDataDeserializer: JsonDeserializer<IOrderHistoryData> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): IOrderHistoryData {
        // asJsonObject throws if the element is an array or a primitive, so each entry must be a
        // JSON object.
        val jsonObject = json.asJsonObject
        // Stays 0 when the field is absent, JSON null or not numeric, because those cases throw
        // inside the try. The 0 is then matched like any other code.
        var apiTypeInt = 0
        try {
            apiTypeInt = jsonObject.get("orderHistoryType").asInt
        } catch (e: Exception) {
        }

        val orderName: IOrderHistoryData
        // If two types share an allType value, the first matching branch wins, so branch order
        // matters.
        when (apiTypeInt) {
            OrderHistoryType.LimitAndMarket.allType -> {
                orderName =
                    context.deserialize(jsonObject, OpenOrderLimitData::class.java) as OpenOrderLimitData
            }
            OrderHistoryType.Conditional.allType -> {
                orderName =
                    context.deserialize(jsonObject, OpenOrderConditionalData::class.java) as OpenOrderConditionalData
            }
            OrderHistoryType.Liquidation.allType -> {
                orderName =
                    context.deserialize(jsonObject, LiquidationData::class.java) as LiquidationData
            }
            OrderHistoryType.TpAndSl.allType -> {
                orderName =
                    context.deserialize(jsonObject, OpenOrderTpSlData::class.java) as OpenOrderTpSlData
            }
            OrderHistoryType.ADL.allType -> {
                orderName = context.deserialize(jsonObject, ADLData::class.java) as ADLData
            }
            else -> {
                // An unknown code still yields a record instead of an exception.
                orderName =
                    context.deserialize(jsonObject, ErrorHistoryData::class.java) as ErrorHistoryData
            }
        }
        return orderName
    }
}
