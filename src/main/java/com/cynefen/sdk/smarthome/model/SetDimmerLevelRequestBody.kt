/*
 * Holds one non-null Int level; no range check happens here.
 */
package com.cynefen.sdk.smarthome.model

data class SetDimmerLevelRequestBody(val level: Int)
