/*
 * Record of network readings whose Gson names match the JSON keys exactly; ssid, bssid and
 * capabilities may be null, while active, frequency and level are non-null primitives.
 */
package com.cynefen.sdk.onair.model

import com.google.gson.annotations.SerializedName

data class WifiData(
        @SerializedName("active")
        val active: Boolean,
        @SerializedName("ssid")
        val ssid: String?,
        @SerializedName("bssid")
        val bssid: String?,
        @SerializedName("capabilities")
        val capabilities: String?,
        @SerializedName("frequency")
        val frequency: Int,
        @SerializedName("level")
        val level: Int
)
