/*
 * Holds one access record read from JSON by Gson, where each SerializedName annotation maps a
 * snake_case key onto its Kotlin property name.
 */
package com.cynefen.sdk.smarthome.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a key missing from the JSON leaves that
 * field null; callers must null-check each one, the property and company id lists included.
 */
data class AccessDataResults(
    val id : Int? = null,
    @SerializedName("start_time")
    val startTime: String? = null,
    @SerializedName("end_time")
    val endTime: String? = null,
    val group: Int? = null,
    val code: String? = null,
    @SerializedName("is_code")
    val isCode : Boolean? = null,
    @SerializedName("is_locking")
    val isLocking: Boolean? = null,
    val property: List <Int> ?= null,
    @SerializedName("property_company")
    val propertyCompany: Int? = null,
    val company : List <Int>? = null,
    @SerializedName("user_id")
    val userId : Int? = null,
    @SerializedName("user_first_name")
    val userFirstName : String? = null,
    @SerializedName("user_last_name")
    val userLastName : String? = null,
    @SerializedName("user_email")
    val userEmail : String? = null,
    @SerializedName("user_phone")
    val user_phone: String? = null,
    @SerializedName("alternate_id")
    val alternateId : String? = null,
    @SerializedName("delivery_method")
    val deliveryMethod: String? = null,
    @SerializedName("is_active")
    val isActive : Boolean? = null,
    @SerializedName("sync_status")
    val sync_status : String? = null
)
