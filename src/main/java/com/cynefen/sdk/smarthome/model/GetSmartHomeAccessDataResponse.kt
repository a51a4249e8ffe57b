/*
 * Every field defaults to null, so results may be absent entirely.
 */
package com.cynefen.sdk.smarthome.model

data class GetSmartHomeAccessDataResponse(
  val count: Int? = null,
  val next: String? = null,
  val previous: String? = null,
  val results: List<AccessDataResults>? = null
)
