/*
 * Wraps a single nullable email address in a one-field body.
 */
package com.cynefen.sdk.smarthome.model

data class ResetPasswordRequestBody(val email: String?)
