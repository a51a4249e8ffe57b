/*
 * Maps snake_case JSON token keys onto fields; expires_on stays a nullable string, not a time.
 */
package com.cynefen.sdk.smarthome.model

import com.google.gson.annotations.SerializedName

data class OauthResponse(
    @SerializedName("refresh_token") val refreshToken: String?,
    @SerializedName("access_token") val accessToken: String?,
    @SerializedName("expires_on") val expires_on: String?
)
