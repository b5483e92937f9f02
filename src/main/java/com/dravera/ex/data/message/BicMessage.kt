/*
 * Pairs a MessageType with an optional payload of any type.
 */
package com.dravera.ex.data.message

data class BicMessage(val messageType: MessageType, val messageData:Any? = null)
