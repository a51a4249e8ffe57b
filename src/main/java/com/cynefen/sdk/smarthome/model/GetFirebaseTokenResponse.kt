/*
 * Holds the token string read from a response, which may be null.
 */
package com.cynefen.sdk.smarthome.model

data class GetFirebaseTokenResponse(
  val token: String?
)
