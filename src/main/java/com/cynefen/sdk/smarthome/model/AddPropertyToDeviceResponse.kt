/*
 * Every field is a nullable String named exactly as its JSON key, so no SerializedName mapping is
 * needed.
 */
package com.cynefen.sdk.smarthome.model

data class AddPropertyToDeviceResponse(
    val id: String?,
    val name: String?,
    val serial_num: String?,
    val firmware_version: String?,
    val product: String?,
    val property: String?,
    val created_at: String?,
    val updated_at: String?
)
