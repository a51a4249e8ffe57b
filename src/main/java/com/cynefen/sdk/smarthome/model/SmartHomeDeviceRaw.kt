/*
 * Device record parsed by Gson with the same keys and types as SmartHomeDevice. It is turned into
 * a SmartHomeDevice by createSmartHomeDeviceObject.
 */
package com.cynefen.sdk.smarthome.model

import com.google.gson.annotations.SerializedName

/**
 * Any field missing from the JSON is null, except battery_level, which is 0, because Gson fills
 * fields directly rather than through this constructor.
 */
data class SmartHomeDeviceRaw(
    @SerializedName("id")
    val id: String?,

    @SerializedName("type")
    val type: String?,

    @SerializedName("name")
    val name: String?,

    @SerializedName("property")
    val property: List<Int>?,

    @SerializedName("state")
    val state: String?,

    @SerializedName("temperature")
    val temperature: Int?,

    @SerializedName("temperature_updated_at")
    val temperature_updated_at: String?,

    @SerializedName("dry")
    val dry: Boolean?,

    @SerializedName("battery_level")
    val battery_level: Int,

    @SerializedName("last_battery_reported")
    val last_battery_reported: String?,

    @SerializedName("serial_num")
    val serial_num: String?,

    @SerializedName("is_active")
    val is_active: Boolean?,

    @SerializedName("index")
    val index: String?,

    @SerializedName("settings")
    val settings: ThermostatSettings?
)
