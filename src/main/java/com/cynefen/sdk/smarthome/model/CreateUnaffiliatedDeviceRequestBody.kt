/*
 * Request body whose snake_case property names serialize directly as JSON keys, without renaming
 * annotations.
 */
package com.cynefen.sdk.smarthome.model

internal data class CreateUnaffiliatedDeviceRequestBody(
  val serial_num: String?,
  val firmware_version: String?,
  val product: String?,
)
