/*
 * Maps a raw device to a SmartHomeDevice, copying every field unchanged except id, which the
 * caller supplies.
 */
@file:JvmName("SmartHomeDeviceRawKt")

package com.cynefen.sdk.smarthome.model

/**
 * The argument replaces the raw id, so a raw object with a null id still gives a device whose id
 * is set. Java callers reach this through SmartHomeDeviceRawKt.
 */
fun SmartHomeDeviceRaw.createSmartHomeDeviceObject(id: String): SmartHomeDevice {
    return SmartHomeDevice(
        id = id,
        type = type,
        name = name,
        property = property,
        state = state,
        temperature = temperature,
        temperature_updated_at = temperature_updated_at,
        dry = dry,
        battery_level = battery_level,
        last_battery_reported = last_battery_reported,
        serial_num = serial_num,
        is_active = is_active,
        index = index,
        settings = settings
    )
}
