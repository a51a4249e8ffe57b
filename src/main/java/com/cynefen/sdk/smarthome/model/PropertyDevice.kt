/*
 * Describes one device as seven nullable strings, each bound to an explicit JSON key.
 */
package com.cynefen.sdk.smarthome.model

import com.google.gson.annotations.SerializedName

data class PropertyDevice(
    @SerializedName("id") val id: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("serial_num") val serial_num: String?,
    @SerializedName("firmware_version") val firmware_version: String?,
    @SerializedName("product") val product: String?,
    @SerializedName("property") val property: String?,
    @SerializedName("created_at") val created_at: String?
)
