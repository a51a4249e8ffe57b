/*
 * Gson fills code from the JSON key "code"; it stays null when that key is absent.
 */
package com.cynefen.sdk.smarthome.model

import com.google.gson.annotations.SerializedName

data class CreateAccessCodeResponse(
  @field:SerializedName("code") val code: String? = null
)
