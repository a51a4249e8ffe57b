package com.cynefen.sdk.smarthome.model

/**
 * token is nullable, so callers must handle a response that carries none.
 */
internal data class GetFirebaseTokenResponse(
  val token: String?
)
