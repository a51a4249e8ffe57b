/*
 * Holds a nullable username and password; neither field is required here.
 */
package com.cynefen.sdk.smarthome.model

data class LoginRequestBody (
  val username: String?,
  val password: String?
)
