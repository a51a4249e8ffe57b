/*
 * Gson serializes these request fields, renaming the start/end times and the user's first and last
 * name to snake_case JSON keys.
 */
package com.cynefen.sdk.smarthome.model

import com.google.gson.annotations.SerializedName

internal data class CreateAccessCodeRequestBody(
  @field:SerializedName("start_time")
  val startTime: String?,
  @field:SerializedName("end_time")
  val endTime: String?,
  val property: List<Int>,
  @field:SerializedName("user_first_name")
  val firstName: String?,
  @field:SerializedName("user_last_name")
  val lastName: String?
)
