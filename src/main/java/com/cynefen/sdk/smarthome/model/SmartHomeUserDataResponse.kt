package com.cynefen.sdk.smarthome.model

import com.google.gson.annotations.SerializedName

/**
 * The signed-in user's profile.
 */
data class SmartHomeUserDataResponse(
    val id: Int? = null,
    @SerializedName("first_name")
    val firstName: String? = null,
    @SerializedName("last_name")
    val lastName: String? = null,
    val email: String? = null,
    val phone: String? = null
)
