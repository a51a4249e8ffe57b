package com.cynefen.sdk.smarthome.model

/**
 * A thermostat's settings, with the keys that SetThermostatSettingsRequestBody sends.
 */
data class ThermostatSettings(
    val mode: String?,
    val fan: String?,
    val high: Int?,
    val low: Int?
)
