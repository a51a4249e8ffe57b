/*
 * Pairs an optional OauthResponse with a pass id mapped to JSON key pass_id.
 */
package com.cynefen.sdk.smarthome.model

import com.google.gson.annotations.SerializedName

data class GetSmartHomePassResponse(
    val oauth: OauthResponse?,
    @SerializedName("pass_id") val passId: String?
)
