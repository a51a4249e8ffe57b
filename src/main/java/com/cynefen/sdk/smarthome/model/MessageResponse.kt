package com.cynefen.sdk.smarthome.model

/**
 * The answer to the light, dimmer and garage door commands.
 */
data class MessageResponse(
    val message: String?
)
