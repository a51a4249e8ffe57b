/*
 * Access point schedule record; every field has a default, so it builds with no arguments, and
 * blocks are grouped by string key.
 */
package com.cynefen.sdk.onair.model

data class CynefenAccessPointSchedule(
        val id: Int = 0,
        val name: String = "",
        val description: String = "",
        val scheduleBlocks: Map<String, List<CynefenAccessPointScheduleBlock>> = mapOf(),
        val holidays: List<String> = listOf(),
        val scheduleExceptions: List<String> = listOf()
)
