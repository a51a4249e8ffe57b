/*
 * Holds property devices with a nullable count and next/previous strings; results itself is
 * non-null.
 */
package com.cynefen.sdk.smarthome.model

data class GetPropertyDevicesResponse(
    val count: Int?,
    val next: String?,
    val previous: String?,
    val results: List<PropertyDevice>
)
