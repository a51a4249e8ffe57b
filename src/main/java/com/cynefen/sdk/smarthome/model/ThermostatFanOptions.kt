/*
 * Fan choices; string holds the lowercase value the request carries.
 */
package com.cynefen.sdk.smarthome.model

/**
 * string is the value sent as the thermostat's fan setting.
 */
enum class ThermostatFanOptions(val string: String) {
    AUTO("auto"),
    ON("on")
}
