/*
 * Carries a single nullable message string; nothing else is mapped.
 */
package com.cynefen.sdk.smarthome.model

data class LockUnlockResponse(
  val message: String?
)
