/*
 * SDK settings, with an optional callback that turns a refresh token and a security token into a
 * returned string.
 */
package com.cynefen.sdk.smarthome.model

data class CynefenSDKSmartHomeConfiguration(
  val apiUrl: String?,
  val useSDKStorage: Boolean?,
  val onTokenRefresh: ((refreshToken: String, securityToken: String) -> String)? = null
)
