/*
 * Carries a single nullable serial_number, serialized under exactly that key.
 */
package com.cynefen.sdk.smarthome.model

data class AddPropertyToDeviceRequestBody (
    val serial_number : String?
)
