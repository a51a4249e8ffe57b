/*
 * Thermostat modes; string is sent, so COOL goes out as cool.
 */
package com.cynefen.sdk.smarthome.model

/**
 * string is the value sent as the thermostat's mode.
 */
enum class ThermostatModeOptions(val string: String) {
    OFF("off"),
    HEAT("heat"),
    COOL("cool"),
    AUTO("auto")
}
