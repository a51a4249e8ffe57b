package com.cynefen.sdk.smarthome.model

import com.google.gson.annotations.SerializedName

/**
 * Gson leaves null fields out, so only the fields given are sent and changed.
 */
data class UpdateSmartHomeDataRequestBody(
    @SerializedName("first_name")
    val firstName: String?,
    @SerializedName("last_name")
    val lastName: String?,
    val email: String?,
    val phone: String?
)
