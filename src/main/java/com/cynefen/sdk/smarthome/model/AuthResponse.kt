/*
 * Holds four strings read from JSON, the token, refresh token, Firebase token and expires_on
 * value, with snake_case keys mapped by SerializedName.
 */
package com.cynefen.sdk.smarthome.model

import com.google.gson.annotations.SerializedName

data class AuthResponse(
    val token: String,
    @SerializedName("refresh_token")
    val refreshToken: String,
    @SerializedName("firebase_token")
    val firebaseToken: String,
    @SerializedName("expires_on")
    val expiresOn: String
)
