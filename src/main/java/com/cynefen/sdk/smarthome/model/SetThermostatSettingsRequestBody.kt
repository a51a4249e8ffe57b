/*
 * Holds optional thermostat mode, fan and integer high/low values to send as a request body.
 */
package com.cynefen.sdk.smarthome.model

data class SetThermostatSettingsRequestBody(
    val mode: String?,
    val fan: String?,
    val high: Int?,
    val low: Int?
)
