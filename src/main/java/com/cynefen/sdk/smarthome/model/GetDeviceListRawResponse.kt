/*
 * A page of raw devices with a count and next/previous strings; results is declared non-nullable.
 */
package com.cynefen.sdk.smarthome.model

internal data class GetDeviceListRawResponse(
  val count: Int?,
  val next: String?,
  val previous: String?,
  val results: List<SmartHomeDeviceRaw>
)
