/*
 * Wraps a single nullable detail string; no other fields are mapped.
 */
package com.cynefen.sdk.smarthome.model

data class ResetPasswordResponse(val detail: String?)
