/*
 * One device log entry; Gson maps the snake_case keys created_at, event_data and group_id, and
 * every field defaults to null.
 */
package com.cynefen.sdk.smarthome.model

import com.google.gson.annotations.SerializedName

data class DeviceLogEvent(
  val id: Int? = null,
  @field:SerializedName("created_at")
  val createdAt: String? = null,
  @field:SerializedName("event_data")
  val eventData: String? = null,
  val device: Int? = null,
  val user: Int? = null,
  val access: Int? = null,
  @field:SerializedName("group_id")
  val groupId: Int? = null
)
