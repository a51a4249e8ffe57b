package com.cynefen.sdk.smarthome.model

/**
 * Data class represents a response from an API.
 */
data class GetDeviceLogsResponse(
  val count: Int? = null,
  val next: String? = null,
  val previous: String? = null,
  val results: List<DeviceLogEvent>? = null
)
