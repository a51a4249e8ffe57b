/*
 * Carries a token and a refresh token, the latter under key refresh_token.
 */
package com.cynefen.sdk.smarthome.model

import com.google.gson.annotations.SerializedName

data class RefreshTokenRequestBody(
    val token: String?,
    @SerializedName("refresh_token") val refreshToken: String?
)
