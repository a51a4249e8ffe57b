package com.cynefen.sdk.onair.model

/**
 * One block of an access point schedule. Every property has a default, as in
 * CynefenAccessPointSchedule.
 */
data class CynefenAccessPointScheduleBlock(
        val startTime: String = "",
        val endTime: String = ""
)
